// Stand-in for App Inventor's component runtime, the host that loads the extension: only what the extension calls.
package com.google.appinventor.components.runtime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** An arrangement that fills the Screen's content. */
public class HVArrangement implements Component {
    private final LinearLayout view;

    public HVArrangement(ComponentContainer container) {
        view = new LinearLayout(container.$context());
        // Fills the Activity; App Inventor adds arrangements through container.$add.
        container.$context().addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return view;
    }
}
