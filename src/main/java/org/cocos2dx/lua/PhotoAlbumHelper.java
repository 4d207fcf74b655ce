/*
 * Stores the asked size, opens the system image picker on the UI thread under request code 3001,
 * and on the result decodes, scales and repacks the image before handing it to native code on the
 * GL thread. The size lives in static fields between the two calls, so a second pickPhoto before
 * the first result changes the size that result is scaled to.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

/**
 * Lets the player pick an image. The result comes back through AppActivity.onActivityResult and
 * reaches native code as RGBA bytes of the asked size.
 */
class PhotoAlbumHelper {
    static final int REQUEST_PICK_PHOTO = 3001;
    private static int sWidth;
    private static int sHeight;

    static void pickPhoto(int width, int height) {
        sWidth = width;
        sHeight = height;
        AppActivity.s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                AppActivity.s_activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }
        });
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, a cancel or an intent without data are dropped with no
        // native call.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap picked;
        try (InputStream in = AppActivity.s_activity.getContentResolver().openInputStream(data.getData())) {
            picked = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("PhotoAlbumHelper", "cannot read " + data.getData(), e);
            return;
        }
        // decodeStream returns null for data it cannot decode as an image.
        if (picked == null) {
            return;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(picked, sWidth, sHeight, true);
        int[] pixels = new int[sWidth * sHeight];
        scaled.getPixels(pixels, 0, sWidth, 0, 0, sWidth, sHeight);
        final byte[] rgba = new byte[pixels.length * 4];
        // Android pixels are ARGB ints, and each becomes four bytes R, G, B, A, so 0xFF336699
        // gives 33 66 99 FF.
        for (int i = 0; i < pixels.length; i++) {
            rgba[i * 4] = (byte) (pixels[i] >> 16);
            rgba[i * 4 + 1] = (byte) (pixels[i] >> 8);
            rgba[i * 4 + 2] = (byte) pixels[i];
            rgba[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        AppActivity.s_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                DeviceHelper.nativePhotoPicked(rgba, rgba.length);
            }
        });
    }
}
