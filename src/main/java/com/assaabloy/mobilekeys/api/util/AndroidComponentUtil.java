/*
 * Switches one of the app's own manifest components on or off through PackageManager, and reads
 * whether it is enabled, falling back to the manifest when no run-time setting was made.
 */
package com.assaabloy.mobilekeys.api.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/** Turns the library's manifest components on and off. */
public final class AndroidComponentUtil {
    private AndroidComponentUtil() {
    }

    public static void toggleComponent(Context context, Class<?> component, boolean enabled) {
        // DONT_KILL_APP keeps the app's process running after the change.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static boolean isComponentEnabled(Context context, Class<?> component) {
        ComponentName name = new ComponentName(context, component);
        PackageManager packageManager = context.getPackageManager();
        int state = packageManager.getComponentEnabledSetting(name);
        // A setting made at run time, by toggleComponent or otherwise, wins over the manifest.
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
        try {
            // In the default state the manifest's enabled flag decides; MATCH_DISABLED_COMPONENTS
            // lets the lookup find a component even when it is disabled. Only services are looked
            // up, so any other kind of component ends as not found and false.
            return packageManager.getServiceInfo(name, PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
