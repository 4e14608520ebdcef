/*
 * Exposes a lazily created singleton whose methods a Unity game can call on Android to open a
 * plain-text share chooser, store and developer pages, and a video page, to show toasts, and to
 * report language and network country codes. Store methods take an Intent from callShop and start
 * it only when it is non-null. Methods rely on UnityPlayer.currentActivity or
 * CustomActivity.Instance already being set.
 */
package com.evvolia.dartplugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class Plugins {
    private static Plugins _instance = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static Plugins Instance(){
        if(_instance == null){
            _instance = new Plugins();
        }
        return _instance;
    }

    public void Share(String title, String uri){
        Context ctx = UnityPlayer.currentActivity.getBaseContext();
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");

        it.putExtra(Intent.EXTRA_SUBJECT, title);
        it.putExtra(Intent.EXTRA_TEXT, uri);

        // Wraps the send intent so the user picks the target app, with "Share via" as the chooser
        // title.
        it = Intent.createChooser(it, "Share via");
        // The chooser is started from a base Context rather than an Activity, which Android allows
        // only with FLAG_ACTIVITY_NEW_TASK.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(it);
    }

    public void DevPage(){
        Intent it = callShop.shopDeveloperSiteGoogle(CustomActivity.Instance);
        // Nothing is started when no intent is returned.
        if(it != null ) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CustomActivity.Instance.startActivity(it);
        }
    }

    public void MoregamesMoreGoogle(){
        Intent it = callShop.shopSearchGoogle("examplestudio");
        if(it != null)
            CustomActivity.Instance.startActivity(it);
    }
    public void MoregamesGameGoogle(String url){
        Intent it = callShop.shopProductGoogle(url);
        if(it != null)
            CustomActivity.Instance.startActivity(it);
    }
    public void MoregamesMoreNaver(){
        Intent it = callShop.shopSearchNaver("examplestudio");
        if(it != null)
            CustomActivity.Instance.startActivity(it);
    }
    public void MoregaemsGameNaver(String url){
        Intent it = callShop.shopProductNaver(CustomActivity.Instance, url);
        if(it != null)
            CustomActivity.Instance.startActivity(it);
    }
    public void MoregamesMoreOnestore(){
        Intent it = callShop.shopSearchOneStore("examplestudio");
        if(it != null)
            CustomActivity.Instance.startActivity(it);
    }
    public void MoregamesGameOnestore(String url){
        Intent it = callShop.shopProductSK(CustomActivity.Instance, url);
        if(it != null)
            CustomActivity.Instance.startActivity(it);
    }

    public void ToastMessage(final String message){
        final Activity activity = UnityPlayer.currentActivity;

        // Toast needs a thread with a Looper, so the toast is posted to the activity's UI thread
        // and callers on other threads still work.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public String GetLanguageCode(){
        String language = Locale.getDefault().getLanguage();
        // For example, zh with country TW gives "zht" and zh_CN gives "zhc", while other languages
        // are returned as is, such as "en".
        if(language.equals("zh")){
            // Simplified Chinese for mainland China, traditional otherwise
            if((language + "_" + Locale.getDefault().getCountry()).equals("zh_CN"))
                language = "zhc";
            else
                language = "zht";
        }
        return language;
    }

    public String GetNationalCode(){
        final TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Gives the ISO country code of the registered network, which may be empty when no network
        // is available.
        return telephonyManager.getNetworkCountryIso();
    }

    public void youtubePage(){
        YoutubePage.openYoutubePage(CustomActivity.Instance);
    }


}
