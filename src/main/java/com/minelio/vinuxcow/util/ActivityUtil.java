/*
 * Tracks open activities in three separate groups (general, trolley and kitchen) so that each
 * group can be closed at once. Each group has its own lazily created instance. Every instance
 * holds all three lists, so callers pair getInstanceTrolley with addActivityTrolley and
 * exitTrolley, and the same for kitchen. Adding first prunes finishing activities. Exiting
 * finishes every listed activity and then empties that list.
 */
package com.minelio.vinuxcow.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtil extends Application {
	private List<Activity> list = new ArrayList<Activity>();
	private static ActivityUtil instance;
	private static ActivityUtil instanceTrolley;
	private static ActivityUtil instanceKitchen;
	
	private List<Activity> listTrolley = new ArrayList<Activity>();
	private List<Activity> listKitchen = new ArrayList<Activity>();
	
	private ActivityUtil() {
	}

	public static ActivityUtil getInstance() {
		if (instance == null)
			instance = new ActivityUtil();
		return instance;
	}

	public static ActivityUtil getInstanceTrolley() {
		if (instanceTrolley == null)
			instanceTrolley = new ActivityUtil();
		
		return instanceTrolley;
	}
	public static ActivityUtil getInstanceKitchen() {
		if (instanceKitchen == null)
			instanceKitchen = new ActivityUtil();
		
		return instanceKitchen;
	}

	public void addActivity(Activity act) {
		dropFinished(list);
		list.add(act);
	}

	public void addActivityTrolley(Activity act) {
		dropFinished(listTrolley);
		listTrolley.add(act);
	}
	
	public void addActivityKitchen(Activity act) {
		dropFinished(listKitchen);
		listKitchen.add(act);
	}
	// 已关闭的不再留着
	private static void dropFinished(List<Activity> acts) {
		// Walks backwards so that removing index i does not shift entries not yet checked; with
		// three entries, removing index 2 leaves 0 and 1 in place.
		for (int i = acts.size() - 1; i >= 0; i--) {
			if (acts.get(i).isFinishing())
				acts.remove(i);
		}
	}

	public void exit() {
		for (Activity acti : list) {
			acti.finish();
		}
		// Cleared only after the loop, because removing inside the for-each would throw
		// ConcurrentModificationException.
		list.clear();
	}
	public void exitTrolley() {
		for (Activity acti : listTrolley) {
			acti.finish();
		}
		listTrolley.clear();
	}
	public void exitKitchen() {
		for (Activity acti : listKitchen) {
			acti.finish();
		}
		listKitchen.clear();
	}
	
	public static void clearData(){
		
	}

}
