// Stand-in for App Inventor's component runtime, the host that loads the extension: only what the extension calls.
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

public @interface DesignerComponent {
    int version();

    String versionName() default "";

    ComponentCategory category();

    String description() default "";

    String iconName() default "";

    boolean nonVisible() default false;

    String helpUrl() default "";
}
