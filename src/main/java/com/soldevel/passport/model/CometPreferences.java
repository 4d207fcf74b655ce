/*
 * Keeps sign-in, payment and one-shot flag state on disk in one private SharedPreferences file
 * named "txwy.passport", opened through CometOptions.appActivity, so that activity must be set
 * before any method here runs. Each writer puts its keys and calls commit, which applies them
 * together and blocks until the write finishes. Each getter reads one key with a neutral default:
 * "" for text, false for flags, 0 for numbers. Because clear methods write those same defaults
 * instead of removing keys, callers cannot tell a cleared value from one never saved.
 * savePassportInfo and getPassportInfo copy fields of the model from PassportHelper.model out to
 * disk and back in, and the restore is gated by the age of a saved timestamp.
 */
package com.soldevel.passport.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class CometPreferences {
		
	/**
	 * Stores the last signed-in account under the short keys read by getUsername, getBind, getType
	 * and getUid. The password argument is accepted but not written.
	 */
	public static void save(String username, String password, String bind, String type, String uid){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		// The username survives clearPassword, which blanks only the password, Facebook id, type
		// and uid keys.
		e.putString("txwy.u", username);
		// No password is kept: a saved passport signs in again by its sid.
		e.putString("txwy.p", "");
		e.putString("txwy.b", bind);
		e.putString("txwy.t", type);
		e.putString("txwy.uid", uid);
		// All five keys land in one commit, so a reader never sees the username of one account
		// paired with the type of another.
		e.commit();
	}
		
	/**
	 * Kept as text rather than a boolean, so callers must compare it against their own value
	 * strings; it reads "" until first saved.
	 */
	public static void saveAutoLogin(String autoLogin){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.autologin", autoLogin);
		e.commit();
	}
	
	/**
	 * Single-key writer; getAdid returns "" until this has run once.
	 */
	public static void saveAdid(String adId){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.advertisingid", adId);
		e.commit();
	}

	/**
	 * Single-key writer read back by getAddress; nothing in this class clears it, so a later call
	 * is the only way to replace it.
	 */
	public static void saveAddress(String address) {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.address", address);
		e.commit();
	}
	
	/**
	 * Single-key writer read back by getPushService, which returns "" until this has run.
	 */
	public static void savePushService(String pushService){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.pushService", pushService);
		e.commit();
	}
	
	/**
	 * Single-key writer read back by getCheckUrl; nothing here clears it.
	 */
	public static void saveCheckUrl(String checkUrl){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.checkurl", checkUrl);
		e.commit();
	}
	
	/**
	 * Only the display name is written here; the Facebook id is kept separately by saveFacebookID,
	 * and clearPassword blanks that id but not this name.
	 */
	public static void saveFacebookName(String fbName){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.fbname", fbName);
		e.commit();
	}
	
	/**
	 * Writing the id also switches the account type, tying the id to the type in one commit.
	 */
	public static void saveFacebookID(String fbid){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.fbid", fbid);
		// This overwrites any type stored by save, so getType reports "fb" until save or
		// clearPassword writes the key again.
		e.putString("txwy.t", "fb");
		e.commit();	
	}
	
	public static String getUid(){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String uid = m_preference.getString("txwy.uid", "");	
		return uid;
	}

	public static String getUsername(){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String u = m_preference.getString("txwy.u", "");	
		return u;
	}
	
	/**
	 * Within this class the password key is only ever written as "", by save and by clearPassword,
	 * so this returns "" unless code outside this class has written it.
	 */
	public static String getPassword(){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String p = m_preference.getString("txwy.p", "");	
		return p;
	}
	
	/**
	 * Returns the type last written by save or saveFacebookID, whichever ran later, or "" after
	 * clearPassword.
	 */
	public static String getType(){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String t = m_preference.getString("txwy.t", "");	
		return t;
	}
	
	public static String getBind(){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String b = m_preference.getString("txwy.b","");	
		return b;
	}
	
	public static String getAutoLogin(){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String al = m_preference.getString("txwy.autologin","");	
		return al;
	}
	
	public static String getAdid(){
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String adId = m_preference.getString("txwy.advertisingid","");	
		return adId;
	}

	public static String getAddress() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String address = m_preference.getString("txwy.address","");	
		return address;
	}
	
	public static String getPushService() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		return m_preference.getString("txwy.pushService","");	
	}
	
	public static String getCheckUrl() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		return m_preference.getString("txwy.checkurl","");	
	}
	
	public static String getFacebookName() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		return m_preference.getString("txwy.fbname","");	
	}
	
	/**
	 * One-way flag: this class only ever writes it as true, so once set, getFacebookInviteReward
	 * stays true until app data is wiped.
	 */
	public static void saveFacebookInviteReward() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putBoolean("txwy.invitereward", true);
		e.commit();
	}

	public static boolean getFacebookInviteReward() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		boolean b = m_preference.getBoolean("txwy.invitereward", false);	
		return b;
	}

	/**
	 * One-way flag like the invite reward: no method here writes it back to false.
	 */
	public static void saveAgree() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putBoolean("txwy.agree", true);
		e.commit();
	}
	
	public static boolean getAgree() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		boolean b = m_preference.getBoolean("txwy.agree", false);	
		return b;
	}

	/**
	 * The guest id is never blanked by clearPassword or any other clear method here, so it
	 * outlives sign-outs.
	 */
	public static void saveGuest(String buid) {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.guest", buid);
		e.commit();
		
	}

	public static String getGuest() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String guest = m_preference.getString("txwy.guest","");	
		return guest;
	}
	
	/**
	 * One-way flag; getGuestFirstLogin returns false only until this has run once.
	 */
	public static void saveGuestFirstLogin() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putBoolean("txwy.guestfirstlogin", true);
		e.commit();
	}
	
	public static boolean getGuestFirstLogin() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		boolean b = m_preference.getBoolean("txwy.guestfirstlogin", false);	
		return b;
	}

	/**
	 * Holds one order id at a time; a second save replaces the first.
	 */
	public static void saveOrder(String cp_order_id) {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.order", cp_order_id);
		e.commit();
	}
	
	/**
	 * Writes "" rather than removing the key, so getOrder returns "" both after a clear and before
	 * any save.
	 */
	public static void clearOrder() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.order", "");
		e.commit();
	}

	public static String getOrder() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String order = m_preference.getString("txwy.order", "");	
		return order;
	}
	
	/**
	 * Single-key writer; nothing in this class clears it, so getOtherPayId keeps returning the
	 * last id saved.
	 */
	public static void saveOtherPayId(String pay_id) {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.oPay", pay_id);
		e.commit();
	}
	
	public static String getOtherPayId() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String itemId = m_preference.getString("txwy.oPay", "");	
		return itemId;
	}
	
	/**
	 * Unlike the other boolean flags here, this one can be reset, by clearIsShared.
	 */
	public static void saveIsShared() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putBoolean("txwy.share", true);
		e.commit();
	}
	
	public static void clearIsShared() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putBoolean("txwy.share", false);
		e.commit();
	}
	
	public static boolean getIsShared() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		boolean isShareDShow = m_preference.getBoolean("txwy.share", false);	
		return isShareDShow;
	}

	/**
	 * One pending sequence id at a time; clearPayforNHN blanks it, and getPayforNHN returns ""
	 * both when cleared and when never set.
	 */
	public static void savePayforNHN(String orderid) {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.nhnseqid", orderid);
		e.commit();
	}
	
	public static void clearPayforNHN() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.nhnseqid", "");
		e.commit();
	}

	public static String getPayforNHN() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String seqid = m_preference.getString("txwy.nhnseqid", "");	
		return seqid;
	}

	/**
	 * The four purchase values are written in one commit, so getPayforSK sees either all of a save
	 * or none of it.
	 */
	public static void savePayforSK(String serviceId, String productId, String transactionReceipt, String txid) {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.skSvrId", serviceId);
		e.putString("txwy.skProductID", productId);
		e.putString("txwy.skReceipt", transactionReceipt);
		e.putString("txwy.skTxid", txid);
		e.commit();
	}
	/**
	 * Blanks all four purchase keys together, which keeps them consistent with what savePayforSK
	 * writes together.
	 */
	public static void clearPayforSK() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.skSvrId", "");
		e.putString("txwy.skProductID", "");
		e.putString("txwy.skReceipt", "");
		e.putString("txwy.skTxid", "");
		e.commit();
	}

	/**
	 * The array order is fixed: index 0 service id, 1 product id, 2 receipt, 3 txid. Before any
	 * save or after clearPayforSK, all four entries are "".
	 */
	public static String[] getPayforSK() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String serviceId = m_preference.getString("txwy.skSvrId", "");	
		String productId = m_preference.getString("txwy.skProductID", "");	
		String txReceipt = m_preference.getString("txwy.skReceipt", "");	
		String txid = m_preference.getString("txwy.skTxid", "");	
		return new String[]{serviceId, productId, txReceipt, txid};
	}

	/**
	 * Order and stats info are saved and cleared as a pair, but read back separately by getAdOrder
	 * and getAdPoint.
	 */
	public static void saveAdOrder(String mOrder, String mStatsInfo) {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.adOrder", mOrder);
		e.putString("txwy.adPoint", mStatsInfo);
		e.commit();		
	}
	
	public static String getAdOrder() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String mOrder = m_preference.getString("txwy.adOrder", "");
		return mOrder;
	}
	
	public static String getAdPoint() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		String mStatsInfo = m_preference.getString("txwy.adPoint", "");
		return mStatsInfo;
	}
	
	public static void clearAdOrder() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.adOrder", "");
		e.putString("txwy.adPoint", "");
		e.commit();		
	}

	// 记录时效性数据, 如passport info
	public static void savePassportInfo() {
		// Snapshots the current model fields plus a seconds timestamp. Call it after the model is
		// filled by a sign-in, since it copies whatever the model holds at that moment.
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.passportInfo.sid", PassportHelper.model(CometOptions.appActivity).m_sid);
		e.putString("txwy.passportInfo.uid", PassportHelper.model(CometOptions.appActivity).m_uid);
		e.putString("txwy.passportInfo.uname", PassportHelper.model(CometOptions.appActivity).m_uname);
		e.putBoolean("txwy.passportInfo.isGuest", PassportHelper.model(CometOptions.appActivity).m_isGuest);
		// Stored with putInt and read back with getInt; the put and get types for a key must
		// match, or SharedPreferences throws ClassCastException on read.
		e.putInt("txwy.passportInfo.inviter_uid", PassportHelper.model(CometOptions.appActivity).m_inviter_uid);
		// The nickname key gets the same m_uname as the uname key, so both keys hold identical
		// text.
		e.putString("txwy.passportInfo.nickname", PassportHelper.model(CometOptions.appActivity).m_uname);
		// A long, matching the getLong used on restore.
		e.putLong("txwy.passportInfo.facebookid", PassportHelper.model(CometOptions.appActivity).m_facebook_id);
		// Nor the Facebook token, which the Facebook session keeps itself.
		e.putString("txwy.passportInfo.facebookAccessToken", "");
		e.putBoolean("txwy.passportInfo.isBindPhoneNum", PassportHelper.model(CometOptions.appActivity).m_isBindPhoneNum);
		// Stored in seconds. getPassportInfo compares it against a seconds clock, so changing the
		// unit on one side only would break the 23-hour window.
		e.putLong("txwy.passportInfo.timestamp", System.currentTimeMillis()/1000);
		e.putString("txwy.passportInfo.msg", PassportHelper.model(CometOptions.appActivity).m_msg);
		e.putString("txwy.passportInfo.xd_uid", PassportHelper.model(CometOptions.appActivity).m_xd_uid);
		e.putString("txwy.passportInfo.xd_uname", PassportHelper.model(CometOptions.appActivity).m_xd_uname);
		e.commit();
		// Logged at error level even though this is the normal path.
		Log.e("savePassportInfo", "savePassportInfo");
	}
	
	/**
	 * Returns true and overwrites the model fields only when the snapshot is fresh. Otherwise it
	 * leaves the model untouched and returns false. Example: saved at 1,000,000 s and read at
	 * 1,082,800 s gives a gap of 82,800 = 23*3600, which restores; one second later it does not.
	 */
	public static boolean getPassportInfo() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		// A missing key yields 0, and clearPassportInfo also writes 0. Either way the gap equals
		// the full epoch seconds, far past 23 hours, so the method returns false.
		long timestamp = m_preference.getLong("txwy.passportInfo.timestamp", 0);
		long now = System.currentTimeMillis()/1000;
		
		// Stays false unless the freshness check passes and every field has been copied.
		boolean result = false;
		
		// saved info is only restored within 23 hours of saving
		if (now - timestamp <= 23 * 3600) {
			PassportHelper.model(CometOptions.appActivity).m_sid = m_preference.getString("txwy.passportInfo.sid", "");
			PassportHelper.model(CometOptions.appActivity).m_uid = m_preference.getString("txwy.passportInfo.uid", "");
			PassportHelper.model(CometOptions.appActivity).m_uname = m_preference.getString("txwy.passportInfo.uname", "");
			PassportHelper.model(CometOptions.appActivity).m_isGuest = m_preference.getBoolean("txwy.passportInfo.isGuest", false);
			PassportHelper.model(CometOptions.appActivity).m_inviter_uid = m_preference.getInt("txwy.passportInfo.inviter_uid", 0);
			// Overwrites the m_uname set from the uname key above. savePassportInfo writes the
			// same value to both keys, so the final m_uname matches either.
			PassportHelper.model(CometOptions.appActivity).m_uname = m_preference.getString("txwy.passportInfo.nickname", "");
			PassportHelper.model(CometOptions.appActivity).m_facebook_id = m_preference.getLong("txwy.passportInfo.facebookid", 0);
			// savePassportInfo always writes this key as "", so after any restore m_access_token
			// is empty.
			PassportHelper.model(CometOptions.appActivity).m_access_token  = m_preference.getString("txwy.passportInfo.facebookAccessToken", "");
			PassportHelper.model(CometOptions.appActivity).m_isBindPhoneNum = m_preference.getBoolean("txwy.passportInfo.isBindPhoneNum", false);
			PassportHelper.model(CometOptions.appActivity).m_msg = m_preference.getString("txwy.passportInfo.msg", "");
			PassportHelper.model(CometOptions.appActivity).m_xd_uid = m_preference.getString("txwy.passportInfo.xd_uid", "");
			PassportHelper.model(CometOptions.appActivity).m_xd_uname = m_preference.getString("txwy.passportInfo.xd_uname", "");
			result = true;
			Log.d("getPassportInfo", "getPassportInfo");
		}
		
		// Callers use true to skip a fresh sign-in, since the model now holds the saved session.
		return result;
	}
	
	/**
	 * Blanks every passportInfo key to its getter default. The zero timestamp alone is enough to
	 * make getPassportInfo return false afterwards.
	 */
	public static void clearPassportInfo() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.passportInfo.sid", "");
		e.putString("txwy.passportInfo.uid", "");
		e.putString("txwy.passportInfo.uname", "");
		e.putBoolean("txwy.passportInfo.isGuest", false);
		e.putInt("txwy.passportInfo.inviter_uid", 0);
		e.putString("txwy.passportInfo.nickname", "");
		e.putLong("txwy.passportInfo.facebookid",0);
		e.putString("txwy.passportInfo.facebookAccessToken",  "");
		e.putBoolean("txwy.passportInfo.isBindPhoneNum", false);
		e.putLong("txwy.passportInfo.timestamp", 0);
		e.putString("txwy.passportInfo.msg", "");
		e.putString("txwy.passportInfo.xd_uid", "");
		e.putString("txwy.passportInfo.xd_uname", "");
		e.commit();		
	}
	
	/**
	 * Leaves the username, bind, Facebook name, guest id and passportInfo keys in place. A full
	 * sign-out also needs clearPassportInfo.
	 */
	public static void clearPassword() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putString("txwy.p", "");
		e.putString("txwy.fbid", "");
		e.putString("txwy.t", "");
		e.putString("txwy.uid", "");
		e.commit();		
	}
	
	/**
	 * Records the moment in epoch seconds, overwriting any earlier value, so only the latest call
	 * is kept.
	 */
	public static void savePayUser() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putLong("txwy.payuser", System.currentTimeMillis()/1000);
		e.commit();
	}

	/**
	 * Returns epoch seconds of the last savePayUser call, or 0 if it never ran.
	 */
	public static long getPayUser() {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		long timestamp = m_preference.getLong("txwy.payuser", 0);
		return timestamp;
	}
	
	/**
	 * The key is chosen by the caller and shares the file with every txwy key. The value is always
	 * 1, so repeat calls change nothing.
	 */
	public static void saveRoleEvt(String key) {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = m_preference.edit();
		e.putInt(key, 1);
		e.commit();
	}
	
	/**
	 * Returns 1 once saveRoleEvt has run for this key, else 0. Passing a key that holds a string
	 * here makes getInt throw ClassCastException.
	 */
	public static int getRoleEvt(String key) {
		SharedPreferences m_preference = CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE);
		int result = m_preference.getInt(key, 0);
		return result;
	}
	
}
