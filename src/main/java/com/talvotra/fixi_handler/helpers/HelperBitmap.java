/*
 * Decodes in two passes from a source that is opened twice: the first reads only the image size,
 * the second decodes the pixels at the chosen sample size.
 */
package com.talvotra.fixi_handler.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Decodes an image scaled down by a power of two until its longer side is at most THUMBNAIL_SIZE. */
public class HelperBitmap {

    private static final int THUMBNAIL_SIZE = 1024;

    /**
     * A fresh stream is needed for each pass, because the first decode consumes the stream it
     * reads.
     */
    private interface Source {
        InputStream open() throws IOException;
    }

    public static Bitmap getThumbnail(final Context context, final Uri uri) throws IOException {
        return getThumbnail(() -> context.getContentResolver().openInputStream(uri));
    }

    public static Bitmap getThumbnail(final File file) throws IOException {
        return getThumbnail(() -> new FileInputStream(file));
    }

    private static Bitmap getThumbnail(Source source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        decode(source, options);
        options.inSampleSize = 1;
        // Integer division. For 3000x2000: 3000/1 and 3000/2=1500 exceed 1024, 3000/4=750 does
        // not, so the size is 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > THUMBNAIL_SIZE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return decode(source, options);
    }

    private static Bitmap decode(Source source, BitmapFactory.Options options) throws IOException {
        InputStream in = source.open();
        // A content resolver can return null instead of throwing, so null becomes a
        // FileNotFoundException here.
        if (in == null)
            throw new FileNotFoundException();
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closing in finally releases the stream even when decoding throws.
            in.close();
        }
    }
}
