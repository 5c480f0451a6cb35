/*
 * Uploads a bitmap on a background thread. doInBackground encodes it as PNG and sends the bytes in
 * an HTTP PUT to the given URL. onPostExecute then hands the result to the callback on the main
 * thread. Success requires the server to answer 201 with the reason phrase Created, and any
 * exception yields false.
 */
package com.talvotra.fixi_handler.helpers;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncImageUpload extends AsyncTask<Void, Void, Boolean> {

    private String mUrl;
    private Bitmap bitmap;

    public interface ICallBackUploadTask {
        void callBackUploadTask(boolean success);
    }

    private ICallBackUploadTask callBack = null;

    public AsyncImageUpload(String url, Bitmap bitmap, ICallBackUploadTask callBackUploadTask){
        mUrl = url;
        this.bitmap = bitmap;
        callBack = callBackUploadTask;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // AsyncTask runs this on the main thread, so the callback may update views directly.
        callBack.callBackUploadTask(result);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
            byte[] imageInByte = stream.toByteArray();

            URL url = null;
            try {
                // the URL may arrive wrapped in quotes
                url = new URL(mUrl.replace("\"", ""));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setDoOutput(true);
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setRequestMethod("PUT");
            con.addRequestProperty("Content-Type", "image/png");
            // The length is taken from the encoded byte array, so it matches exactly what is
            // written to the stream below.
            con.setRequestProperty("Content-Length", Integer.toString(imageInByte.length));
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(imageInByte);
            wr.flush();
            wr.close();

            // Both the 201 code and the exact reason phrase must match, so a 200 or 204 reply
            // counts as failure.
            return (con.getResponseCode() == HttpURLConnection.HTTP_CREATED && con.getResponseMessage().equals("Created"));

        } catch (Exception ex) {
            // Network and I/O errors all end here and reach the caller only as false.
            ex.printStackTrace();
            return false;
        }
    }
}
