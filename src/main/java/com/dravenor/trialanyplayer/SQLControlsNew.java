/*
 * Stores image bytes per song in one table of its own database, opened through SQLiteOpenHelper.
 * addImageEntry writes a row only when checkImageExist finds none for that song id.
 * getImageByteArray reads the row back and uses its type code to return the blob, a fixed marker
 * string's bytes, or null.
 */
package com.dravenor.trialanyplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLControlsNew extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "AnyPlayerDetails";
	private static final int DATABASE_VERSION = 1;

	private static final String DB_TABLE_IMAGE = "anyplayer_images";
	private static final String KEY_SONG_ID = "images_song_id";
	private static final String KEY_IMAGE_TYPE = "images_type";
	private static final String KEY_SONG_IMAGE = "images_data";

	/**
	 * The table has no key or unique constraint, so only the check in addImageEntry keeps songs to
	 * one row each.
	 */
	private static final String CREATE_TABLE_IMAGE = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_IMAGE + "(" + KEY_SONG_ID + " INTEGER," + KEY_IMAGE_TYPE
			+ " INTEGER," + KEY_SONG_IMAGE + " BLOB);";

	public SQLControlsNew(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_IMAGE);
	}

	/**
	 * Raising the version constant drops the table with all stored images and recreates it empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_IMAGE);
		onCreate(db);
	}

	/**
	 * Only the first image stored for a song is kept: later calls for the same id build values but
	 * insert nothing.
	 */
	public void addImageEntry(int songId, int type, byte[] imgByteArray)
			throws SQLiteException {
		try {
			SQLiteDatabase db = this.getWritableDatabase(); 
			ContentValues values = new ContentValues();
			values.put(KEY_SONG_ID, songId);
			values.put(KEY_IMAGE_TYPE, type);
			values.put(KEY_SONG_IMAGE, imgByteArray);

			if (!checkImageExist(songId + ""))
				db.insert(DB_TABLE_IMAGE, null, values);
		} catch (IllegalStateException e) {

		}
	}

	/**
	 * songId goes unquoted into the WHERE clause, so it must be numeric text. Returns null when no
	 * row matches or the type is not 10, 20 or 30.
	 */
	public byte[] getImageByteArray(String songId) {
		Cursor cursor = null;
		byte[] imageBAray = null;
		int imgType = 0;

		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query(DB_TABLE_IMAGE, new String[] {
					KEY_IMAGE_TYPE, KEY_SONG_IMAGE }, KEY_SONG_ID + " = "
					+ songId, null, null, null, null);

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				imgType = cursor.getInt(0);
				// Types 20 and 30 carry stored image data
				if (imgType == 20 || imgType == 30) {
					imageBAray = cursor.getBlob(1);
				}
			}
			if (cursor != null)
				cursor.close();

			// Type 10 marks the default cover
			if (imgType == 10)
				imageBAray = "anyplayer_defaultcover".getBytes();
		} catch (IllegalStateException | SQLException
				| CursorIndexOutOfBoundsException e) {
		} finally {
			if (cursor != null) cursor.close();
		}
		return imageBAray;
	}

	/**
	 * Also builds its WHERE clause from unquoted songId, and returns true if any row exists for
	 * it.
	 */
	public boolean checkImageExist(String songId) {
		Cursor cursor;
		boolean isExisit = false;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query(DB_TABLE_IMAGE,
					new String[] { KEY_IMAGE_TYPE }, KEY_SONG_ID + " = "
							+ songId, null, null, null, null);

			cursor.moveToFirst();
			if (!cursor.isAfterLast())
				isExisit = true;
			cursor.close();
		} catch (IllegalStateException e) {

		}
		return isExisit;
	}
}
