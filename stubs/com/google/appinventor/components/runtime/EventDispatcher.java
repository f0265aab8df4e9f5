// Stand-in for App Inventor's component runtime, the host that loads the extension: only what the extension calls.
package com.google.appinventor.components.runtime;

/** Hands a component's events to the Screen that holds it. */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    /** Returns whether the Screen handled the event. */
    public static boolean dispatchEvent(Component component, String eventName, Object... args) {
        // Only nonvisible senders work; App Inventor accepts any component.
        return ((AndroidNonvisibleComponent) component).form.dispatchEvent(component, eventName, args);
    }
}
