/*
 * Keeps the running Application in a static field that is set in onCreate, so getInstance returns
 * null before then.
 */
package com.mivorio.dev614544.app627043;

import android.app.Application;

/**
 * The app's Application. Helpers without a Context of their own reach the resources through
 * getInstance().
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, and it stays for the life of the process.
        instance = this;
    }
}
