package it.melvenix.android.nicehs3.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in: replaces Robolectric's own TabHost shadow, which never starts a tab's activity
 * and leaves the TabWidget empty, so that Android's own TabHost code runs.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
