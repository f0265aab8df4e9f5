// Stand-in for App Inventor's component runtime, the host that loads the extension: only what the extension calls.
package com.google.appinventor.components.runtime;

import android.app.Activity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Screen: an Activity that holds the components. Their events arrive in dispatchEvent, which a
 * Screen overrides to handle them as its blocks would.
 */
public class Form extends Activity implements ComponentContainer {

    @Override
    public Form $form() {
        return this;
    }

    @Override
    public Activity $context() {
        return this;
    }

    /**
     * Opens one of the app's assets. Robolectric runs no packaged app, so the assets are the
     * class path's assets/ folder.
     */
    public InputStream openAsset(String asset) throws IOException {
        InputStream in = getClassLoader().getResourceAsStream("assets/" + asset);
        if (in == null) {
            throw new FileNotFoundException(asset);
        }
        return in;
    }

    /** Returns whether the Screen handled the event; a Screen without blocks handles none. */
    public boolean dispatchEvent(Component component, String eventName, Object[] args) {
        return false;
    }
}
