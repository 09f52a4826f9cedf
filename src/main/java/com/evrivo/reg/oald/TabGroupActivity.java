package com.evrivo.reg.oald;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;

/**
 * Hosts child activities in one window and keeps its own back stack of their ids in activityIds,
 * root first.
 */
public class TabGroupActivity extends ActivityGroup {

  private ArrayList activityIds;

  // Need to keep track of the activity that has been started locally.
  public final void startTab(String id, Intent intent) {
    // The id is pushed only when a window was produced, keeping the stack in step with what is
    // shown.
    Window window = getLocalActivityManager().startActivity(id,
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    if (window != null) {
      activityIds.add(id);
      setContentView(window.getDecorView());
    }
  }

  // Pops the finished child off the local stack and shows the previous one.
  @Override
  public void finishFromChild(Activity child) {
    LocalActivityManager manager = getLocalActivityManager();
    // Index of the top child. At the root (0) or an empty stack (-1) the whole group finishes.
    int size = activityIds.size() - 1;
    if (size <= 0) {
      finish();
      return;
    }
    manager.destroyActivity((String) activityIds.get(size), true);
    activityIds.remove(size);
    String id = (String) activityIds.get(size - 1);
    Intent intent = manager.getActivity(id).getIntent();
    Window window = manager.startActivity(id, intent);
    setContentView(window.getDecorView());
  }

  // Need to manage the local stack when the user clicks 'BACK'
  @Override
  public void onBackPressed() {
    // Throws if the stack is empty.
    int size = activityIds.size();
    // Finishing the top child lets finishFromChild pop it.
    getLocalActivityManager().getActivity((String) activityIds.get(size - 1)).finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (activityIds == null) {
      activityIds = new ArrayList();
    }
  }

  /**
   * Each onBackPressed pops one child through finishFromChild, so size-1 calls leave only the
   * root.
   */
  public final void clearStack() {
    int size = activityIds.size();
    // leave the root alone.
    for (int i = 0; i < size-1; i++) {
      onBackPressed();
    }
  }
}
