package com.evnozo.bimro.Data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures: the one a picker handed back, and a picture as the text the backend takes.
 */
public class CONVERT {

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    /** The camera's picture (its "data" extra) or the gallery's (the result's Uri); null when unreadable. */
    public static Bitmap pictureOf(Context context, Intent data) {
        if (data.getData() == null)
            return (Bitmap) data.getExtras().get("data");
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
