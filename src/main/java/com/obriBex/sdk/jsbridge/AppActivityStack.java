/*
 * Tracks open Activities in one process-wide list so they can be closed together: push adds one,
 * remove drops one, finishAll finishes every non-null entry not already finishing and then empties
 * the list, and exitApp runs finishAll before ending the process with System.exit(0).
 */
package com.obriBex.sdk.jsbridge;

import android.app.Activity;

import java.util.Stack;

public class AppActivityStack {

    private static AppActivityStack instance;

    private Stack<Activity> activityStack;
    public static AppActivityStack getInstance() {
        if (instance == null) {
            instance = new AppActivityStack();
        }
        return instance;
    }

    /**
     * Creates the list on first use, which is why each public method calls this before touching
     * it.
     */
    private void initStack() {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
    }
    public void push(Activity activity) {
        initStack();
        activityStack.add(activity);
    }

    public void remove(Activity activity) {
        initStack();
        activityStack.remove(activity);
    }

    public void finishAll() {
        initStack();
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            if (null != activityStack.get(i)) {
                Activity activity = activityStack.get(i);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
        activityStack.clear();
    }

    public void exitApp() {
        try {
            finishAll();
            System.exit(0);
        } catch (Exception e) {

        }
    }
}
