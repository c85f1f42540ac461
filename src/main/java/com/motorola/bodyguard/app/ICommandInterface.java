/*
 * A single operation run against a Context; LocationAlertsCommand and MeetMeCommand implement it.
 */
package com.motorola.bodyguard.app;

import android.content.Context;

public interface ICommandInterface {

    public void execute(Context c);
}
