// Stand-in for the notifications handler library: remembers which handler class receives the pushes.
package com.microsoft.windowsazure.notifications;

import android.content.Context;

/**
 * Saves the handler's class name for later reflective creation, ignoring gcmSenderId; unlike the
 * real library, nothing registers with GCM.
 */
public class NotificationsManager {

    private static final String PREFERENCES = "notifications_handler", KEY_HANDLER = "handler";

    public static void handleNotifications(Context context, String gcmSenderId, Class<? extends NotificationsHandler> notificationsHandlerClass) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_HANDLER, notificationsHandlerClass.getName()).commit();
    }

    static NotificationsHandler getHandler(Context context) throws ReflectiveOperationException {
        String name = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_HANDLER, null);
        return name == null ? null : (NotificationsHandler) Class.forName(name).getDeclaredConstructor().newInstance();
    }
}
