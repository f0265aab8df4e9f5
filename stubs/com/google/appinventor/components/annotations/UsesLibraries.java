// Stand-in for App Inventor's component runtime, the host that loads the extension: only what the extension calls.
package com.google.appinventor.components.annotations;

public @interface UsesLibraries {
    String libraries();
}
