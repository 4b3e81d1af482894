/*
 * For an unpurchased copy, counts calls in shared preferences and, on some calls, shows a dialog
 * instead of toggling playback. A fromButtonC or fromButton value of 0 means the caller wants
 * play/pause toggled through AnyplayerMainService. On the counted calls that toggle moves to a
 * dialog button. showExpireDialog and showUnlockWithAds need util, which showExpireMessage sets
 * just before calling them.
 */
package com.dravenor.trialanyplayerCus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dravenor.trialanyplayer.AnyplayerMainService;
import com.dravenor.trialanyplayer.MainActivity;
import com.dravenor.trialanyplayer.PurchaseActivity;
import com.dravenor.trialanyplayer.Utilities;
import com.player.anyplayertrial.R;

public class PlayerExpireMsg {
	private final String APP_PNAME = "com.player.anyplayertrial";// Package name of the application

	private static final int LAUNCHES_UNTIL_PROMPT = 25;
	private final String PREFERENCE_NAME = "com.anyplayertrial.savePreff";
	private String APP_TITLE;

	/**
	 * Set only in the dialog branches of showExpireMessage; the dialog methods read theme colours
	 * through it.
	 */
	Utilities util;
	
	public void showExpireMessage(int fromButtonC,Context mContext)
	{
		
		// A purchased copy only toggles playback when fromButtonC is 0, and the counter is not
		// touched.
		if(MainActivity.isPurchased)
		{
			
			if(fromButtonC==0)
				AnyplayerMainService.get(mContext).playPause();
			
			}
		else
		{
			
			APP_TITLE = mContext.getResources().getString(R.string.app_name);
            SharedPreferences prefs = mContext.getSharedPreferences(
                    PREFERENCE_NAME, 0); // Open  Shared Preferences
            SharedPreferences.Editor editor = prefs.edit(); // Get  Editor

            // The counter is stored under "launch_count_expire" and starts at 0, so the first call
            // sees 1.
            long launch_count = prefs.getLong("launch_count_expire", 0); // Get number of launches
            launch_count++;
            editor.putLong("launch_count_expire", launch_count); // Increment launch counter
            

            // In each cycle of 25, counts 16, 41, 66 show the expire dialog and counts 25, 50, 75
            // show the unlock dialog. All other counts toggle playback directly when fromButtonC
            // is 0.
            if ((launch_count % 25) == 16) {
                
            	util=new Utilities();
				showExpireDialog(fromButtonC,mContext);
                
            }else if((launch_count % 25) == 0){
            	
            	util=new Utilities();
            	showUnlockWithAds(fromButtonC,mContext);
            }
            else
        	{
            	if(fromButtonC==0)
    				AnyplayerMainService.get(mContext).playPause();
        	
        	}

            // The incremented count is saved on every unpurchased call, including calls that show
            // a dialog.
            editor.commit(); // Save updated shared preference
        } 
	
	}
	
	 public void showExpireDialog(final int fromButton,final Context mContext) {
		 
		 // res[0] is the dialog theme and res[1] is passed to setTitleDivider after the dialog is
		 // shown.
		 int [] res=util.getColorCodeForTheme(mContext);
		 
	        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,res[0]);
	        builder.setIconAttribute(android.R.attr.alertDialogIcon)
	                .setTitle(R.string.msg_expire_head)
	                .setMessage(R.string.msg_expire_content)
	                .setPositiveButton(R.string.Rate_line4,
	                        new DialogInterface.OnClickListener() {
	                            // The positive button resumes the normal path by toggling playback
	                            // when requested. The negative button only opens PurchaseActivity
	                            // and leaves playback as it is.
	                            public void onClick(DialogInterface dialog, int which) {
	                            	if(fromButton==0)
	                    				AnyplayerMainService.get(mContext).playPause();
	                            }
	                        }).setNegativeButton(R.string.con_buypro,


	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,int which) {
	                            {
	                            	
	                            	Intent mIntent=new Intent(mContext,PurchaseActivity.class);
									mContext.startActivity(mIntent);
	                            
	                            }
	                        }});
	        AlertDialog d=builder.create();
	       d.show();
	       util.setTitleDivider(d,res[1],mContext);
	    }
	 
	 
	 /**
	  * Has one button and is cancelable, so dismissing it with back skips the playback toggle.
	  */
	 public void showUnlockWithAds(final int fromButton,final Context mContext)
	 {
		 int [] res=util.getColorCodeForTheme(mContext);
		 
		 
		 AlertDialog.Builder builder= new AlertDialog.Builder(mContext,res[0]);
		 builder.setMessage(R.string.unl_ads_msg_0)
				 		 .setTitle(R.string.unl_ads_head)
				 		 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	 if(fromButton==0)
		                    				AnyplayerMainService.get(mContext).playPause();
					                 dialog.cancel();
					        
					           }
						});
					builder.setCancelable(true);
					AlertDialog d=builder.create();
					d.show();
					
					util.setTitleDivider(d,res[1], mContext);
			
	 }
}
