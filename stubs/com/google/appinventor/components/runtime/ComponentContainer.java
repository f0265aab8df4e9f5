// Stand-in for App Inventor's component runtime, the host that loads the extension: only what the extension calls.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What a component is created in: the Screen and its Activity. */
public interface ComponentContainer {
    Form $form();

    Activity $context();
}
