/*
 * Typed getters and setters over one app-private SharedPreferences file; each call looks the file
 * up again from the given context.
 */
package com.soldevel.passport.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the SDK's own shared preferences.
 */
public class UPreference {
	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("txwy.upreference", Context.MODE_PRIVATE);
	}

	public static String getString(Context ctx, String key, String def) {
		// def is returned when the key is absent. A key stored with a different type makes the
		// getter throw ClassCastException.
		return prefs(ctx).getString(key, def);
	}

	public static int getInt(Context ctx, String key, int def) {
		return prefs(ctx).getInt(key, def);
	}

	public static boolean getBoolean(Context ctx, String key, boolean def) {
		return prefs(ctx).getBoolean(key, def);
	}

	public static long getLong(Context ctx, String key, long def) {
		return prefs(ctx).getLong(key, def);
	}

	public static void putString(Context ctx, String key, String value) {
		// commit writes synchronously before returning, so each setter is a blocking write.
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static void putInt(Context ctx, String key, int value) {
		prefs(ctx).edit().putInt(key, value).commit();
	}

	public static void putBoolean(Context ctx, String key, boolean value) {
		prefs(ctx).edit().putBoolean(key, value).commit();
	}

	public static void putLong(Context ctx, String key, long value) {
		prefs(ctx).edit().putLong(key, value).commit();
	}
}
