/*
 * Shows support tickets in two forms, chosen by the Intent's "type" extra. For "services" it
 * parses a JSON "result" string into unresolved and resolved ServicesBean lists and shows them in
 * two ListViews through the two adapters. Tapping a row starts this same activity again with type
 * "services_replies" and that row's replies JSON, which shows the first reply's time and text.
 * Layouts and view ids are looked up by name at runtime, and the click methods switch among three
 * panels or send typed text through CometPassport.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassportActivity extends Activity {
    private Activity ctx;
	private List<ServicesBean> mUntreatedList;
	private List<ServicesBean> mProcessedList;
    /**
     * Looks up a resource id by name and type in the app's own package; the platform returns 0
     * when no resource matches, so a missing layout or id name fails later, not here.
     */
    private int getIdentifier(String name, String type) {
        return getApplicationContext().getResources().getIdentifier(name, type, getPackageName());
    }
    private View findView(String name, String type) {
        return findViewById(getIdentifier(name, type));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The title feature must be requested before setContentView, which each branch below
        // calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        ctx = this;
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        
        // The caller must supply extras with a "type" key, since bundle and type are dereferenced
        // with no null check; any other type value leaves the activity with no content view.
        String type = bundle.getString("type");
        if(type.equals("services")) {
            setContentView(getIdentifier("activity_txwy_passport_services", "layout"));
            String result = bundle.getString("result");
            // Start with empty arrays so that a parse failure or a non-zero ret still leaves both
            // lists empty rather than null.
            JSONArray resolved = new JSONArray();
            JSONArray unresolved = new JSONArray();
            try {
                JSONObject json = new JSONObject(result);
                Log.d("(ret)", json.get("ret")+"");
                // ret is compared through its string form, so a numeric 0 and the string "0" both
                // pass: 0 + "" gives "0", which parseInt turns into 0.
                if(json.has("ret") && (Integer.parseInt(json.get("ret") + "") == 0)) {
                    JSONObject data = (JSONObject) json.get("data");
                    resolved = data.getJSONArray("resolved");
                    unresolved = data.getJSONArray("unresolved");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            // Each entry needs id, title, time, star and replies, and star must be a JSON integer
            // because of the Integer cast. An entry that breaks either rule is logged and skipped,
            // and the loop goes on with the next one. replies keeps the array's JSON text so the
            // replies screen can parse it again.
            mUntreatedList = new ArrayList<ServicesBean>();
            for(int i=0; i<unresolved.length(); i++) {
            	try {
					String id = ((JSONObject)unresolved.get(i)).get("id").toString();
					String title = ((JSONObject)unresolved.get(i)).get("title").toString();
					String time = ((JSONObject)unresolved.get(i)).get("time").toString();
					int star = (Integer)((JSONObject)unresolved.get(i)).get("star");
					String replies = ((JSONObject)unresolved.get(i)).get("replies").toString();
					mUntreatedList.add(new ServicesBean(id, title, time, star, replies));
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            // The adapter reads mUntreatedList whenever the list draws, so the list must be filled
            // before the adapter is set.
            ListView untreated_lv = (ListView)findView("untreated_lv", "id");
    		UntreatedListAdapter adapter = new UntreatedListAdapter();
    		untreated_lv.setAdapter(adapter);
    		
    		mProcessedList = new ArrayList<ServicesBean>();
            for(int i=0; i<resolved.length(); i++) {
            	try {
            		String id = ((JSONObject)resolved.get(i)).get("id").toString();
					String title = ((JSONObject)resolved.get(i)).get("title").toString();
					String time = ((JSONObject)resolved.get(i)).get("time").toString();
					int star = (Integer)((JSONObject)resolved.get(i)).get("star");
					String replies = ((JSONObject)resolved.get(i)).get("replies").toString();
					mProcessedList.add(new ServicesBean(id, title, time, star, replies));
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
            ListView processed_lv = (ListView)findView("processed_lv", "id");
    		ProcessedListAdapter adapter2 = new ProcessedListAdapter();
    		processed_lv.setAdapter(adapter2);
        } else if (type.equals("services_replies")) {
            setContentView(getIdentifier("activity_txwy_passport_services_replies", "layout"));
            
            String replies = bundle.getString("replies");
            try {
                // Only the first reply is shown; an empty array makes get(0) throw, which is
                // caught and leaves info_tv with its layout text.
                JSONArray resolved = new JSONArray(replies);
                JSONObject json = (JSONObject) resolved.get(0);
                String time = json.getString("time");
                String title = json.getString("reply");
                TextView tv = (TextView)findViewById(getIdentifier("info_tv", "id"));
                // Shows the time, then blank lines, then the reply text, matching the row format
                // used by both adapters.
                tv.setText(time + "\n\n\r" + title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Backs the unresolved list; positions map directly to indexes in mUntreatedList, and the item
     * id is just the position.
     */
    class UntreatedListAdapter extends BaseAdapter {
    	class Holder {
    		public TextView mGetTv;
    	}
		@Override
		public int getCount() {
			return mUntreatedList.size();
		}

		@Override
		public Object getItem(int position) {
			return mUntreatedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A null convertView means no row is being recycled, so one is inflated and its
			// TextView cached in a Holder tag; recycled rows reuse that Holder and skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(PassportActivity.this).inflate(getIdentifier("activity_txwy_passport_services_list", "layout"), null);
				holder = new Holder();
				holder.mGetTv = (TextView) convertView.findViewById(getIdentifier("info_tv", "id"));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			ServicesBean servicesBean = mUntreatedList.get(position);
			holder.mGetTv.setText(servicesBean.mTime +"\n\n\r"+servicesBean.mTitle);
			// The position goes in the tag on every bind because a recycled row still carries the
			// position of the item it showed before. The shared listener reads it back to find the
			// tapped item.
			holder.mGetTv.setTag(position);
			holder.mGetTv.setOnClickListener(mOnClickListener);
			return convertView;
		}
		
		/**
		 * One listener serves every row of this adapter; it tells rows apart only by the Integer
		 * tag set in getView.
		 */
		private OnClickListener mOnClickListener = new OnClickListener() {
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				ServicesBean servicesBean = mUntreatedList.get(position);
				if(servicesBean != null) {
					// Opens a new instance of this activity in replies mode with request code 1;
					// onActivityResult only passes the result to super.
					Intent intent = new Intent(ctx, PassportActivity.class);
		            intent.putExtra("type", "services_replies");
		            intent.putExtra("replies", servicesBean.mReplies);
		            intent.setClass(ctx, PassportActivity.class); 
					ctx.startActivityForResult(intent, 1);
				}
			}
		};
    }
    
    /**
     * Same structure and row format as UntreatedListAdapter, but it reads mProcessedList, so both
     * lists must be built before either ListView draws.
     */
    class ProcessedListAdapter extends BaseAdapter { 
    	
    	class Holder {
    		public TextView mGetTv;
    	}
		@Override
		public int getCount() {
			return mProcessedList.size();
		}

		@Override
		public Object getItem(int position) {
			return mProcessedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private OnClickListener mOnClickListener = new OnClickListener() {
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				ServicesBean servicesBean = mProcessedList.get(position);
				if(servicesBean != null) {
					Intent intent = new Intent(ctx, PassportActivity.class);
		            intent.putExtra("type", "services_replies");
		            intent.putExtra("replies", servicesBean.mReplies);
		            intent.setClass(ctx, PassportActivity.class); 
					ctx.startActivityForResult(intent, 1);
				}
			}
		};
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(PassportActivity.this).inflate(getIdentifier("activity_txwy_passport_services_list", "layout"), null);
				holder = new Holder();
				holder.mGetTv = (TextView) convertView.findViewById(getIdentifier("info_tv", "id"));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			ServicesBean servicesBean = mProcessedList.get(position);
			holder.mGetTv.setText(servicesBean.mTime +"\n\n\r"+servicesBean.mTitle);
			holder.mGetTv.setOnClickListener(mOnClickListener);
			holder.mGetTv.setTag(position);
			return convertView;
		}
    }
    
    /**
     * Shows the resolved panel and hides the other two. The three panel methods use
     * View.INVISIBLE, so hidden panels still keep their layout space.
     */
    public void onResolvedClick(View v) {
        LinearLayout untreated_ly = (LinearLayout)findView("untreated_ly", "id");
        LinearLayout processed_ly = (LinearLayout)findView("processed_ly", "id");
        RelativeLayout send_ly = (RelativeLayout)findView("send_ly", "id");
        untreated_ly.setVisibility(View.INVISIBLE);
        processed_ly.setVisibility(View.VISIBLE);
        send_ly.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Shows the unresolved panel; together with the two methods around it, exactly one of the
     * three panels is visible after any call.
     */
    public void onUnresolvedClick(View v) {
        LinearLayout untreated_ly = (LinearLayout)findView("untreated_ly", "id");
        LinearLayout processed_ly = (LinearLayout)findView("processed_ly", "id");
        RelativeLayout send_ly = (RelativeLayout)findView("send_ly", "id");
        untreated_ly.setVisibility(View.VISIBLE);
        processed_ly.setVisibility(View.INVISIBLE);
        send_ly.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Shows the send panel that holds the send_et text field used by onServicesSendClick.
     */
    public void onSendClick(View v) {
        LinearLayout untreated_ly = (LinearLayout)findView("untreated_ly", "id");
        LinearLayout processed_ly = (LinearLayout)findView("processed_ly", "id");
        RelativeLayout send_ly = (RelativeLayout)findView("send_ly", "id");
        untreated_ly.setVisibility(View.INVISIBLE);
        processed_ly.setVisibility(View.INVISIBLE);
        send_ly.setVisibility(View.VISIBLE);
    }
    
    /**
     * Passes the current send_et text to CometPassport's bugReportAddWithText with this activity
     * as context. The log line runs whenever that call returns without throwing, whatever it did
     * with the text.
     */
    public void onServicesSendClick(View v) {
        TextView ev = (TextView)findViewById(getIdentifier("send_et", "id"));
        CometPassport.model().bugReportAddWithText(this, ev.getText().toString());
        Log.d("send", "send ok");
    }
    
    
    /**
     * Closes this instance; when it was opened from a list row, the list screen beneath it shows
     * again.
     */
    public void onCloseClick(View v) {
        this.finish();
    }
    /**
     * Holds one ticket as parsed in onCreate; the adapters display mTime and mTitle, and mReplies
     * carries the replies array's JSON text to the replies screen.
     */
    public class ServicesBean {
		public String mId=null;
		public String mTitle=null;
		public String mTime=null;
		public int mStar=0;
		public String mReplies=null;
		public ServicesBean(String id,String title,String time,int star,String replies) {
			mId=id;
			mTitle=title;
			mTime=time;
			mStar=star;
			mReplies=replies;
		}
    }
}
