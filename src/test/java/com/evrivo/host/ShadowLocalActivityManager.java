/*
 * Robolectric shadow for LocalActivityManager that runs embedded activities through
 * ActivityControllers. Children are kept in a map keyed by id, along with the current id and
 * whether the group is resumed. startActivity reuses or replaces the child under an id, then show
 * pauses the previous current child. It resumes the new one only while the group is resumed.
 * dispatchResume and dispatchPause forward to the current child, and dispatchDestroy tears down
 * every child.
 */
package com.evrivo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Host shim: Robolectric cannot launch embedded activities through ActivityThread, so the tab
 * groups' LocalActivityManager runs its children through Robolectric's ActivityController, with
 * the group as their parent, as Android does. The nested shadows put back the real TabHost and
 * ActivityGroup in place of Robolectric's stand-ins, so that tabs launch their content.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    private Activity parent;
    /**
     * Insertion order is kept, so removeAllActivities destroys children in the order they were
     * started.
     */
    private final LinkedHashMap<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
    private String currentId;
    /**
     * True between dispatchResume and dispatchPause; a child started before the group resumes
     * waits for dispatchResume.
     */
    private boolean resumed;

    @Implementation
    protected void __constructor__(Activity parent, boolean singleMode) {
        this.parent = parent;
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        // Reuse needs an existing child, FLAG_ACTIVITY_CLEAR_TOP and the same component. Then the
        // child is shown again without being recreated.
        ActivityController<? extends Activity> old = children.get(id);
        if (old != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && old.get().getComponentName().equals(intent.getComponent())) {
            show(id, old);
            return old.get().getWindow();
        }
        // Any other child under the same id is destroyed first, so each id holds at most one
        // activity.
        if (old != null) {
            destroyActivity(id, true);
        }
        ActivityController<? extends Activity> child;
        try {
            child = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        // Setting the parent on the shadow before create lets onCreate see the group as its
        // parent.
        shadowOf(child.get()).setParent(parent);
        child.create();
        // Activity.getParent and isChild read mParent; mEmbeddedID is the id the child runs under.
        ReflectionHelpers.setField(child.get(), "mParent", parent);
        ReflectionHelpers.setField(child.get(), "mEmbeddedID", id);
        // No saved state is passed; resuming is left to show, which checks resumed.
        child.start().postCreate(null);
        children.put(id, child);
        show(id, child);
        return child.get().getWindow();
    }

    private void show(String id, ActivityController<? extends Activity> child) {
        // The previous child is paused only if it differs from id, still exists and is not
        // finishing.
        if (currentId != null && !currentId.equals(id) && children.containsKey(currentId)
                && !children.get(currentId).get().isFinishing()) {
            children.get(currentId).pause();
        }
        currentId = id;
        if (resumed) {
            child.resume();
        }
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> child = children.get(id);
        return child == null ? null : child.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : getActivity(currentId);
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected Window destroyActivity(String id, boolean finish) {
        // Removed first, so the id is gone from the map during teardown; an unknown id returns
        // null.
        ActivityController<? extends Activity> child = children.remove(id);
        if (child == null) {
            return null;
        }
        // The full pause, stop, destroy sequence runs whatever finish says.
        child.pause().stop().destroy();
        if (id.equals(currentId)) {
            currentId = null;
        }
        return child.get().getWindow();
    }

    @Implementation
    protected void removeAllActivities() {
        // Iterates over a copy because destroyActivity removes entries from children.
        for (String id : new ArrayList<>(children.keySet())) {
            destroyActivity(id, true);
        }
    }

    /**
     * Children are neither restored from nor saved to a Bundle.
     */
    @Implementation
    protected void dispatchCreate(Bundle state) {
    }

    @Implementation
    protected Bundle saveInstanceState() {
        return null;
    }

    @Implementation
    protected void dispatchResume() {
        resumed = true;
        // Resumes only the current child; the others stay paused.
        Activity current = getCurrentActivity();
        if (current != null) {
            children.get(currentId).resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        resumed = false;
        if (getCurrentActivity() != null) {
            children.get(currentId).pause();
        }
    }

    @Implementation
    protected void dispatchStop() {
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        // Every child is destroyed when the group is.
        removeAllActivities();
    }

    /** The real TabHost: its tabs are added to the TabWidget and launch their intents. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The real ActivityGroup: its current activity is the LocalActivityManager's. */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }
}
