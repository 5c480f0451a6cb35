package com.talvotra.fixi_handler.galleryfixi.widget.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;

/** Reads what a photo file tells of itself. */
public class CropUtil {

    /** The file behind a file: URI, or behind a media store content: URI; null when there is none. */
    public static File getFromMediaUri(Context context, ContentResolver resolver, Uri uri) {
        if (uri == null)
            return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return new File(uri.getPath());
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst() && c.getString(0) != null)
                        return new File(c.getString(0));
                } finally {
                    c.close();
                }
            }
        }
        return null;
    }

    /** Where the photo was taken, from its EXIF GPS tags; null when it has none or can't be read. */
    public static LatLng getExifLocation(File file) {
        if (file == null)
            return null;
        try {
            float[] latLong = new float[2];
            if (new ExifInterface(file.getAbsolutePath()).getLatLong(latLong))
                return new LatLng(latLong[0], latLong[1]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
