package com.braredex.uhouzz.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的 Activity 栈（弱引用，栈顶为最近加入的）。BaseActivity 在 onCreate/onDestroy 里加入、移除。
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<WeakReference<Activity>> stack = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /** 已在栈中的不重复加入 */
    public synchronized void addActivity(Activity activity) {
        removeActivity(activity);
        stack.add(new WeakReference<>(activity));
    }

    /** 同时清掉已被回收的引用 */
    public synchronized void removeActivity(Activity activity) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a == null || a == activity) {
                stack.remove(i);
            }
        }
    }

    /** 栈顶且未 finish 的 Activity，没有时为 null */
    public synchronized Activity getCurrentActivity() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a != null && !a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    public synchronized void finishAll() {
        for (WeakReference<Activity> ref : new ArrayList<>(stack)) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        stack.clear();
    }
}
