// Stand-in for App Inventor's component runtime, the host that loads the extension: only what the extension calls.
package com.google.appinventor.components.runtime;

/** What every component is; its events go to its Form through EventDispatcher. */
public interface Component {
}
