/*
 * Replaces LocalActivityManager under Robolectric. Embedded activities are kept by id in insertion
 * order, at most one is current, and paused records whether the host paused the current one.
 * startActivity builds an activity the first time its id appears and resumes it on later visits.
 * The dispatch methods pass the host's lifecycle on to the current activity, or to all of them on
 * destroy.
 */
package com.lanravio;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Robolectric can't launch the activities that an ActivityGroup embeds (MainActivity's tabs); this
 * shadow starts, resumes and pauses them the way a device's LocalActivityManager does.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private String currentId;
	/**
	 * True after the host paused, so dispatchResume and startActivity resume the current screen
	 * only once.
	 */
	private boolean paused;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = started.get(id);
		// Switching ids pauses the old screen, unless the host has already paused it, so it is
		// never paused twice.
		if (currentId != null && !currentId.equals(id) && !paused) {
			started.get(currentId).pause();
		}
		if (controller == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// Created, started and resumed like a newly launched screen; later visits reuse this
			// controller and keep its state.
			controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
			started.put(id, controller);
		} else if (!id.equals(currentId) || paused) {
			controller.resume();
		}
		currentId = id;
		paused = false;
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : started.get(currentId).get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = started.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	protected void dispatchResume() {
		if (currentId != null && paused) {
			started.get(currentId).resume();
			paused = false;
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (currentId != null && !paused) {
			started.get(currentId).pause();
			paused = true;
		}
	}

	@Implementation
	protected void dispatchStop() {
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// Destroys every embedded screen, not just the current one, and then forgets them all.
		for (ActivityController<? extends Activity> controller : started.values()) {
			controller.destroy();
		}
		started.clear();
		currentId = null;
	}
}
