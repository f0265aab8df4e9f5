/*
 * Records every event that reaches the Screen, Step included, in two lists that match by index.
 * events picks out the argument arrays of one event name, in arrival order.
 */
package cn.qualetix.Box2D;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import java.util.ArrayList;
import java.util.List;

/** A Screen whose blocks record each event that arrives, with its arguments. */
public class TestScreen extends Form {
    final List<String> names = new ArrayList<>();
    final List<Object[]> args = new ArrayList<>();

    @Override
    public boolean dispatchEvent(Component component, String eventName, Object[] eventArgs) {
        names.add(eventName);
        args.add(eventArgs);
        // Returns true, so every event counts as handled.
        return true;
    }

    /** The arguments of each arrival of the event, in order. */
    List<Object[]> events(String eventName) {
        List<Object[]> found = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(eventName)) {
                found.add(args.get(i));
            }
        }
        return found;
    }
}
