/*
 * Counts app launches in shared preferences and shows a rating dialog on every twentieth launch,
 * once three days have passed since the first recorded launch. app_launched must run first,
 * because it sets the title text and creates util, both of which showRateDialog uses. The negative
 * button stores a flag that makes every later app_launched return before counting.
 */
package com.dravenor.trialanyplayerCus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dravenor.trialanyplayer.Utilities;
import com.player.anyplayertrial.R;

public class AppRater {
	private final String PREFERENCE_NAME = "com.anyplayertrial.savePreff";
	private final String APP_PNAME = "com.player.anyplayertrial";

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 20;

	private String APP_TITLE;
	Utilities util;

	public void app_launched(Context mContext) {
		APP_TITLE = mContext.getResources().getString(R.string.app_name);

		SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);

		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first-launch time exists yet, so this launch's time becomes the
		// start.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count % LAUNCHES_UNTIL_PROMPT == 0) {
			if (System.currentTimeMillis() >= date_firstLaunch +
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				util =new Utilities();
				showRateDialog(mContext, editor);
			}
		}

		// Commits the counter and start time; the negative button later commits this same editor
		// again with the flag added.
		editor.commit();
	}

	public void showRateDialog(final Context mContext,final SharedPreferences.Editor editor) {
		// The first color code is passed as the dialog theme, and the second goes to
		// setTitleDivider after show().
		int [] colorCode=util.getColorCodeForTheme(mContext);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,colorCode[0]);
		builder.setMessage(mContext.getResources().getString(R.string.Rate_line2)+" "+APP_TITLE+" "+mContext.getResources().getString(R.string.Rate_line3))
		       .setCancelable(true)
		       .setTitle(mContext.getResources().getString(R.string.Rate_line1)+" "+APP_TITLE)
		       .setPositiveButton(R.string.Rate_line5, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Opens the store page for the fixed package name through a market: URI.
		        	   mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
		           }
		       })
		       .setNegativeButton(R.string.Rate_line6, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           	if (editor != null) {
		    				editor.putBoolean("dontshowagain", true);
		    				editor.commit();
		    			}
		           }
		       })
			   .setNeutralButton(R.string.Rate_line4, new DialogInterface.OnClickListener() {
		           // The neutral choice records nothing, so the prompt can come back on a later
		           // twentieth launch.
		           public void onClick(DialogInterface dialog, int id) {
		        	
		           }
		       });
		AlertDialog alert = builder.create();
  alert.show();
  util.setTitleDivider(alert, colorCode[1],mContext);
	}
}
