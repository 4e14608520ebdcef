package com.evvolia.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.evvolia.dartplugins.CustomActivity;

/**
 * Sends Unity's MoreManager its settings, and each installed game of the studio other than this
 * one. Like CrossManager, it needs CustomActivity.Instance to be set.
 */
public class MoreManager {

	private static final String STUDIO_PACKAGE_PREFIX = "com.evvolia.";

	public void init(Activity activity, String os, String imgext, int screen){
		String STR_more_url_link = "http://notice.example/Game_More/game_more.json";
		String aid = activity.getPackageName();
		Intent startingIntent = activity.getIntent();

		// Started from a push when the starting intent carries a "push_url".
		int pushstart = 0;
		if(startingIntent != null && startingIntent.getStringExtra("push_url") != null)
			pushstart = 1;

		CustomActivity.Instance.NativeMoreSet(os, imgext, CustomActivity.Instance.cross_getCountry(), aid, STR_more_url_link, screen, pushstart);

		for(PackageInfo info : activity.getPackageManager().getInstalledPackages(0)){
			if(info.packageName.startsWith(STUDIO_PACKAGE_PREFIX) && !info.packageName.equals(aid))
				CustomActivity.Instance.NativeInstallPackage(info.packageName);
		}
	}
}
