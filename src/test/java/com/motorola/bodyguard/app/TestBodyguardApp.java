package com.motorola.bodyguard.app;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of BodyguardApp (its Test* naming rule). Robolectric keeps one
 * class loader for all tests, so the process-wide DataManager is dropped first: each test starts
 * like a fresh process.
 */
public class TestBodyguardApp extends BodyguardApp {

    @Override
    public void onCreate() {
        try {
            Field instance = DataManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
