/*
 * Registers the device with Google Cloud Messaging off the main thread. The ID comes back through
 * onPostExecute, so the callback runs on the main thread.
 */
package com.talvotra.fixi_handler.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talvotra.fixi_handler.R;

import java.io.IOException;

/**
 * Registers with GCM for R.string.gcm_sender_id, stores the id under "gsmRegistrationID" and
 * calls back with it (null on failure) when a callback is given.
 */
public class AsyncGCMRegister extends AsyncTask<Void, Void, String> {

    public interface ICallBackGCMRegister {
        void callBackGcmRegister(String regID);
    }

    private final Context context;
    private final ICallBackGCMRegister callBack;

    public AsyncGCMRegister(Context context, ICallBackGCMRegister callBack) {
        // Keeping the application context means the task holds no activity during the background
        // work.
        this.context = context.getApplicationContext();
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String regID = GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
            // The ID is stored only after registration succeeds.
            PreferenceHelper.putString("gsmRegistrationID", regID);
            return regID;
        } catch (IOException e) {
            e.printStackTrace();
            // On failure nothing is stored, and the callback receives null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String regID) {
        if (callBack != null) {
            callBack.callBackGcmRegister(regID);
        }
    }
}
