package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.nio.ByteBuffer;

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
        if (picked == null) {
            return;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(picked, sWidth, sHeight, true).copy(Bitmap.Config.ARGB_8888, false);
        // ARGB_8888 pixels are laid out in memory as R, G, B, A bytes.
        ByteBuffer buffer = ByteBuffer.allocate(scaled.getByteCount());
        scaled.copyPixelsToBuffer(buffer);
        final byte[] rgba = buffer.array();
        AppActivity.s_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                DeviceHelper.nativePhotoPicked(rgba, rgba.length);
            }
        });
    }
}
