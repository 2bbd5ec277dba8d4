/*
 * Replaces Robolectric's MediaStore.Images.Media.getBitmap so tests get the real pixels behind a
 * content URI.
 */
package com.zalvonia.amarrechargebot;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric's own shadow hands back a blank 100x100 bitmap for any picture; this one reads the
 * picture as Android does, so a gallery image's QR code can really be decoded.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // The stream is closed once decoding ends; BitmapFactory.decodeStream returns null when
        // the bytes are not an image.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
