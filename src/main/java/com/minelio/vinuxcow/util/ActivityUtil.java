package com.minelio.vinuxcow.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtil extends Application {
	private List<Activity> list = new ArrayList<Activity>();
	private static ActivityUtil instance;
	private static ActivityUtil instance2;
	private static ActivityUtil instanceKitchen;
	
	private List<Activity> list2 = new ArrayList<Activity>();
	private List<Activity> listKitchen = new ArrayList<Activity>();
	
	private ActivityUtil() {
	}

	public static ActivityUtil getInstance() {
		if (instance == null)
			instance = new ActivityUtil();
		return instance;
	}

	public static ActivityUtil getInstance2() {
		if (instance2 == null)
			instance2 = new ActivityUtil();
		
		return instance2;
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

	public void addActivity2(Activity act) {
		dropFinished(list2);
		list2.add(act);
	}
	
	public void addActivityKitchen(Activity act) {
		dropFinished(listKitchen);
		listKitchen.add(act);
	}
	// 已关闭的不再留着
	private static void dropFinished(List<Activity> acts) {
		for (int i = acts.size() - 1; i >= 0; i--) {
			if (acts.get(i).isFinishing())
				acts.remove(i);
		}
	}

	public void exit() {
		for (Activity acti : list) {
			acti.finish();
		}
		list.clear();
	}
	public void exit2() {
		for (Activity acti : list2) {
			acti.finish();
		}
		list2.clear();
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
