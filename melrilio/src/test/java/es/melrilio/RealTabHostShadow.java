/*
 * Empty shadows that stand in for Robolectric's TabHost and TabSpec shadows, letting the
 * framework's own TabHost code run.
 */
package es.melrilio;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep the tabs in lists of their own and never add
 * the tab views to the TabWidget, so TabHost.getCurrentTabView() gives null. These shadows replace
 * them (robolectric.properties) and let the real TabHost run.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    /**
     * Without members, every TabSpec method runs its real code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
