// Stand-in for LeanCloud's AVFile (not served): an in-process file store. Saved bytes get a url;
// a file made from that url reads them back, and a thumbnail url gives the stored image scaled
// and re-encoded as asked. Callbacks arrive on the main looper.
package com.avos.avoscloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AVFile {
    private static final String BASE_URL = "http://files.avoscloud.local/";
    private static final Map<String, byte[]> STORE = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String name;
    private byte[] data;
    private String url;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    /**
     * metaData is ignored here, while LeanCloud's AVFile keeps it as the file's metadata.
     */
    public AVFile(String name, String url, Map<String, Object> metaData) {
        this.name = name;
        this.url = url;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalFilePath) throws FileNotFoundException {
        File file = new File(absoluteLocalFilePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(absoluteLocalFilePath);
        }
        try (InputStream in = new FileInputStream(file)) {
            return new AVFile(name, in.readAllBytes());
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Saving never leaves the process: the bytes go into an in-memory map under a url made here,
     * unlike LeanCloud's, which uploads them to its file service.
     */
    public void saveInBackground(final SaveCallback callback) {
        final AVException error = data == null ? new AVException(AVExceptionCodes.NO_DATA, "no data to save") : null;
        if (error == null) {
            url = BASE_URL + UUID.randomUUID().toString().replace("-", "") + "/" + (name == null ? "file" : Uri.encode(name));
            STORE.put(url, data);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.done(error);
            }
        });
    }

    /** LeanCloud's image view form: mode 2 keeps the aspect inside the box, mode 1 fills it. */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height, int quality, String format) {
        return url + "?imageView/" + (scaleToFit ? 2 : 1) + "/w/" + width + "/h/" + height + "/q/" + quality + "/format/" + format;
    }

    /**
     * Reads the stored bytes at once on the calling thread and only posts the callback, while
     * LeanCloud fetches the url over HTTP in the background; here only urls saved in this process,
     * or their thumbnail forms, resolve.
     */
    public void getDataInBackground(final GetDataCallback callback) {
        byte[] bytes = null;
        AVException error = null;
        try {
            bytes = download(url);
        } catch (AVException e) {
            error = e;
        }
        final byte[] result = bytes;
        final AVException failure = error;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, failure);
            }
        });
    }

    private static byte[] download(String url) throws AVException {
        int query = url == null ? -1 : url.indexOf("?imageView/");
        byte[] bytes = url == null ? null : STORE.get(query < 0 ? url : url.substring(0, query));
        if (bytes == null) {
            throw new AVException(AVExceptionCodes.NOT_FOUND, "file not found: " + url);
        }
        return query < 0 ? bytes : thumbnail(bytes, url.substring(query + "?imageView/".length()).split("/"));
    }

    private static byte[] thumbnail(byte[] bytes, String[] spec) throws AVException {
        Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (source == null || spec.length < 9) {
            throw new AVException(AVExceptionCodes.INVALID_IMAGE, "not an image");
        }
        int width = Integer.parseInt(spec[2]);
        int height = Integer.parseInt(spec[4]);
        int quality = Integer.parseInt(spec[6]);
        if ("2".equals(spec[0])) {
            float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
            width = Math.max(1, Math.round(source.getWidth() * scale));
            height = Math.max(1, Math.round(source.getHeight() * scale));
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        String format = spec[8].toLowerCase();
        Bitmap.CompressFormat compressFormat = format.equals("png") ? Bitmap.CompressFormat.PNG
                : format.equals("webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(compressFormat, quality, out);
        return out.toByteArray();
    }

    private static final class AVExceptionCodes {
        static final int NOT_FOUND = 404;
        static final int NO_DATA = 400;
        static final int INVALID_IMAGE = 415;
    }
}
