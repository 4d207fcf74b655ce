/*
 * Wraps the Facebook Android SDK's Session and Request API for the passport layer: login, link and
 * photo posts, friend invites, friend lists and app-event logging. One shared instance from
 * model() keeps the status callback. onCreate builds it, onStart and onStop attach and detach it
 * from the active Session, and doLogin opens the session with it. Once the session opens,
 * SessionStatusCallback fetches the profile and passes the id to CometPassport to bind a guest
 * account or to sign in, depending on flags in PassportHelper's model. The posting and friend
 * methods each open the active session with their own callback, run Graph requests, and report
 * results through CometPassport or the feed delegate in PassportHelper's model. Many entry points
 * first call isEnable, which turns the Facebook path off when CometOptions.lang is Locale.CHINA.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.soldevel.passport.sdk.SDKTxwyPassport;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper extends Activity{
	/**
	 * Shared instance, created on the first model() call; handleActivityResult passes it to the
	 * session as the activity.
	 */
	private static FacebookHelper m_obj = null;
	/**
	 * Assigned only in onCreate, and only when isEnable is true; until then it is null. The same
	 * callback is used for session restore, openForRead, openActiveSession in doLogin, and
	 * onStart/onStop.
	 */
	private Session.StatusCallback statusCallback = null;
	/**
	 * Epoch seconds of the last feed() post attempt. It is static, so the 30-second limit applies
	 * across all callers, and it is reset to 0 after a successful post.
	 */
	public static long lastTime = 0;
	/**
	 * One-shot completion callback; me() always passes true, and the listener built in invite
	 * ignores the value.
	 */
	public interface FacebookInviteListener {
		void onFinish(boolean new_user);
	}
	
	/**
	 * Stores the caller's activity in the static PassportHelper.DeepAct; nothing else is done
	 * here.
	 */
	public static void passinfo(Activity activity)
	{
		PassportHelper.DeepAct = activity;
	}
	
	/**
	 * Runs on each state change of the session it is registered on, but acts only when the session
	 * is open. It then issues a "me" request, and its callback decides between binding, doing
	 * nothing, or a full third-party sign-in.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// The state can be null, and the log then shows an empty value.
			Log.d("facebook", "state:" + ((state != null) ? state.toString() : ""));
			Log.d("facebook", "onCompleted0");
			if (session.isOpened()) {				
				Log.d("facebook", "onCompleted1");
				// The token is read when the session opens, so signWithFbid gets the token of the
				// session that produced this profile.
				final String accessToken = session.getAccessToken();
				Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						Log.d("facebook", "onCompleted2");
						// If there is no user or id (a failed request, for example), the callback
						// ends here with no error reported.
						if(user != null && user.getId() != null)
						{
							final String id = user.getId();
							// The bind flag takes priority: when it is set, the profile is used
							// only to bind the current guest account to this Facebook id, and no
							// sign-in happens.
							if(PassportHelper.model(CometOptions.appActivity).m_facebook_bind)
							{
								CometPassport.model().guestBindFB(id);
							}
							else
							{
								PassportHelper.model(CometOptions.appActivity).m_facebook_bind = false;
								
								//sdk无登录.
								if((!PassportHelper.model(CometOptions.appActivity).m_uid.isEmpty() && !PassportHelper.model(CometOptions.appActivity).m_facebook_button_login)
										|| GameInfo.getNoLoginID(PassportHelper.model(CometOptions.appActivity).m_appid))
								{
									// Reached when a uid already exists and the login did not come
									// from the Facebook button, or when GameInfo flags this app id
									// as no-login; no sign-in is done on this path.
									Log.e("facebook", "SDK no login");
									// Only for no-login app ids with the feed activity open: a
									// notice is shown and that activity is closed.
									if(GameInfo.getNoLoginID(PassportHelper.model(CometOptions.appActivity).m_appid) && CometOptions.FBFeedActivity != null)
									{
										// The message is looked up by resource name at run time,
										// so MSG_FACEBOOK_LOGIN must exist in the app's string
										// resources, or getString fails on the zero identifier.
										NotifyWnd.show(CometOptions.appActivity.getString(CometOptions.appActivity.getApplicationContext().getResources().getIdentifier("MSG_FACEBOOK_LOGIN", "string", CometOptions.appActivity.getPackageName())));
										CometOptions.FBFeedActivity.finish();									
									}
								}
								//sdk登录,如果是从登录框点上来调用登录，走sdk.
								else if(!PassportHelper.model(CometOptions.appActivity).is_facebook_login)
								{//sdk走第三方登录流程
									
									// Clears the button-login flag so that a later session
									// callback is not treated as a login started from the button.
									PassportHelper.model(CometOptions.appActivity).m_facebook_button_login = false;
									
									// The raw profile JSON is kept in the model for later use,
									// next to the parsed name.
									JSONObject data = response.getGraphObject().getInnerJSONObject();
									Log.d("login fb data", data.toString());
									PassportHelper.model(CometOptions.appActivity).m_data = data;
									PassportHelper.model(CometOptions.appActivity).m_fb_name = user.getName();
									
									// Gender is assigned before age_range. If age_range is
									// missing, the new gender is still kept. If gender is missing,
									// the JSONException skips both, and the old values stay.
									try {
										PassportHelper.model(CometOptions.appActivity).m_fb_gender = data.getString("gender");
										PassportHelper.model(CometOptions.appActivity).m_fb_age = data.getJSONObject("age_range").getInt("min");
									} catch (JSONException e) {
									}
									// The name is saved to preferences before the sign-in call, so
									// it is stored whatever the sign-in result.
									CometPreferences.saveFacebookName(user.getName());
									CometPassport.model().signWithFbid(id, accessToken,CometOptions.appActivity);
								}
								
							}
						}
					}
				});
				// The fields parameter asks Graph for the four fields the callback reads: id,
				// name, age_range.min and gender.
				Bundle params = new Bundle();
		        params.putString("fields", "id,name,age_range,gender");
		        request.setParameters(params);
				// Runs the single request asynchronously; the callback above fires later, not
				// during this call.
				Request.executeBatchAsync(request);
			}
		}
	}

	/**
	 * Lazy accessor: the first call creates the instance with new, and later calls return the same
	 * object. It is never started as an activity, so its lifecycle overrides run when a host
	 * forwards them.
	 */
	public static FacebookHelper model() {
		if (m_obj != null)
			return m_obj;
		m_obj = new FacebookHelper();
		return m_obj;
	}

	private boolean isEnable() {
		// Returns false only when CometOptions.lang is the Locale.CHINA object, and true for every
		// other value, including null.
		if(CometOptions.lang == Locale.CHINA)
			return false;
		else
			return true;		
	}
	
	private static boolean snsIsOpen() {
		// True only when m_appid equals "1443"; a null m_appid would throw here.
		return PassportHelper.model(CometOptions.appActivity).m_appid.equals("1443");
	}
	
	/**
	 * Forwards a login result to the active session, with the shared instance as the activity. It
	 * returns false, so the caller can handle the result itself, when the helper is disabled,
	 * model() was never called, or there is no active session.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (isEnable() == false || m_obj == null || Session.getActiveSession() == null)
			return false;
		return Session.getActiveSession().onActivityResult(m_obj, requestCode, resultCode, data);
	}

	/**
	 * Same forwarding as handleActivityResult, but with the caller's activity.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (isEnable() == false || Session.getActiveSession() == null)
			return false;
		return Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Set before the isEnable check, so CometOptions.appActivity, which the callbacks and
		// MyFriends/upload rely on, is set even when Facebook is disabled.
		CometOptions.appActivity = activity;
		
		if (isEnable() == false)
			return;

		statusCallback = new SessionStatusCallback();
		Session session = Session.getActiveSession();
		
		// An existing active session is kept unchanged; a session is built only when none is
		// active.
		if (session == null) {
			if (savedInstanceState != null) {
				// Restores the session that onSaveInstanceState wrote into the bundle, with the
				// status callback attached.
				session = Session.restoreSession(activity, null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				String app_id = PassportHelper.model(activity).m_facebook_app_id;
				// A configured app id builds the session with that id; a null or empty one falls
				// back to the SDK's default Session constructor.
				if(app_id != null && app_id.length()>0)
					session = new Session.Builder(activity).setApplicationId(app_id).build();
				else
					session = new Session(activity);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				
			}
			// The model keeps the same session object that is now active.
			PassportHelper.model(activity).fbsession = session;
		}
		
	}

	public void activateApp(Context context, String appId) {
		if (isEnable() == false)
			return;

		// Calls the SDK's activateApp with the caller's app id; it does not use the configured
		// m_facebook_app_id.
		AppEventsLogger.activateApp(context, appId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (isEnable() == false)
			return;

		// Writes the active session into the bundle so that a later onCreate can restore it with
		// restoreSession.
		Session.saveSession(Session.getActiveSession(), outState);
	}

	/**
	 * Precondition: onCreate must have run with the helper enabled, so that an active session and
	 * statusCallback both exist before the callback is added.
	 */
	@Override
	public void onStart() {
		if (isEnable() == false)
			return;

		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	public void onStop() {
		if (isEnable() == false)
			return;

		// Mirrors onStart, so the status callback receives state changes only between onStart and
		// onStop.
		Session.getActiveSession().removeCallback(statusCallback);
	}
	
	public void doLogin(Activity activity) {
		Log.d("doLogin", "doLogin");
		// For this single app id, login goes through a web page in WebViewActivity (request code
		// 1) instead of the SDK, and the isEnable check is skipped.
		if(PassportHelper.model(activity).m_appid.equals("143514"))
		{
			Intent intent = new Intent();
			intent.putExtra("url", CometPassport.model().getThirdURL("facebook"));
			intent.setClass(activity, WebViewActivity.class);
			activity.startActivityForResult(intent, 1);
		}
		else if (isEnable()){
			// start Facebook Login
			Session session = Session.getActiveSession();
			// A session with no application id cannot log in, so it is replaced the same way
			// onCreate builds one.
			if (session == null || session.getApplicationId() == null) {
				String app_id = PassportHelper.model(activity).m_facebook_app_id;
				if(app_id != null && app_id.length()>0)
					session = new Session.Builder(activity).setApplicationId(app_id).build();
				else
					session = new Session(activity);
				// The login's activity result goes to the active session.
				Session.setActiveSession(session);
			}
			// A fresh session, neither opened nor closed, is opened for read with user_friends and
			// the shared callback. Any other state goes through openActiveSession, which lets the
			// SDK build and open the active session with the login UI allowed.
			if (!session.isOpened() && !session.isClosed()) {
				Log.d("facebook", "openForRead");
				List<String> permissions = new ArrayList<String>();
				permissions.add("user_friends");
				session.openForRead(new Session.OpenRequest(activity).setCallback(statusCallback).setPermissions(permissions));
			}
			else {
				Log.d("facebook", "openActiveSession");
				Session.openActiveSession(activity, true, statusCallback);
			}
		}
	}
	
	public void signOut() {
		if (isEnable() == false)
			return;

		Session session = Session.getActiveSession();
		if (session != null) {
			// Closes the session and removes its cached token, so the next login has to get a new
			// token.
			session.closeAndClearTokenInformation();
		}
	}
	
	/**
	 * Runs without checking isEnable. It always builds a new session with the configured app id
	 * (the appId argument is not read) and opens it for publish_actions. The open request has no
	 * callback, so the result arrives only through the activity result forwarded to the session.
	 */
	public void auth(Activity activity,String appId) { 
		
			Session.OpenRequest request = new Session.OpenRequest(activity); 
			request.setCallback(null);
        
		List<String> permissions = new ArrayList<String>(); 
        permissions.add("publish_actions");
        request.setPermissions(permissions);
			
			String app_id = PassportHelper.model(activity).m_facebook_app_id;
			Session session_build = new Session.Builder(activity).setApplicationId(app_id).build();  
			Session.setActiveSession(session_build);
			session_build.openForPublish(request);
	}

	/**
	 * Shows the SDK's web feed dialog for the active session, with fixed sample text, link and
	 * picture.
	 */
	private void publishFeedDialog(Activity activity) {
		Bundle params = new Bundle();
		params.putString("name", "Facebook SDK for Android");
		params.putString("caption", "Build great social apps and get more installs.");
		params.putString("description", "The Facebook SDK for Android makes it easier and faster to develop Facebook integrated Android apps.");
		params.putString("link", "https://developers.facebook.com/android");
		params.putString("picture", "https://raw.github.com/fbsamples/ios-3.x-howtos/master/Images/iossdk_logo.png");
		WebDialog feedDialog = new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params).build();
		feedDialog.show();
	}

	/**
	 * Posts a link and message to /me/feed. openActiveSession can call the callback more than
	 * once: first when the session opens, then again after a publish permission request. Every
	 * outcome that gets past the throttle reaches the feed delegate in PassportHelper's model.
	 */
	public void feed(final Activity ctx, final URL link, final String message) {
		if (isEnable() == false)
			return;

		Session.StatusCallback sscb = new Session.StatusCallback() {
			@Override
			public void call(final Session session, SessionState state, Exception exception) {				
				if (session.isOpened()) {	
							Session.NewPermissionsRequest newPermissionsRequest;
							newPermissionsRequest = new Session.NewPermissionsRequest(ctx, Arrays.asList("publish_actions"));
   						
					// Without publish permission the post waits: the session calls back again once
					// the permission is granted. A refusal comes back with an exception and posts,
					// so the error reaches the delegate.
					if (!session.getPermissions().contains("publish_actions") && exception == null) {
			        	session.requestNewPublishPermissions(newPermissionsRequest);
						return;
					}
					// at most one post every 30 seconds
					long curTime = System.currentTimeMillis() / 1000;
					// Example: with lastTime 1000 and curTime 1020, the difference is 20, so the
					// call returns quietly; the delegate is not called and InviteActivity stays
					// open. At 1030 the post goes ahead.
					if (curTime - lastTime < 30)
						return;
					// The time is set before the request is sent, so a second callback inside the
					// window is dropped even while the first post is still pending.
					lastTime = curTime;					
					
					Bundle params = new Bundle();
					params.putString("link", link.toString());
					params.putString("message", message);					
					// The completion work is posted with runOnUiThread, because it finishes
					// activities and shows messages.
					Request request = new Request(session, "/me/feed", params, HttpMethod.POST, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {	
							Log.e("feed image2", response.toString());			
							final FacebookRequestError error = response.getError();
							// On success, the invite activity is closed, a success notice is
							// shown, "success" is reported to the delegate, and the WeChat entry
							// activity is closed if it exists.
							if(error == null) {
								runOnUiThread(new Runnable() {
									public void run() {
										CometOptions.InviteActivity.finish();
										Log.e("feed_delegete", "txwyDidFeed start");
										NotifyWnd.show(ctx.getString(ctx.getApplicationContext().getResources().getIdentifier("MSG_SHARE_SUCCESS", "string", ctx.getPackageName())));
										PassportHelper.model(ctx).m_feed_delegete.txwyDidFeed("success");
										// Resetting after success means the 30-second limit only
										// holds back repeats after a failed or still-pending post.
										lastTime = 0;
										Log.e("feed_delegete", "txwyDidFeed end");
										if(CometOptions.WXEntryActivity != null)
											CometOptions.WXEntryActivity.finish();
									}
								});
							} else {
								 runOnUiThread(new Runnable() {
									public void run() {
										CometOptions.InviteActivity.finish();
										Log.e("feed_delegete", "txwyDidFeed start");
										// The SDK's error text becomes the delegate result.
										// lastTime is not reset, so a retry within 30 seconds is
										// dropped.
										PassportHelper.model(ctx).m_feed_delegete.txwyDidFeed(error.getErrorMessage());
										Log.e("feed_delegete", "txwyDidFeed end");
									}
								});								
							}
						}
					}); 
					request.executeAsync();
				}
				else {
					// For any callback with the session not open, the invite activity is closed
					// and "session not open" is reported directly, without posting to the UI
					// thread.
					CometOptions.InviteActivity.finish();
					Log.e("feed_delegete", "txwyDidFeed start");
					PassportHelper.model(ctx).m_feed_delegete.txwyDidFeed("session not open");
					Log.e("feed_delegete", "txwyDidFeed end");
				}
			}
		};
		// allowLoginUI true lets the SDK show the login screen if needed; everything after that
		// happens in sscb.
		Session.openActiveSession(ctx, true, sscb);		
	}
	
	/**
	 * Posted with runOnUiThread because feedWithImage calls it from a worker thread. The native
	 * share dialog is used when the installed app supports it; otherwise a MSG_SHARED_ERROR toast
	 * is shown. InviteActivity is closed in both cases, right after the dialog is presented.
	 */
	private void shareDialog(final Activity ctx, final String picture, final URL link, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {                       
                if (FacebookDialog.canPresentShareDialog(ctx, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                    FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(ctx);
                    builder.setLink(link.toString());
                    builder.setDescription(message);
                    builder.setPicture(picture);
                    
                    FacebookDialog dia = builder.build();
                    dia.present();
                    
                    CometOptions.InviteActivity.finish();
                }
                else
                {
                	String format = ctx.getString(ctx.getApplicationContext().getResources().getIdentifier("MSG_SHARED_ERROR", "string", ctx.getPackageName()));
        			// The error format gets an empty string as its only argument, because there is
        			// no error text on this path.
        			String s = String.format(CometOptions.lang, format, "");
        			Toast.makeText(ctx, s, Toast.LENGTH_LONG).show();
        			CometOptions.InviteActivity.finish();
                }
			}
		});
	}
	
	/**
	 * Shows a wait notice, then works on a new thread, since the image upload is a blocking
	 * network call. With no image, it goes straight to the share dialog with an empty picture.
	 * Otherwise the image is uploaded, and the URL from the response becomes the dialog's picture.
	 */
	public void feedWithImage(final Activity ctx, final URL link, final String message, final Bitmap image) {
		Log.e("feedWithImage", "feedWithImage");
		if (isEnable() == false)
			return;
		NotifyWnd.showWait(ctx.getString(ctx.getApplicationContext().getResources().getIdentifier("MSG_LOADING", "string", ctx.getPackageName())));
		new Thread() {                           
			public void run() {
			   if(image == null)
			   {
				   NotifyWnd.hideWait();
				   shareDialog(ctx, "", link, message);
			   }
			   else
			   {
				   // upload the image first, then share its url
				   String url = "http://upload.example/upimg.php";
				   ByteArrayOutputStream baos=new ByteArrayOutputStream();  
				   // Quality 100 keeps the full JPEG quality. The whole encoded image is held in
				   // memory as one byte array for postByte.
				   image.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
				   JSONObject data = HttpHelper.postByte(url, baos.toByteArray());
				   
				   Log.e("feedWithImage", data.toString());
				   try {
					   // The upload counts as a success only if the response has a non-empty
					   // "url". Otherwise an error toast is shown and the invite activity is
					   // closed on the UI thread.
					   if(data.has("url") && data.getString("url").length() != 0)
					   {
						  final String img = data.getString("url");
						  NotifyWnd.hideWait();
						  shareDialog(ctx, img, link, message);
					   }
					   else
					   {
						   final String format = ctx.getString(ctx.getApplicationContext().getResources().getIdentifier("MSG_SHARED_ERROR", "string", ctx.getPackageName()));
						   final String s = String.format(CometOptions.lang, format, "");
						   
						   runOnUiThread(new Runnable() {
								public void run() {
									NotifyWnd.hideWait();
									Toast.makeText(ctx, s, Toast.LENGTH_LONG).show();
									CometOptions.InviteActivity.finish();
								}
							});							
					   }
				   } catch (JSONException e) {
						// A parse error is only printed; on this path the wait notice is not
						// hidden and no message is shown.
						e.printStackTrace();
				   }
			   }
			}
	    }.start();
	}

	/**
	 * Two Graph steps: the bitmap is posted to /me/photos, then the tags are posted to that
	 * photo's /tags. The delegate hears "success" only after both succeed. Unlike feed, there is
	 * no 30-second limit here.
	 */
	public void feedWithImageAndTags(final Activity ctx, final URL link, final String message, final Bitmap image, final JSONArray tags) {
		if (isEnable() == false)
			return;

		Session.StatusCallback sscb = new Session.StatusCallback() {
			@Override
			public void call(final Session session, SessionState state, Exception exception) {				
				if (session.isOpened()) {	
						Session.NewPermissionsRequest newPermissionsRequest;
						newPermissionsRequest = new Session.NewPermissionsRequest(ctx, Arrays.asList("publish_actions"));
					// As in feed: the photo is posted once the publish permission is granted.
					if (!session.getPermissions().contains("publish_actions") && exception == null) {
				        session.requestNewPublishPermissions(newPermissionsRequest);
						return;
					}
					
					Bundle params = new Bundle();
					params.putString("link", link.toString());
					params.putString("message", message);
					// The SDK's Request sends a Bitmap parameter as an uploaded attachment, which
					// is why the image goes in with putParcelable.
					params.putParcelable("source", image);
					Request request = new Request(session, "/me/photos", params, HttpMethod.POST, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {	
							Log.e("feed image2", response.toString());			
							final FacebookRequestError error = response.getError();
							if(error == null) {
								
								
								//处理照片标签
								 JSONObject obj = response.getGraphObject().getInnerJSONObject();
								    Log.e("feed image3", obj.toString());								    
								    try {
										// The new photo's id from the first response builds the
										// tag request path, for example "<id>/tags".
										Log.e("photo id", obj.get("id").toString());
										
										Bundle params = new Bundle();
										Log.e("tags1", tags.toString());
										// The tag list is sent as the JSON text of the array, in
										// the form the caller built it.
										params.putString("tags", tags.toString());	
										// The tag request reuses the session that posted the
										// photo; its result alone decides what the delegate hears.
										Request request = new Request(session, obj.get("id").toString() + "/tags", params, HttpMethod.POST, new Request.Callback() {
											@Override
											public void onCompleted(Response response) {	
												final FacebookRequestError error = response.getError();
												if(error == null) {
													runOnUiThread(new Runnable() {
														public void run() {
															CometOptions.InviteActivity.finish();
															Log.e("feed_delegete", "txwyDidFeed start");
															PassportHelper.model(ctx).m_feed_delegete.txwyDidFeed("success");
															Log.e("feed_delegete", "txwyDidFeed end");
														}
													});
												} else {
													 runOnUiThread(new Runnable() {
														public void run() {
															CometOptions.InviteActivity.finish();
															Log.e("feed_delegete", "txwyDidFeed start");
															PassportHelper.model(ctx).m_feed_delegete.txwyDidFeed(error.getErrorMessage());
															Log.e("feed_delegete", "txwyDidFeed end");
														}
													});								
												}		
											}
										});
										request.executeAsync();
									} catch (JSONException e) {
										// If the photo response has no id, the error is only
										// printed: the delegate is not called and InviteActivity
										// stays open.
										e.printStackTrace();
									}
	
							} else {
								 runOnUiThread(new Runnable() {
									public void run() {
										CometOptions.InviteActivity.finish();
										Log.e("feed_delegete", "txwyDidFeed start");
										PassportHelper.model(ctx).m_feed_delegete.txwyDidFeed(error.getErrorMessage());
										Log.e("feed_delegete", "txwyDidFeed end");
									}
								});								
							}
						}
					});
					
					request.executeAsync();
				}				
				else {
					// With the session not open, "session not open" is reported at once, and no
					// request is made.
					CometOptions.InviteActivity.finish();
					PassportHelper.model(ctx).m_feed_delegete.txwyDidFeed("session not open");
				}
			}
		};
		Session.openActiveSession(ctx, true, sscb);
	}
	
	public void completedRegistration(Context context) {
		if (isEnable() == false)
			return;

		// The event is logged under the configured Facebook app id, not the default one.
		AppEventsLogger logger = AppEventsLogger.newLogger(context, PassportHelper.model(context).m_facebook_app_id, null);
		logger.logEvent("fb_mobile_complete_registration");
	}

	public void onChargeSuccess(Context context, int amount, String currencyCode) {
		if (isEnable() == false)
			return;

		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		// The amount is logged as is, without scaling: 499 with "USD" is logged as a purchase of
		// 499 USD. Currency.getInstance throws IllegalArgumentException for a code that is not ISO
		// 4217.
		logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currencyCode));
	}

	public void trackAccount(Activity context, String currencyCode, Integer level) {
		if (isEnable() == false)
			return;

		AppEventsLogger logger = AppEventsLogger.newLogger(context, PassportHelper.model(context).m_facebook_app_id, null);
		// The level is the event's value; a null level fails when intValue is called.
		logger.logEvent("fb_mobile_level_achieved", level.intValue());
	}

	public void evtUnlockedAchievement(Activity context) {
		if (isEnable() == false)
			return;

		AppEventsLogger logger = AppEventsLogger.newLogger(context, PassportHelper.model(context).m_facebook_app_id, null);
		// Logs the event with a value of 0.0, so it carries no amount.
		logger.logEvent("fb_mobile_achievement_unlocked", 0.0);
	}

	public void evtCompletedTutorial(Activity context) {
		if (isEnable() == false)
			return;

		AppEventsLogger logger = AppEventsLogger.newLogger(context, PassportHelper.model(context).m_facebook_app_id, null);
		// Same pattern as evtUnlockedAchievement, with a value of 0.0.
		logger.logEvent("fb_mobile_tutorial_completion", 0.0);
	}

	public void showShare(final Activity ctx, String format, final String feed_text, final URL feed_url, final String svrId) {
		// The format is applied with no arguments, so the message text is used as given.
		String s = String.format(CometOptions.lang, format);
		Dialog dialog = new AlertDialog.Builder(ctx).setMessage(s).setPositiveButton(
			ctx.getString(CometIabHelper.model().getIdentifier("MSG_SHARE_COMFIRM", "string")),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Both buttons save the shared flag, so the prompt counts as answered whether
					// the user shares or declines.
					CometPreferences.saveIsShared();
					// The actual post goes through SDKTxwyPassport.feed. Its delegate shows
					// success and calls doneShare with the server id, or shows MSG_SHARED_ERROR
					// filled with the error text.
					SDKTxwyPassport.feed(ctx, feed_url, feed_text, new SDKTxwyPassport.feedDelegete() {
						@Override
						public void txwyDidFeed(String result_err) {
							Log.e("feed err is", result_err);
							if (result_err.equals("success")) {
								NotifyWnd.show(ctx.getString(CometIabHelper.model().getIdentifier("MSG_SHARE_SUCCESS", "string")));
								CometPassport.model().doneShare(svrId);
							}
							else {
								String format = ctx.getString(CometIabHelper.model().getIdentifier("MSG_SHARED_ERROR", "string"));
								NotifyWnd.show(String.format(CometOptions.lang, format, result_err));
							}
						}
					});
				}
			}).setNegativeButton(
			ctx.getString(CometIabHelper.model().getIdentifier("MSG_SHARE_CANCEL", "string")),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					CometPreferences.saveIsShared();
				}
			}).create();
		dialog.show();
		// Making the dialog non-cancelable leaves the two buttons as the only way to close it, so
		// one of the saveIsShared calls always runs.
		dialog.setCancelable(false);
	}
	
	public static void showinvite(Activity activity,String ok,String no) {
		Log.d("showinvite", "showinvite");
		// The ok and no arguments go into the "title" and "message" extras, with type "show", and
		// the result comes back under request code 1.
		Intent intent = new Intent(activity,FBInviteActivity.class);
		intent.putExtra("title", ok);
		intent.putExtra("message", no);
		intent.putExtra("type", "show");
		intent.setClass(activity, FBInviteActivity.class);
		activity.startActivityForResult(intent, 1);
	}
	
	public static void showfeed(Activity activity,URL url,String title,String type) {
		Intent intent = new Intent(activity,FBInviteActivity.class);
		intent.putExtra("message", title);
		intent.putExtra("type", type);
		intent.putExtra("url", url.toString());
		// setClass replaces the component given to the constructor, so the activity started is
		// FBFeedActivity, not FBInviteActivity.
		intent.setClass(activity, FBFeedActivity.class);
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * Opens the session with user_friends, reads up to 200 invitable friends, and joins their ids
	 * with commas. It asks CometPassport for the invite status, then opens FBInviteActivity with
	 * the server id, role id and id list.
	 */
	public static void invite(final Activity ctx, final String svrId, final String roleId) {
			if(FacebookHelper.model().isEnable()) {
				
				Session.StatusCallback sscb = new Session.StatusCallback() {
					@Override
					public void call(final Session session, SessionState state, Exception exception) {				
						if (session.isOpened()) {
							Bundle params = new Bundle();
							params.putString("limit", "200"); 
							
							   Request request = Request.newGraphPathRequest(session, "/me/invitable_friends",  
			                            new Request.Callback() {  
			                                @Override  
			                                public void onCompleted(Response response) {  
			                                	
			                                	// Runs on each response before the list is handled:
			                                	// if the friend reward has not been given yet and a
			                                	// uid exists, MyFriends is started with the stored
			                                	// Facebook id.
			                                	if(!CometPreferences.getFacebookInviteReward() && !PassportHelper.model(CometOptions.appActivity).m_uid.isEmpty())
			                        			{
			                        				// Concatenating with "" turns the stored numeric id
			                        				// into its decimal string.
			                        				MyFriends( ("" + PassportHelper.model(ctx).m_facebook_id));
			                        			}	                         	
			                                	
		                            				// With no graph object (a failed request, for
		                            				// example), nothing more happens, and the invite
		                            				// screen is not opened.
		                            				if(response.getGraphObject() != null)
		                            				{
		                            					JSONObject json = response.getGraphObject().getInnerJSONObject();
		                            					  	String to = "";
		                            					    try {
		                            				             JSONArray array = json.getJSONArray("data");

		                            				             for(int i=0; i<array.length(); i++)    
		                            				             {
		                            				            	 JSONObject object = array.getJSONObject(i);
		                            				            	 	// The first id is added bare and later ids get a
		                            				            	 	// comma prefix. For ids a, b, c the result is
		                            				            	 	// "a,b,c". A JSONException partway through keeps the
		                            				            	 	// ids joined so far.
		                            				            	 	if(i == 0)
				                            				            	 to = to + object.get("id");
				                            				            else
				                            				            	 to = to + "," + object.get("id");
		                            				             }
		                            				             } catch (JSONException e) {
		                            				             e.printStackTrace();
		                            				             }
		                            				         
		                            				         	// A final copy is needed so the anonymous listener
		                            				         	// can capture the joined list.
		                            				         	final String final_to = to;
		                            				         	CometPassport.model().inviteQueryStatus(svrId, roleId, to, new FacebookInviteListener() {
															
		                            				         		
																@Override
																public void onFinish(boolean new_t) {
																	Intent intent = new Intent(ctx, FBInviteActivity.class);                    	  
																	  intent.putExtra("svrId", svrId);															                    	  
																	  intent.putExtra("roleId", roleId);
																	  intent.putExtra("to", final_to);
																	  intent.setClass(ctx, FBInviteActivity.class);
																	  ctx.startActivityForResult(intent, 1);
																}
															 });
		                            				}
			                                }
			                            });  			                            
								// limit 200 sets the page size, and only this page's "data" array
								// is read.
								request.setParameters(params);
								request.executeAsync();
							}
						}
			        };
			        
			        List<String> permissions = new ArrayList<String>();
					permissions.add("user_friends");
					
			        Session.openActiveSession(ctx, true, permissions, sscb);
		}
	}
	
	/**
	 * Opens the session with user_friends and fetches the profile. It stores the JSON, name, token
	 * and numeric id in PassportHelper's model, then calls onFinish(true). When the session does
	 * not open, or the user or id is missing, the listener is never called.
	 */
	public static void me(final Activity activity,  final FacebookInviteListener fblistener) {
		if(FacebookHelper.model().isEnable()) {
			
			Session.StatusCallback sscb = new Session.StatusCallback() {
				@Override
				public void call(final Session session, SessionState state, Exception exception) {
				
					if (session.isOpened()) {	
						final String accessToken = session.getAccessToken();
						Request request2 = Request.newMeRequest(session,new Request.GraphUserCallback() {
								
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if(user != null && user.getId() != null)
							{
								 final String  id= user.getId(); 
								 JSONObject data = response.getGraphObject().getInnerJSONObject();
								 
								 PassportHelper.model(CometOptions.appActivity).m_data = data;
								 PassportHelper.model(CometOptions.appActivity).m_fb_name = user.getName();
	
								 PassportHelper.model(CometOptions.appActivity).m_access_token = accessToken;
								 // The id string is parsed into a Long, the type the model's
								 // m_facebook_id holds.
								 PassportHelper.model(CometOptions.appActivity).m_facebook_id = Long.valueOf(id);
								 fblistener.onFinish(true);
							}
						}
					});
					Request.executeBatchAsync(request2);
				}		
			}	
		};
		
		List<String> permissions = new ArrayList<String>();
		permissions.add("user_friends");
		
	    Session.openActiveSession(activity, true, permissions, sscb);
		
		}
	}
	
	/**
	 * Uses CometOptions.appActivity, so onCreate must have set it. It reads the friends list,
	 * joins the ids with commas, and sends them with the session token and the caller's id to
	 * CometPassport.rewardForFriends.
	 */
	public static void MyFriends(final String fbId) {
		
		final Activity activity = CometOptions.appActivity;
		
		if(FacebookHelper.model().isEnable()) {
		
			Session.StatusCallback sscb = new Session.StatusCallback() {
				@Override
				public void call(final Session session, SessionState state, Exception exception) {
				
					if (session.isOpened()) {	
						final String accessToken = session.getAccessToken();
			            Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
					            @Override
					            public void onCompleted(List<GraphUser> users, Response response) {
						            final FacebookRequestError error = response.getError();
						            if(error != null)
						            {
						            	 // A request error is only logged; no reward call is made.
						            	 Log.e("MyFriends", "error" + error.toString());
						            }
						            else
						            {
						            	Log.d("MyFriends", "fbId" + fbId);
						            	Log.d("MyFriends", "users" + users.toString());
						            	JSONObject json = response.getGraphObject().getInnerJSONObject();
						            	  	String to = "";
						            	  	
						            	  	JSONArray array = null;
				            			    try {
				            			    	
				            			    	array = json.getJSONArray("data");
				            			    	
			            				        for(int i=0; i<array.length(); i++)    
			            				        {
			            				        	JSONObject object = array.getJSONObject(i);
			            				        	if(i == 0)
		            				        			to = to + object.get("id");
		            				        		else
		            				        			to = to + "," + object.get("id");
			            				        }
				            			    } catch (JSONException e) {
				            			    	e.printStackTrace();
				            			    }
				            			    
				            			    // Called even when the list is empty, with to as "".
				            			    // After a JSON error it gets the ids joined so far.
				            			    CometPassport.model().rewardForFriends(to,  accessToken, fbId);
						    	  }
					          
					        }
			            }
						);
						
						Request.executeBatchAsync(request);			
					}
				}		
			};
	        
	        Session.openActiveSession(activity, true, sscb);
		}
	}
				
	/**
	 * Reads the friends list and maps each entry to {thirdid, thirdname}. The type "update" sends
	 * every friend to snsUpdate; any other type sends only friends whose id is in ids to
	 * snsInvite.
	 */
	public static void upload(final String type,final ArrayList<String> ids) {
		final Activity activity = CometOptions.appActivity;
				
				if(FacebookHelper.model().isEnable()) {

					Session.StatusCallback sscb = new Session.StatusCallback() {
						@Override
						public void call(final Session session, SessionState state, Exception exception) {
						
							if (session.isOpened()) {	
					            Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
							            @Override
							            public void onCompleted(List<GraphUser> users, Response response) {
							                FacebookRequestError error = response.getError();
							                if (error != null) {
							                    Log.e("friendlist", error.toString());
							                } 
							                else
							                {
							                	try {
							                		JSONObject json = response.getGraphObject().getInnerJSONObject();
							                		
							                		// toString(0) prints the JSON with no indentation,
							                		// for the debug log.
							                		Log.d("data", json.toString(0));
							                		
							                		JSONArray array = json.getJSONArray("data");							                		
							                		
							                		JSONArray arr = new JSONArray();
							                		
							                		if(type.equals("update"))
							                		{
							                			for(int i=0; i<array.length(); i++)    
									                	{
									                		 JSONObject tmpObj = array.getJSONObject(i);  
									                		 JSONObject o1 = new JSONObject();
									                		 
									                		 o1.put("thirdid", tmpObj.get("id"));
									                		 o1.put("thirdname", tmpObj.get("name"));
									                		 arr.put(o1);
									                	}
							                		}
							                		else
							                		{
								                		for(int i=0; i<array.length(); i++)    
									                	{

									                		
									                		 JSONObject tmpObj = array.getJSONObject(i);  
													               
												                JSONObject o1 = new JSONObject();
									                		
									                		 // Example: with ids ["1","3"] and friends 1, 2 and
									                		 // 3, two objects are added. A duplicate id in ids
									                		 // adds the same object again.
									                		 for(String value:ids)
												                {
												                	if(value.equals(tmpObj.get("id").toString()))
												                	{			                		
													                	o1.put("thirdid", tmpObj.get("id"));
													                	o1.put("thirdname", tmpObj.get("name"));
													                	arr.put(o1);
												                	}						               
												                }						                 						                 
									                	}
							                		}				                			
							                		
				                					Log.e("turn json",arr.toString());	
						                			
				                					// The same type test as above chooses the
				                					// destination, so "update" goes to snsUpdate and any
				                					// other value to snsInvite.
				                					if(type.equals("update"))
				                						CometPassport.snsUpdate(arr);
				                					else
				                						CometPassport.snsInvite(arr);
							                	} catch (JSONException e) {
							                		e.printStackTrace();
							                	}			                       
							                }

							            }
							        }); 
							Request.executeBatchAsync(request);			
							}
						}
					};
							        
					Session.openActiveSession(activity, true, sscb);
				}
			}	



}
