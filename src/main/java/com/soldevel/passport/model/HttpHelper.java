package com.soldevel.passport.model;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Blocking HTTP calls that answer JSON. Run them off the UI thread.
 */
public class HttpHelper {
	/** POSTs the bytes and parses the reply; any failure gives an empty object. */
	public static JSONObject postByte(String url, byte[] body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while (in != null && (n = in.read(buffer)) > 0)
				reply.write(buffer, 0, n);
			if (in != null)
				in.close();
			conn.disconnect();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("HttpHelper", url + ": " + e);
			return new JSONObject();
		}
	}
}
