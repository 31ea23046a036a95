package com.evrono.commerce;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run the framework's own code in a test (Robolectric's ShadowTabHost keeps the tabs
 * in a list and puts no indicator into the TabWidget, which screens that colour their tab
 * indicators need). Use with @Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class}).
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
