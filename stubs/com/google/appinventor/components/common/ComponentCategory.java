// Stand-in for App Inventor's component runtime, the host that loads the extension: only what the extension calls.
package com.google.appinventor.components.common;

public enum ComponentCategory {
    EXTENSION
}
