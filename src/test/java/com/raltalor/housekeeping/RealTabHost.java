package com.raltalor.housekeeping;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tab indicators out of the TabWidget, where MainActivity
 * looks them up; this shadow lets the framework's TabHost run as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Robolectric's TabSpec shadow keeps the indicator from the framework's TabSpec as well. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
