/*
 * Unlike the real LocalActivityManager, which replaces a tab's activity when a later intent for
 * the same id differs, this keeps the first activity made for an id and ignores every later intent
 * given with that id.
 */
package it.melvenix.android.nicehs3.stubs;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: Robolectric cannot run the activities of a TabHost's tabs, so this shadow of
 * LocalActivityManager runs each one through Robolectric's ActivityController. A tab's activity
 * is created once; while the parent is resumed, switching tabs pauses the previous one and
 * resumes the new one; the parent's lifecycle is passed on to the current one. TabHost puts the
 * returned window's decor view into the tab content itself, so no tab is made visible here.
 */
@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {

    private static final int CREATED = 0;
    private static final int PAUSED = 1;
    private static final int RESUMED = 2;
    private static final int STOPPED = 3;

    private final Map<String, ActivityController<? extends Activity>> tabs = new LinkedHashMap<>();
    private final Map<String, Integer> states = new LinkedHashMap<>();
    private String currentId;
    private boolean parentResumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> tab = tabs.get(id);
        if (tab == null) {
            tab = Robolectric.buildActivity(activityClass(intent), intent).create();
            tabs.put(id, tab);
            states.put(id, CREATED);
        }
        if (parentResumed && !id.equals(currentId)) {
            pause(currentId);
            resume(id);
        }
        currentId = id;
        return tab.get().getWindow();
    }

    @Implementation
    protected void dispatchResume() {
        parentResumed = true;
        resume(currentId);
    }

    /**
     * The finishing argument is ignored here, while the real class records it for the tabs'
     * activities.
     */
    @Implementation
    protected void dispatchPause(boolean finishing) {
        parentResumed = false;
        pause(currentId);
    }

    @Implementation
    protected void dispatchStop() {
        for (String id : tabs.keySet()) {
            pause(id);
            if (states.get(id) == PAUSED) {
                tabs.get(id).stop();
                states.put(id, STOPPED);
            }
        }
    }

    /**
     * Here too finishing is ignored, while the real class passes it on to each destroyed activity.
     */
    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        dispatchStop();
        for (ActivityController<? extends Activity> tab : tabs.values()) {
            tab.destroy();
        }
        tabs.clear();
        states.clear();
        currentId = null;
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return getActivity(currentId);
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> tab = id == null ? null : tabs.get(id);
        return tab == null ? null : tab.get();
    }

    private void resume(String id) {
        if (id == null || states.get(id) == RESUMED) {
            return;
        }
        ActivityController<? extends Activity> tab = tabs.get(id);
        if (states.get(id) == CREATED) {
            tab.start().postCreate(null);
        } else if (states.get(id) == STOPPED) {
            tab.restart();
        }
        tab.resume();
        states.put(id, RESUMED);
    }

    private void pause(String id) {
        if (id != null && states.get(id) == RESUMED) {
            tabs.get(id).pause();
            states.put(id, PAUSED);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No activity for " + intent, e);
        }
    }
}
