package com.soldevel.passport.model;

/**
 * Per-game settings of the SDK.
 */
public class GameInfo {
	/** Games that run the SDK without its own login screen (Facebook only). */
	private static final String[] NO_LOGIN_IDS = { "1443", "143514" };

	public static boolean getNoLoginID(String appid) {
		for (String id : NO_LOGIN_IDS)
			if (id.equals(appid))
				return true;
		return false;
	}
}
