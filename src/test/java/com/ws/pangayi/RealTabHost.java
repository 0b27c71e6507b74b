/*
 * Registers a Robolectric shadow for TabHost and one for its TabSpec. Neither declares methods of
 * its own, so those classes' framework methods run as written.
 */
package com.ws.pangayi;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric, whose stock shadow of it keeps the tab
 * indicators out of the TabWidget (robolectric.properties names this shadow).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
