// Stand-in for App Inventor's component runtime, the host that loads the extension: only what the extension calls.
package com.google.appinventor.components.runtime;

/** A component that shows nothing of its own on the Screen. */
public abstract class AndroidNonvisibleComponent implements Component {
    protected final Form form;

    protected AndroidNonvisibleComponent(Form form) {
        this.form = form;
    }
}
