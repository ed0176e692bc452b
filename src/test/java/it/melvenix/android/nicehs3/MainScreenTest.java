package it.melvenix.android.nicehs3;

import static org.junit.Assert.assertEquals;

import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void fiveTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost host = main.getTabHost();
        assertEquals(5, host.getTabWidget().getChildCount());
        assertEquals("security", host.getCurrentTabTag());
        System.out.println(host.getCurrentView());
    }
}
