package com.motorola.bodyguard.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.motorola.bodyguard.util.BackgroundLooper;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of BodyguardApp (its Test* naming rule). Robolectric keeps one
 * class loader for all tests, so the process-wide DataManager, LocalBroadcastManager and
 * background thread are dropped first: each test starts like a fresh process. The host has no SMS
 * service to ask for the default subscription (SmsManager.divideMessage does), so the shared
 * SmsManager gets one, and forgets the last SMS.
 */
public class TestBodyguardApp extends BodyguardApp {

    @Override
    public void onCreate() {
        try {
            Field instance = DataManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            // A task an earlier test left waiting on the old thread must not hold up this one.
            Field thread = BackgroundLooper.class.getDeclaredField("sThread");
            thread.setAccessible(true);
            HandlerThread old = (HandlerThread) thread.get(null);
            if (old != null) {
                old.quit();
                thread.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowServiceManager.addBinderService("isms", ISms.class,
                ReflectionHelpers.createDeepProxy(ISms.class));
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        super.onCreate();
    }
}
