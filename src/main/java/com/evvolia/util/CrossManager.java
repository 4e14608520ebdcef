/*
 * Connects the game to Firebase and to native cross-promotion setup. init stores the activity in a
 * static field and starts Firebase. It then hands CustomActivity either a URL from the launching
 * intent or a default notification URL. The static helpers cover topic subscription, analytics
 * events, opening the store listing, toasts and country and language lookup. They all use
 * activity, so init must run first, and the ones that touch the UI are posted to the static
 * handler.
 */
package com.evvolia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evvolia.dartplugins.CustomActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class CrossManager{
	 
	private static final String TAG = "CrossManager";
	public static final boolean DEBUG = false;

    public static final int NOTI_ORIENT_HORIZONTAL = 0;
    public static final int NOTI_ORIENT_VERTICAL = 1;
    
	public static Activity activity;
	/**
	 * Created when the class loads, so it is bound to the looper of the thread that first loads
	 * CrossManager.
	 */
	public static Handler handler = new Handler();
	
	private static class AnalyticsParm{
		String key;
		String value;
	}

	
	//////////////////////////////////////////////////
	//crossplatform
	//////////////////////////////////////////////////
	
	public void init(Activity _activity, String osname, String imgextname, String sizename, int orient){
		String STR_cross_url_notification_link = "http://notice.example/Game_Notification/game_notification.json";
		activity = _activity;
		initFirebase();
		
		boolean bPushCrossOn = false;
		String aid = activity.getPackageName();
		Intent startingIntent = activity.getIntent();
		
		
		// A launch from a notification carrying a push_url extra uses mode 0 with that URL.
		if(startingIntent !=null && startingIntent.getExtras()!=null){
			String cross_url = startingIntent.getStringExtra("push_url");
			bPushCrossOn = cross_url != null;
			if(bPushCrossOn)
				CustomActivity.Instance.NativeCrossSet(osname, imgextname, sizename, 0, aid, cross_url, orient);
		}
		
		// In every other case, including no extras, mode 1 is used with the default URL.
		if(bPushCrossOn==false)
			CustomActivity.Instance.NativeCrossSet(osname, imgextname, sizename, 1, aid, STR_cross_url_notification_link, orient);
	}
	
	public static void initFirebase(){
		FirebaseApp.initializeApp(activity);
	}
	
	public static void cross_setSubscribeTopic(final String name){
		FirebaseMessaging.getInstance().subscribeToTopic(name);
	}
	
	public static void cross_setUnsubscribeTopic(final String name){
		FirebaseMessaging.getInstance().unsubscribeFromTopic(name);
	}
	
	/**
	 * param_json is an array of {"key": ..., "value": ...} objects; JSON that can't be read sends
	 * no event.
	 */
	public static void cross_sendAnalytics(final String event_name, final String param_json){
		// Any parse error aborts the whole event, including an entry missing key or value. For
		// example, [{"key":"level","value":"3"}] logs level="3", and a repeated key keeps its last
		// value.
		try{
			JSONArray params = new JSONArray(param_json);
			Bundle bundle = new Bundle();
			for(int i=0; i<params.length(); i++){
				JSONObject param = params.getJSONObject(i);
				AnalyticsParm parm = new AnalyticsParm();
				parm.key = param.getString("key");
				parm.value = param.getString("value");
				bundle.putString(parm.key, parm.value);
			}
			FirebaseAnalytics.getInstance(activity).logEvent(event_name, bundle);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Any exception, such as no app handling market: links, is printed and swallowed.
	 */
	public static void cross_goMarketApp(final int telkind, final String aid){
		handler.post(new Runnable() {
			public void run() {
				try{
					Uri uri = Uri.parse("market://details?id=" + aid);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(it);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void cross_makeToast(final String message){
		// Null or empty messages are dropped before anything is posted.
		if(message!=null && message.length()>0){
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	public static String cross_getCountry(){
		TelephonyManager manager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The country comes from the mobile network's ISO code, not from the device locale.
		return manager.getNetworkCountryIso();
	}

	public static String cross_getLanguage(){
		// Gives language and country joined by an underscore, such as "en_US".
		return Locale.getDefault().toString();
	}
}
