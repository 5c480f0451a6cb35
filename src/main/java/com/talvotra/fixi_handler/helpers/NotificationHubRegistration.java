/*
 * Registers the device with an Azure Notification Hub for one user and can remove those
 * registrations. registerNotificationHub does nothing once the stored registered flag is set;
 * otherwise it reuses the cached GCM id or runs AsyncGCMRegister, whose callback supplies a fresh
 * one. Each registration or removal runs in an AsyncRegisterNotification background task that
 * shares this object's hub and user id.
 */
package com.talvotra.fixi_handler.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.microsoft.windowsazure.messaging.NotificationHub;

public class NotificationHubRegistration {

    private AsyncGCMRegister asyncGCMRegister = null;
    private NotificationHub notificationHub = null;
    private String mUserId = null;
    private String gcmRegistrationId = null;

    public NotificationHubRegistration(final Context context, final String userId) {
        this.asyncGCMRegister = new AsyncGCMRegister(context, iCallBackGcm);
        this.notificationHub = new NotificationHub(Commons.UrlClass.BASE_NOTIFICATION_HUB_PATH, Commons.UrlClass.BASE_NOTIFICATION_HUB_CONN_STRING, context);
        this.mUserId = userId;
        gcmRegistrationId = PreferenceHelper.getString("gsmRegistrationID");
    }

    /**
     * Field initializers run before the constructor body, so this callback exists when the
     * constructor passes it on; an empty id from that task is ignored and nothing is registered.
     */
    private AsyncGCMRegister.ICallBackGCMRegister iCallBackGcm = new AsyncGCMRegister.ICallBackGCMRegister() {
        @Override
        public void callBackGcmRegister(String regID) {
            if (!TextUtils.isEmpty(regID)) {
                registerToHub(regID);
            }

        }
    };


    public void registerNotificationHub() {
        if (!PreferenceHelper.getBoolean("PREFERECE_IS_REG_NOTIFICATION_HUB")) {
            if (TextUtils.isEmpty(mUserId)) {
                // A null or empty user id is rejected with an Error because the user id forms the
                // registration tag.
                throw new Error("UserId cannot be null or Empty for Registration of Notificationhub");
            } else {
                if (!TextUtils.isEmpty(gcmRegistrationId)) {
                    registerToHub(gcmRegistrationId);
                } else {
                    AsyncTaskUtil.execute(asyncGCMRegister, null);
                }
            }
        }
    }

    /**
     * Runs the removal on the calling thread and only prints failures; unregisterUserAsync does
     * the same on a background task.
     */
    public void unregisterUser(final String registrationId) {
        try {
            notificationHub.unregisterAll(registrationId);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterUserAsync(final String registrationId) {
        final AsyncRegisterNotification asyncRegisterNotification = new AsyncRegisterNotification(registrationId);
        AsyncTaskUtil.execute(asyncRegisterNotification, new Integer[]{AsyncRegisterNotification.UNREGISTER});
    }

    private void registerToHub(String regId) {
        final AsyncRegisterNotification asyncRegisterNotification = new AsyncRegisterNotification(regId);
        AsyncTaskUtil.execute(asyncRegisterNotification, new Integer[]{AsyncRegisterNotification.REGISTER});
    }


    private class AsyncRegisterNotification extends AsyncTask<Integer, Void, Void> {

        private String registrationId = null;
        final static int REGISTER = 0x01;
        final static int UNREGISTER = 0x02;

        AsyncRegisterNotification(String registrationId) {
            this.registrationId = registrationId;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // REGISTER adds a template registration tagged with the user id, so user 42 gives
            // HandlerID:42; success sets the flag that makes registerNotificationHub skip later
            // calls, and failure clears it so the next call tries again.
            if (params[0] == REGISTER) {
                try {
                    notificationHub.registerTemplate(registrationId, "NewsTemplate",
                            HelperNotification.getAzureTamplate(), "HandlerID:" + mUserId);
                    PreferenceHelper.putBoolean("PREFERECE_IS_REG_NOTIFICATION_HUB", true);
                } catch (final Exception e) {
                    e.printStackTrace();
                    PreferenceHelper.putBoolean("PREFERECE_IS_REG_NOTIFICATION_HUB", false);
                }
            } else if (params[0] == UNREGISTER) {
                try {
                    notificationHub.unregisterAll(registrationId);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }


}
