// Stand-in for App Inventor's component runtime, the host that loads the extension: only what the extension calls.
package com.google.appinventor.components.runtime.util;

import java.util.ArrayList;
import java.util.Arrays;

/** A list as the blocks hand it to a component. */
public class YailList extends ArrayList<Object> {

    public static YailList makeList(Object[] items) {
        YailList list = new YailList();
        list.addAll(Arrays.asList(items));
        return list;
    }

    /** The item at the 0-based index, as a string. */
    public String getString(int index) {
        return get(index).toString();
    }
}
