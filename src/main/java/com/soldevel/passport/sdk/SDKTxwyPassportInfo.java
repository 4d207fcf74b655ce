package com.soldevel.passport.sdk;

/**
 * The signed-in account as the game sees it.
 */
public class SDKTxwyPassportInfo {
	public String uid;
	public String sid;
	public boolean isGuest;
}
