/*
 * Process-wide holder for the Finishable objects pushed onto it. The single instance is created
 * eagerly and is reached only through getInstance.
 */
package app.base;

import android.app.Activity;

import java.util.Stack;

public final class ActivityStack {
    private static final ActivityStack INSTANCE;
    private static Stack activities;

    static {
        INSTANCE = new ActivityStack();
    }
    private ActivityStack() {
    }
    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /**
     * The stack is created lazily on the first push, and a duplicate push adds the object again.
     */
    public void push(final Finishable activity) {
        if (activities == null) {
            activities = new Stack();
        }
        activities.add(activity);
    }

    public void remove(final Activity activity) {
        if (null != activity) {
            activities.remove(activity);
        }
    }

}
