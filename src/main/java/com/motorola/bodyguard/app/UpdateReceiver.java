package com.motorola.bodyguard.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.motorola.bodyguard.util.Utils;

/**
 * Receives the app's alarms, notification actions, SMS sent results, geofence transitions and the
 * system's boot, update and shutdown broadcasts, and hands each intent with its extras on to
 * BodyguardService.
 */
public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClass(context, BodyguardService.class);
        // The SMS send result comes as this broadcast's result code.
        if (Utils.ALERT_SMS_SENT_ACTION.equals(intent.getAction())) {
            service.putExtra(Utils.SMS_SENT_RESULT_EXTRA, getResultCode());
        }
        context.startService(service);
    }
}
