// Stand-in for the notifications handler library's receiver: hands a GCM push's extras to the registered handler.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationsHandler handler = NotificationsManager.getHandler(context);
            if (handler != null) {
                handler.onReceive(context, intent.getExtras());
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
