// Stand-in for App Inventor's component runtime, the host that loads the extension: only what the extension calls.
package com.google.appinventor.components.runtime;

/** The companion's Screen, which reads the app's assets from its own folder. */
public class ReplForm extends Form {
}
