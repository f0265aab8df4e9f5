// Stand-in for App Inventor's component runtime, the host that loads the extension: only what the extension calls.
package com.google.appinventor.components.runtime.errors;

/** An error that the blocks show to the user. */
public class YailRuntimeError extends RuntimeException {
    public YailRuntimeError(String message, String errorType) {
        // errorType ignored, unlike App Inventor.
        super(message);
    }
}
