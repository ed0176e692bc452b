package it.melvenix.android.nicehs3.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host stand-in: replaces Robolectric's own TabHost.TabSpec shadow, so that Android's own
 * TabSpec code builds the indicators and the intent content of the tabs.
 */
@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
