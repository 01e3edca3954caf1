package com.example.abase;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that registered themselves, so all of them can be closed at once.
 */
public class Abase {
	private static final ActManager actManager = new ActManager();

	public static ActManager getActManager() {
		return actManager;
	}

	public static class ActManager {
		private final List<Activity> activities = new ArrayList<Activity>();

		public void addActivity(Activity activity) {
			activities.add(activity);
		}

		public void finishAllActivity() {
			for (Activity activity : activities) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
			activities.clear();
		}
	}
}
