/*
 * Application-wide state reached by casting getApplicationContext() to MyApp. It holds a two-digit
 * theme code, the cover and album view selections, a trial expiry check, and cover image bytes
 * stored through SQLControlsNew. SQLControlsNew is created in onCreate, so the image methods work
 * only after that.
 */
package com.dravenor.trialanyplayer;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;

public class MyApp extends Application {
	/**
	 * The tens digit is the main theme and the units digit the playlist theme, so the default 20
	 * means main theme 2 and playlist theme 0.
	 */
	private int ThemeCode = 20;
	private int CoverViewSelection = 3;
	private int AlbumViewSelection = 1;

	String[] blankCDCoverImageSOngID;
	private SQLiteDatabase database;

	SQLControlsNew SQLHelper;

	int lastindex = 0;

	@Override
	public void onCreate() {

		super.onCreate();

		blankCDCoverImageSOngID = new String[20];
		SQLHelper = new SQLControlsNew(getApplicationContext());

	}

	public int getPlayListTheme() {
		// For 31 this returns 1.
		return this.ThemeCode % 10;
	}

	public int getMainTheme() {
		// For 31, (31 - 1) / 10 gives 3.
		return (this.ThemeCode - this.ThemeCode % 10) / 10;
	}
	
	public void setThemeCodeMain(int ThemeCode) {
		this.ThemeCode = ThemeCode;
	}

	public int getCoverViewSelection() {
		return CoverViewSelection;
	}

	public void setCoverViewSelection(int CoverViewSelection) {
		this.CoverViewSelection = CoverViewSelection;
	}

	public int getAlbumViewSelection() {
		return AlbumViewSelection;
	}

	public void setAlbumViewSelection(int AlbumViewSelection) {
		this.AlbumViewSelection = AlbumViewSelection;
	}

	public boolean chkExpiry() {

		long firstInstallTime;
		boolean isExpired = false;
		long now = System.currentTimeMillis();
		long expireSpan = 2592L; // 30 days, counted in units of 1000 seconds
		long unit = 1000000L;

		try {
			PackageManager packageManager = getPackageManager();

			String packageName = "com.player.anyplayertrial";
			PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, 0);

			firstInstallTime = packageInfo.firstInstallTime;
		} catch (NameNotFoundException e) {
			// If for some reason we can't figure out when we were installed we
			// just assume we were installed now, so didn't expire already
			firstInstallTime = now;
			e.printStackTrace();
		}

		// Integer division counts whole units of 1000 seconds. After 2,593,000,000 ms the quotient
		// 2593 exceeds 2592, so the trial counts as expired.
		if ((now - firstInstallTime) / unit > expireSpan) {
			isExpired = true;
		}

		return isExpired;
	}

	public void addBitmapToDB(String songID, int imageType, byte[] bitmap) {

		// Type 20 stores the bytes and type 10 stores an entry with no image; other types write
		// nothing. songID must be numeric or parseInt throws.
		if (imageType == 20) {

			SQLHelper.addImageEntry(Integer.parseInt(songID), imageType, bitmap);

		} else if (imageType == 10) {

			SQLHelper.addImageEntry(Integer.parseInt(songID), imageType, null);

		}

	}

	public byte[] getBitmapFromDB(String songID) {

		// Looks up by the string ID as given, without the integer parse used when storing.
		return SQLHelper.getImageByteArray(songID);

	}

}
