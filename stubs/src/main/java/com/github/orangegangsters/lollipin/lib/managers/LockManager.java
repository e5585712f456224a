// Stand-in for the PIN lock library's manager: holds the one AppLock and the PIN screen class of the app.
package com.github.orangegangsters.lollipin.lib.managers;

import android.content.Context;

public class LockManager<T extends AppLockActivity> {

    private static LockManager instance;

    private AppLock appLock;

    @SuppressWarnings("rawtypes")
    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager<>();
        }
        return instance;
    }

    /**
     * Creates the lock (its passcode is kept in the app's default SharedPreferences).
     * The app starts its PIN screen (activityClass) itself when it comes to the foreground.
     */
    public void enableAppLock(Context context, Class<T> activityClass) {
        appLock = new AppLock(context.getApplicationContext());
    }

    public AppLock getAppLock() {
        return appLock;
    }
}
