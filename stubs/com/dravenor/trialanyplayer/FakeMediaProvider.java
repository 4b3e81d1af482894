/*
 * Stands for the phone's media library (the MediaStore provider, authority "media"): audio files,
 * albums, artists, genres and playlists with their members, on an in-memory SQLite database. It
 * holds no rows of its own; tests and StartApp add songs through AppHarness.
 */
package com.dravenor.trialanyplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class FakeMediaProvider extends ContentProvider {

	private static final int AUDIO = 0;
	private static final int AUDIO_ID = 1;
	private static final int ALBUMS = 2;
	private static final int ARTISTS = 3;
	private static final int GENRES = 4;
	private static final int GENRE_MEMBERS = 5;
	private static final int PLAYLISTS = 6;
	private static final int PLAYLIST_ID = 7;
	private static final int PLAYLIST_MEMBERS = 8;

	// By URI kind: the table or view read, the table written, and the column the id in the URI
	// (its fourth path segment) selects.
	private static final String[] READ = { "audio", "audio", "album_info", "artist_info", "genres",
			"genre_member_info", "playlists", "playlists", "playlist_member_info" };
	private static final String[] WRITE = { "audio", "audio", null, null, "genres", "genre_members",
			"playlists", "playlists", "playlist_members" };
	private static final String[] SCOPE = { null, "_id", null, null, null, "genre_id", null, "_id",
			"playlist_id" };

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Only the external volume's paths are matched; the platform's provider also serves the
		// internal volume.
		uriMatcher.addURI("media", "external/audio/media", AUDIO);
		uriMatcher.addURI("media", "external/audio/media/#", AUDIO_ID);
		uriMatcher.addURI("media", "external/audio/albums", ALBUMS);
		uriMatcher.addURI("media", "external/audio/artists", ARTISTS);
		uriMatcher.addURI("media", "external/audio/genres", GENRES);
		uriMatcher.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
		uriMatcher.addURI("media", "external/audio/playlists", PLAYLISTS);
		uriMatcher.addURI("media", "external/audio/playlists/#", PLAYLIST_ID);
		uriMatcher.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// AUTOINCREMENT: as in the phone's library, an id is never given again after a delete.
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
				+ " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, album_art TEXT,"
				+ " duration INTEGER, is_music INTEGER DEFAULT 1,"
				+ " date_added INTEGER DEFAULT (strftime('%s', 'now')))");
		db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album, artist,"
				+ " MAX(album_art) AS album_art FROM audio GROUP BY album_id");
		db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist FROM audio GROUP BY artist_id");
		db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE genre_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
				+ " genre_id INTEGER)");
		db.execSQL("CREATE VIEW genre_member_info AS SELECT audio.*, audio_id, genre_id"
				+ " FROM genre_members JOIN audio ON audio._id = audio_id");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, name TEXT,"
				+ " date_added INTEGER DEFAULT (strftime('%s', 'now')), date_modified INTEGER)");
		db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)");
		db.execSQL("CREATE VIEW playlist_member_info AS SELECT playlist_members._id AS _id, audio_id,"
				+ " playlist_id, play_order, _data, title, artist, album, album_id, duration"
				+ " FROM playlist_members JOIN audio ON audio._id = audio_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = uriMatcher.match(uri);
		if (sortOrder == null && match == PLAYLIST_MEMBERS) {
			sortOrder = "play_order, _id";
		}
		return db.query(READ[match], projection, where(match, selection),
				args(uri, match, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = uriMatcher.match(uri);
		values = new ContentValues(values);
		if (match == AUDIO) {
			values.put("album_id", idFor("album_id", "album", values.getAsString("album")));
			values.put("artist_id", idFor("artist_id", "artist", values.getAsString("artist")));
		} else if (SCOPE[match] != null) {
			values.put(SCOPE[match], uri.getPathSegments().get(3));
		}
		return ContentUris.withAppendedId(uri, db.insertOrThrow(WRITE[match], null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		return db.update(WRITE[match], values, where(match, selection), args(uri, match, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		return db.delete(WRITE[match], where(match, selection), args(uri, match, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, where the platform's media provider reports a MIME type for
		// its URIs.
		return null;
	}

	private String where(int match, String selection) {
		return SCOPE[match] == null ? selection : DatabaseUtils.concatenateWhere(selection, SCOPE[match] + "=?");
	}

	private String[] args(Uri uri, int match, String[] selectionArgs) {
		return SCOPE[match] == null ? selectionArgs
				: DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(3) });
	}

	// An album or artist keeps the id its first song got; a new name takes the next free id.
	private long idFor(String idColumn, String nameColumn, String name) {
		return DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + idColumn + " FROM audio WHERE "
				+ nameColumn + " = ?), (SELECT IFNULL(MAX(" + idColumn + "), 0) + 1 FROM audio))",
				new String[] { name });
	}
}
