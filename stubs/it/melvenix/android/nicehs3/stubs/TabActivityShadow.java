package it.melvenix.android.nicehs3.stubs;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host stand-in: replaces Robolectric's own TabActivity shadow, which keeps a TabHost of its
 * own, so that TabActivity finds the layout's tabhost and hands it the LocalActivityManager.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
}
