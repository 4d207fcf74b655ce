/*
 * Tests FileCloud uploads, downloads and thumbnails. Each call finishes on the main looper and
 * reports through a named NativeLayer call whose arguments are checked. A completed download
 * records the URL, a thumbnail flag, the bytes and their length. Failures record an operation code
 * through nativeOperationFailed instead.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.cocos2dx.host.NativeLayer;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileCloudTest extends GameTestBase {
    /**
     * Drains the looper and returns the URL from the first recorded upload completion, so tests
     * expecting a single upload read it here.
     */
    private String uploaded() {
        idle();
        return (String) NativeLayer.named("nativeUploadComplete").get(0).args[0];
    }

    /**
     * Encodes a solid bitmap of the given size as PNG bytes, so the thumbnail path has a real
     * image to decode and scale.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void uploadedBytesDownloadAgain() {
        byte[] voice = {1, 2, 3, 4, 5};
        FileCloud.uploadFile(voice, "voice.amr");
        String url = uploaded();
        FileCloud.downloadFile(url);
        idle();
        NativeLayer.Call done = NativeLayer.named("nativeDownloadImgComplete").get(0);
        assertEquals(url, done.args[0]);
        // The flag is false for a full download and true for a thumbnail. The byte count 5 matches
        // the five bytes uploaded.
        assertEquals(false, done.args[1]);
        assertArrayEquals(voice, (byte[]) done.args[2]);
        assertEquals(5, done.args[3]);
    }

    @Test
    public void uploadFromPathAndMissingPath() throws Exception {
        File file = new File(activity.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(8, 6));
        }
        // The missing file is uploaded first, and it records no completion: the single
        // nativeUploadComplete comes from the real file.
        FileCloud.uploadFile(new File(activity.getCacheDir(), "missing.png").getPath(), "missing.png");
        FileCloud.uploadFile(file.getPath(), "head.png");
        String url = uploaded();
        assertEquals(1, NativeLayer.named("nativeUploadComplete").size());
        // An 8x6 image fitted into a 4x4 box keeps its aspect ratio: the smaller ratio, min(4/8,
        // 4/6) = 0.5, gives 4x3.
        FileCloud.downloadThumbnail(url, 4, 4, 80, "png");
        idle();
        NativeLayer.Call thumb = NativeLayer.named("nativeDownloadImgComplete").get(0);
        assertEquals(url, thumb.args[0]);
        assertEquals(true, thumb.args[1]);
        // Only the first args[3] bytes are decoded, using the length that the completion call
        // reported.
        Bitmap scaled = BitmapFactory.decodeByteArray((byte[]) thumb.args[2], 0, (Integer) thumb.args[3]);
        assertEquals(4, scaled.getWidth());
        assertEquals(3, scaled.getHeight());
    }

    @Test
    public void unknownUrlFailsWithItsOperation() {
        FileCloud.downloadFile("http://files.avoscloud.local/none/a.png");
        FileCloud.downloadThumbnail("http://files.avoscloud.local/none/b.png", 4, 4, 80, "jpg");
        idle();
        // Failure codes follow call order: 1 for downloadFile and 2 for downloadThumbnail. No
        // completion is recorded for either.
        assertEquals(1, NativeLayer.named("nativeOperationFailed").get(0).args[0]);
        assertEquals(2, NativeLayer.named("nativeOperationFailed").get(1).args[0]);
        assertTrue(NativeLayer.named("nativeDownloadImgComplete").isEmpty());
    }
}
