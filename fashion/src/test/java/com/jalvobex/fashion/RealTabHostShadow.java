/*
 * Gives TabHost and TabHost.TabSpec empty shadows, so their real framework code builds and tracks
 * the tabs.
 */
package com.jalvobex.fashion;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code. Robolectric's ShadowTabHost keeps tabs in a list of its own, so
 * the real getCurrentTabView() and the TabWidget's tab views, which MainActivity reads, stay empty.
 * Registered, with its TabSpec, for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    /**
     * Empty too, so the spec's real indicator and content code runs.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
