/*
 * Records play counts and star ratings for songs in two tables of one private SQLite database,
 * keyed by song id, with type 0 choosing the play-count table and type 1 the favorites table.
 * Reads hand back raw cursors. updateLine raises a count or changes a rating, and falls back to
 * insertLine for an unknown song. deleteLine clears a song from both tables, and numberOfStarts
 * reads one row's fifth column as a number.
 */
package com.dravenor.trialanyplayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * Keeps one shared database handle. Each public method reopens it through openTable first, which
 * closes the handle held before, so callers never open it themselves; closeDBConnection closes the
 * last one.
 */
public class SQLControls {

SQLiteDatabase dbGlob = null;

	/**
	 * Type 2 creates both tables, and a type other than 0, 1 or 2 opens the file without creating
	 * any table. Errors are swallowed.
	 */
	public void openTable(Context context,int type) {
		try {
			if (dbGlob != null)
				dbGlob.close();
			dbGlob = context.openOrCreateDatabase("AnyPlayerPlayList",Context.MODE_PRIVATE, null);

			if (type == 0) {
				dbGlob.execSQL(
							"CREATE TABLE IF NOT EXISTS MostPlayedSongsTrial(song_id INTEGER PRIMARY KEY,song_title TEXT, song_artist TEXT, song_duration VARCHAR, song_played INTEGER);");
			} else if (type == 1) {
				dbGlob.execSQL(
								"CREATE TABLE IF NOT EXISTS FavoriteSongsTrial(fsong_id INTEGER PRIMARY KEY,fsong_title TEXT, fsong_artist TEXT, fsong_duration VARCHAR, fsong_stars INTEGER);");
			}else if(type == 2){
				dbGlob.execSQL(
						"CREATE TABLE IF NOT EXISTS MostPlayedSongsTrial(song_id INTEGER PRIMARY KEY,song_title TEXT, song_artist TEXT, song_duration VARCHAR, song_played INTEGER);");
				dbGlob.execSQL(
						"CREATE TABLE IF NOT EXISTS FavoriteSongsTrial(fsong_id INTEGER PRIMARY KEY,fsong_title TEXT, fsong_artist TEXT, fsong_duration VARCHAR, fsong_stars INTEGER);");
			}
		} catch (SQLiteException | NullPointerException | IllegalStateException e) {

		}
	}
	
	/**
	 * Only rows with a positive count or rating come back, highest first with ties ordered by
	 * title. For example, counts 5, 2 and 2 give the 5 row, then the two 2 rows alphabetically.
	 * Other types or a failed query return null, and the caller closes the cursor.
	 */
	public Cursor readAllData(Context context, int type) {
		openTable(context,type);
		Cursor c = null;
		try {
			if (type == 0) {
				c = dbGlob
							.rawQuery(
									"SELECT * FROM MostPlayedSongsTrial WHERE song_played>0 ORDER BY song_played DESC, song_title ASC",
									null);
			} else if (type == 1) {
				c = dbGlob
							.rawQuery(
									"SELECT * FROM FavoriteSongsTrial WHERE fsong_stars>0 ORDER BY fsong_stars DESC, fsong_title",
									null);
			}
		} catch (SQLiteException | NullPointerException | IllegalStateException e) {

		}

		return c;
	}
	
	/**
	 * The id is matched as a quoted literal, and the INTEGER affinity of the key column lets '42'
	 * match row 42. Types other than 0 or 1 return null.
	 */
	public Cursor readOneLine(Context context,int type,int  songID) {
		openTable(context,type);
		Cursor c = null;
		try {
			if (type == 0) {
				c = dbGlob
							.rawQuery(
									 "SELECT * FROM MostPlayedSongsTrial WHERE song_id='"
											+ songID + "'", null);
			} else if (type == 1) {
				c = dbGlob
							.rawQuery(
									"SELECT * FROM FavoriteSongsTrial WHERE fsong_id='"
											+ songID + "'", null);
			}

		} catch (SQLiteException | NullPointerException | IllegalStateException e) {

		}
		return c;
	}
	
	/**
	 * songInfo holds id, title, artist, duration and, for favorites, stars in indexes 0 to 4, the
	 * order insertLine binds. A stored count goes up by one, so 3 becomes 4. A rating is rewritten
	 * only when songInfo[4] differs from it: 4 over a stored 2 writes 4, while 4 over 4 writes
	 * nothing.
	 */
	public void updateLine(Context context,int type,String[] songInfo){
		openTable(context,type);
		Cursor c=null;
		try {
			if (type == 0) {
				 c=dbGlob.rawQuery("SELECT song_id, song_played FROM MostPlayedSongsTrial WHERE song_id='"+songInfo[0]+"'",
									null);
			} else if (type == 1) {
			 c=dbGlob.rawQuery("SELECT fsong_id, fsong_stars FROM FavoriteSongsTrial WHERE fsong_id='"+songInfo[0]+"'",
									null);
			}
			 
			if (c.moveToFirst()) {
				if(type==0){
					int inTable=Integer.parseInt(c.getString(1));
					inTable++;
					dbGlob.execSQL("UPDATE MostPlayedSongsTrial SET song_played='"+inTable+"' WHERE song_id='"+songInfo[0]+"'");
				}else if(type==1){
					
					String inTable=c.getString(1);
					int usersInfoI=Integer.parseInt(songInfo[4]);
					int inTableI=Integer.parseInt(c.getString(1));
					if(usersInfoI!=inTableI)
						dbGlob.execSQL("UPDATE FavoriteSongsTrial SET fsong_stars='"+songInfo[4]+"' WHERE fsong_id='"+songInfo[0]+"'");
				}
			}else{
				// For an unknown song in table 0, the insert starts the count at 1, so the first
				// recorded play counts once.
				insertLine(context, type, songInfo);
			}
		} catch (SQLiteException | NullPointerException | IllegalStateException e) {
			
		} finally {
			if (c != null)
				c.close();
		}
		
	}
	
	public void closeDBConnection() {
		try {
			dbGlob.close();
		} catch (SQLiteException | NullPointerException | IllegalStateException e) {

		}
	}
	
	/**
	 * Returns true whenever the statements ran, even if neither table held the id, and false only
	 * on one of the three caught exceptions. Opening with type 2 makes both tables exist before
	 * they are queried.
	 */
	public boolean deleteLine(Context context,int sonID){
		boolean deleteMost = false, deleteFav = false;
		openTable(context, 2);
		try {
			Cursor c = dbGlob.rawQuery(
												"SELECT song_id, song_played FROM MostPlayedSongsTrial WHERE song_id='"
														+ sonID + "'", null);

			if (c.moveToFirst()) {
				deleteMost = true;
			}
			c.close();

			c = dbGlob.rawQuery(
												"SELECT fsong_id, fsong_stars FROM FavoriteSongsTrial WHERE fsong_id='"
														+ sonID + "'", null);

			if (c.moveToFirst()) {
				deleteFav = true;
			}
			c.close();
			
			if (deleteMost) {
				dbGlob.execSQL("DELETE FROM MostPlayedSongsTrial WHERE song_id='"
						+ sonID + "'");
			}
			if (deleteFav) {
				dbGlob.execSQL("DELETE FROM FavoriteSongsTrial WHERE fsong_id='"
						+ sonID + "'");
			}
			return true;
		} catch (SQLiteException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		} catch (IllegalStateException e) {
			return false;
		}
		
	}
	
	/**
	 * Types other than 0 or 1 do nothing. A duplicate id breaks the primary key, and the resulting
	 * SQLiteException is swallowed.
	 */
	public void insertLine(Context context,int whichTab,String[] songInfo){
		openTable(context,whichTab);
		try {
			// Values are bound so that quotes in titles or artists are stored as text
			if (whichTab == 0) {
				dbGlob.execSQL("INSERT INTO MostPlayedSongsTrial VALUES(?,?,?,?,'1');",
						new Object[] { songInfo[0], songInfo[1],
								songInfo[2], songInfo[3] });
			} else if (whichTab == 1) {
				dbGlob.execSQL("INSERT INTO FavoriteSongsTrial VALUES(?,?,?,?,?);",
						new Object[] { songInfo[0], songInfo[1],
								songInfo[2], songInfo[3], songInfo[4] });
			}
		} catch (SQLiteException | NullPointerException | IllegalStateException e) {

		}
	}
	
	/**
	 * Reads column 4 of the matching row, which is the play count for type 0 and the stars for
	 * type 1. Returns 0 when the cursor is null or no row matches.
	 */
	public int numberOfStarts(Context context,int type,int songID){
		Cursor c;
		int stars=0;
		try{
		 c = readOneLine(context,type,songID);
		if (c != null) {
			if (c.moveToFirst()) {
				stars = Integer.parseInt(c.getString(4));
			}
			c.close();
		}
		}catch(SQLiteException|NullPointerException|IllegalStateException e){
			
		}
		return stars;
	}
}
