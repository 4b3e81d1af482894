/*
 * Reads song, album and playlist rows from the MediaStore, decodes and caches cover pictures,
 * formats durations, styles themed dialogs and keeps the play queue in a private text file. The
 * methods take a Context on each call and hold no state apart from constants. Cover lookups share
 * MyApp's picture cache, and song details and deletion share SQLControls' tables.
 * returnSongDataWithAlbum supplies the titles and durations used by the queue, detail and share
 * helpers. returnSongLocationWithAlbumArtLoc supplies file paths for cover decoding and deletion.
 */
package com.dravenor.trialanyplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dravenor.trialanyplayerCus.BlankImageCanvas;
import com.dravenor.trialanyplayerCus.ShareImageCanvas;
import com.player.anyplayertrial.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shared helpers for song data, covers, themed dialogs, the queue file, playlists and the song
 * menu.
 */
public class Utilities {

	/**
	 * Private file holding one queue entry per line: writeToFile replaces it, appendToFile adds to
	 * it and readFromFile returns its lines.
	 */
	private static final String QUEUE_FILE = "current_queue";
	/**
	 * Extra key under which songAddToPlaylist hands the song id to AddToPlaylist.
	 */
	private static final String SELECTED_SONG_ID_TO_PLAYLIST = "com.player.anyplayer.songToPlaylist";
	private static final String DEFAULT_COVER = "anyplayer_defaultcover";

	/**
	 * Returns {title, artist, album id, album, duration in ms}, or null when no audio row has the
	 * id. A missing duration is given as "0".
	 */
	public String[] returnSongDataWithAlbum(Context context, int songId) {
		String[] songData = null;
		// The order of this projection is the order of the returned array, which callers index by
		// position.
		String[] projection = { MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION };

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Audio.Media._ID + " = ?",
				new String[] { String.valueOf(songId) }, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String duration = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				// A blank or missing duration becomes "0", so callers that parse it, such as
				// milliSecondsToTimer, get zero instead of an exception.
				if (duration == null || duration.trim().isEmpty()) {
					duration = "0";
				}
				songData = new String[] {
						cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
						cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
						cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)),
						cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
						duration };
			}
			// The cursor is closed whether or not a row matched. A null cursor leaves songData
			// null.
			cursor.close();
		}
		return songData;
	}

	/**
	 * Returns {file path, album art path}; either slot is null when unknown.
	 */
	public String[] returnSongLocationWithAlbumArtLoc(Context context, int songId) {
		// The array exists before the query, so an unknown id returns {null, null}, never null,
		// and callers can index [0] directly.
		String[] location = new String[2];
		String[] projection = { MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ALBUM_ID };

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Audio.Media._ID + " = ?",
				new String[] { String.valueOf(songId) }, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				location[0] = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				// The album id feeds a second query against the albums table to find the art
				// file's path.
				location[1] = getAlbumArt(context, cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
			}
			cursor.close();
		}
		return location;
	}

	/**
	 * Returns the ALBUM_ART path of the album row with this id, or null when there is no row or no
	 * art.
	 */
	public String getAlbumArt(Context context, String albumId) {
		String albumArt = null;

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Albums.ALBUM_ART },
				MediaStore.Audio.Albums._ID + " = ?", new String[] { albumId },
				null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				albumArt = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
			}
			cursor.close();
		}
		return albumArt;
	}

	/**
	 * Only existence matters, so only _ID is fetched. The result is true when at least one row is
	 * flagged as music.
	 */
	public boolean isSongAvailable(Context context) {
		boolean available = false;

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID },
				MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);

		if (cursor != null) {
			available = cursor.moveToFirst();
			cursor.close();
		}
		return available;
	}

	/**
	 * "m:ss" below an hour and "h:mm:ss" from an hour on, e.g. "3599999" gives "59:59" and
	 * "3600000" gives "1:00:00". Text that is not a number throws NumberFormatException.
	 */
	public String milliSecondsToTimer(String milliseconds) {
		// For example, "3723000" gives hours 1, minutes 123000 / 60000 = 2 and seconds 3000 / 1000
		// = 3, which formats as "1:02:03".
		long totalMs = Long.parseLong(milliseconds);
		long hours = totalMs / 3600000;
		long minutes = totalMs % 3600000 / 60000;
		long seconds = totalMs % 60000 / 1000;

		// Seconds are always padded to two digits; minutes are padded only when hours are shown.
		String secondsText = (seconds < 10 ? "0" : "") + seconds;
		if (hours > 0) {
			return hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":"
					+ secondsText;
		}
		return minutes + ":" + secondsText;
	}

	public int getProgressPercentage(int currentDuration, long totalDuration) {
		if (totalDuration == 0) {
			return 0;
		}
		// The 100L keeps the product in long arithmetic so long positions cannot overflow int. For
		// example, 90000 of 180000 gives 50.
		return (int) (currentDuration * 100L / totalDuration);
	}

	/**
	 * Looks in the cover cache first, then at the picture embedded in the file, then at the album's
	 * art file. What was found is cached as code 20 and "none" as code 10, which the cache later
	 * returns as the bytes of DEFAULT_COVER.
	 */
	public Bitmap decodedFromID3(Context context, int songId, int width, int height) {
		MyApp app = (MyApp) context.getApplicationContext();
		// The cache is keyed by the song id as text; null means this song has never been looked
		// up.
		byte[] picture = app.getBitmapFromDB(String.valueOf(songId));

		if (picture == null) {
			String[] location = returnSongLocationWithAlbumArtLoc(context, songId);
			// Retriever failures are swallowed, leaving picture null so the album art file is
			// tried next.
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(location[0]);
				picture = retriever.getEmbeddedPicture();
			} catch (RuntimeException e) {
			}
			try {
				retriever.release();
			} catch (IOException e) {
			}

			// The fallback reads the album art file whole, into a buffer sized from the file's
			// length.
			if (picture == null && location[1] != null) {
				File artFile = new File(location[1]);
				try {
					DataInputStream in = new DataInputStream(new FileInputStream(artFile));
					picture = new byte[(int) artFile.length()];
					in.readFully(picture);
					in.close();
				} catch (IOException e) {
					picture = null;
				}
			}

			if (picture == null) {
				// Recording the miss lets later calls take the DEFAULT_COVER branch instead of
				// reopening the file.
				app.addBitmapToDB(String.valueOf(songId), 10, null);
				return null;
			}
			app.addBitmapToDB(String.valueOf(songId), 20, picture);
		} else if (Arrays.equals(picture, DEFAULT_COVER.getBytes())) {
			return null;
		}

		// Two passes: the first reads only the bounds, the sample size is derived from them, and
		// the second decodes at the reduced size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
	}

	/**
	 * Returns the first song's cover that decodes, in list order, or null for an empty list or
	 * when none has a cover.
	 */
	public Bitmap decodedFirstOneFromID3(Context context, ArrayList<Integer> songIds, int width, int height) {
		for (int i = 0; i < songIds.size(); i++) {
			Bitmap cover = decodedFromID3(context, songIds.get(i), width, height);
			if (cover != null) {
				return cover;
			}
		}
		return null;
	}

	public Bitmap getRoundedBitmapFromID3(Context context, int songId, int pixels) {
		// squareCropped passes a null decode through, so a song without a cover yields null here.
		Bitmap cover = squareCropped(context,
				decodedFromID3(context, songId, pixels, pixels), pixels, pixels);
		if (cover == null) {
			return null;
		}

		Bitmap rounded = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(cover, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP));
		// The corner radius is a tenth of the side; for example, 200 pixels gives 20.
		float radius = pixels / 10f;
		new Canvas(rounded).drawRoundRect(new RectF(0, 0, pixels, pixels),
				radius, radius, paint);
		return rounded;
	}

	public Bitmap decodeSampledBitmapFromFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Same two-pass decode as decodedFromID3, reading from a file path.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The largest power of two that keeps the decoded image at least width by height.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
		// For example, a 1000x800 image with a 200x200 target doubles to 2 (500x400) and then 4
		// (250x200), and stops before 8 (125x100), returning 4.
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= width
				&& options.outHeight / (inSampleSize * 2) >= height) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public Bitmap squareCropped(Context context, Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		// Centre crop to the shorter side; for example, 300x200 gives side 200 with an x offset of
		// 50 and a y offset of 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, width, height, true);
	}

	public Bitmap createScaledBitmap(Context context, Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		// Unlike squareCropped, this stretches without cropping, so the aspect ratio can change.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The placeholder cover: a BlankImageCanvas of side height in the current themes.
	 */
	public Bitmap createBitmapFromView(Context context, int width, int height) {
		MyApp app = (MyApp) context.getApplicationContext();
		// The canvas is sized from height alone; width only sets the bitmap's width.
		BlankImageCanvas blank = new BlankImageCanvas(context, height,
				app.getPlayListTheme(), app.getMainTheme());

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blank.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Returns {dialog theme for the playlist theme, main theme colour, main theme code}.
	 */
	public int[] getColorCodeForTheme(Context context) {
		MyApp app = (MyApp) context.getApplicationContext();
		int mainTheme = app.getMainTheme();

		// The dialog is dark unless the playlist theme is 1.
		int dialogTheme = AlertDialog.THEME_HOLO_DARK;
		if (app.getPlayListTheme() == 1) {
			dialogTheme = AlertDialog.THEME_HOLO_LIGHT;
		}

		// Green is kept for any main theme other than 2 or 3, matching InteractiveArrayAdapter's
		// tint.
		int colour = context.getResources().getColor(R.color.actionbar_green);
		if (mainTheme == 2) {
			colour = context.getResources().getColor(R.color.actionbar_blue);
		} else if (mainTheme == 3) {
			colour = context.getResources().getColor(R.color.actionbar_pink);
		}

		return new int[] { dialogTheme, colour, mainTheme };
	}

	/**
	 * Must run after show(); dialogs without a title divider are left as they are.
	 */
	public void setTitleDivider(AlertDialog dialog, int colour, Context context) {
		// The platform's divider id is resolved by name at run time.
		int dividerId = context.getResources().getIdentifier(
				"android:id/titleDivider", null, null);
		View divider = dialog.findViewById(dividerId);
		if (divider != null) {
			divider.setBackgroundColor(colour);
		}
	}

	public void writeToFile(Context context, ArrayList<String> songNames) {
		try {
			// MODE_PRIVATE replaces any earlier queue, and each entry is written on its own line.
			OutputStreamWriter writer = new OutputStreamWriter(
					context.openFileOutput(QUEUE_FILE, Context.MODE_PRIVATE), "UTF-8");
			for (int i = 0; i < songNames.size(); i++) {
				writer.write(songNames.get(i) + "\n");
			}
			writer.close();
		} catch (IOException e) {
		}
	}

	/**
	 * A missing or unreadable file gives an empty list, since the exception is swallowed.
	 */
	public ArrayList<String> readFromFile(Context context) {
		ArrayList<String> songNames = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.openFileInput(QUEUE_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				songNames.add(line);
			}
			reader.close();
		} catch (IOException e) {
		}
		return songNames;
	}

	/**
	 * Adds "id&_&=#title&_&=#artist&_&=#duration", the entry QueuedSongList splits.
	 */
	public void appendToFile(Context context, int songId) {
		String[] song = returnSongDataWithAlbum(context, songId);
		// A song with no media row is skipped, so no partial entry is written.
		if (song == null) {
			return;
		}
		try {
			OutputStreamWriter writer = new OutputStreamWriter(
					context.openFileOutput(QUEUE_FILE, Context.MODE_APPEND), "UTF-8");
			writer.write(songId + "&_&=#" + song[0] + "&_&=#" + song[1] + "&_&=#"
					+ milliSecondsToTimer(song[4]) + "\n");
			writer.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Finds the playlist by name or creates it. Without append its members are replaced by
	 * songIds; with append songIds follow the existing members.
	 */
	public void writePlaylist(Context context, String name, ArrayList<String> songIds, boolean append) {
		ContentResolver resolver = context.getContentResolver();
		long playlistId = -1;

		// When several playlists share the name, the first row returned is used.
		Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Playlists._ID },
				MediaStore.Audio.Playlists.NAME + " = ?", new String[] { name },
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				playlistId = cursor.getLong(0);
			}
			cursor.close();
		}

		if (playlistId == -1) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.NAME, name);
			values.put(MediaStore.Audio.Playlists.DATE_ADDED,
					System.currentTimeMillis() / 1000);
			// DATE_ADDED is stored in seconds, not milliseconds.
			playlistId = ContentUris.parseId(resolver.insert(
					MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
		}

		Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri(
				"external", playlistId);
		if (!append) {
			// Without append, all current members are removed before the new ones are inserted.
			resolver.delete(membersUri, null, null);
		}

		int playOrder = 0;
		// Sorting descending puts the highest play order first, and new members continue after it.
		// For example, a highest order of 4 gives 5, 6 and so on; an empty playlist starts at 0.
		cursor = resolver.query(membersUri,
				new String[] { MediaStore.Audio.Playlists.Members.PLAY_ORDER },
				null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				playOrder = cursor.getInt(0) + 1;
			}
			cursor.close();
		}

		ContentValues[] members = new ContentValues[songIds.size()];
		for (int i = 0; i < songIds.size(); i++) {
			members[i] = new ContentValues();
			members[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID,
					Long.parseLong(songIds.get(i)));
			members[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder + i);
		}
		// All members go in one bulkInsert call.
		resolver.bulkInsert(membersUri, members);
	}

	public void deletePlaylist(Context context, String playlistId) {
		context.getContentResolver().delete(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Playlists._ID + " = ?", new String[] { playlistId });
	}

	public void renamePlaylist(Context context, String playlistId, String newName) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, newName);
		context.getContentResolver().update(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
				MediaStore.Audio.Playlists._ID + " = ?", new String[] { playlistId });
	}

	public void removeFromPlaylist(Context context, int audioId, int playlistId) {
		// Every member row with this audio id is removed from the playlist, including duplicates.
		context.getContentResolver().delete(
				MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
				MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
				new String[] { String.valueOf(audioId) });
	}

	public void songAddToPlaylist(Context context, int songId) {
		Intent intent = new Intent(context, AddToPlaylist.class);
		intent.putExtra(SELECTED_SONG_ID_TO_PLAYLIST, songId);
		context.startActivity(intent);
	}

	/**
	 * Shows the song's details and star rating; a changed rating is saved to the favourites table
	 * that the top rated list reads.
	 */
	public void songShowDetail(final Context context, final int songId) {
		final String[] song = returnSongDataWithAlbum(context, songId);
		if (song == null) {
			return;
		}
		// The formatted duration is kept so the rating row stores the same text as queue entries.
		final String duration = milliSecondsToTimer(song[4]);
		final SQLControls sqlControls = new SQLControls();

		View detailView = LayoutInflater.from(context).inflate(R.layout.song_detail, null);
		((TextView) detailView.findViewById(R.id.song_detail_title)).setText(song[0]);
		((TextView) detailView.findViewById(R.id.song_detail_artist)).setText(song[1]);
		((TextView) detailView.findViewById(R.id.song_detail_album)).setText(song[3]);
		((TextView) detailView.findViewById(R.id.song_detail_duration)).setText(duration);
		((TextView) detailView.findViewById(R.id.song_detail_path))
				.setText(returnSongLocationWithAlbumArtLoc(context, songId)[0]);
		((TextView) detailView.findViewById(R.id.song_detail_played)).setText(String
				.valueOf(sqlControls.numberOfStarts(context, 0, songId)));

		RatingBar rating = (RatingBar) detailView.findViewById(R.id.song_detail_rating);
		rating.setRating(sqlControls.numberOfStarts(context, 1, songId));
		// The listener is attached after setRating, so showing the stored rating does not write it
		// back.
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float stars, boolean fromUser) {
				sqlControls.updateLine(context, 1, new String[] {
						String.valueOf(songId), song[0], song[1], duration,
						String.valueOf((int) stars) });
			}
		});

		int[] colorCode = getColorCodeForTheme(context);
		AlertDialog dialog = new AlertDialog.Builder(context, colorCode[0])
				.setTitle(R.string.song_detail_head)
				.setView(detailView)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		dialog.show();
		// Called after show() because the divider view exists only once the dialog is shown.
		setTitleDivider(dialog, colorCode[1], context);
	}

	/**
	 * Deletes the file, then the media-library row and the play count and rating rows. Returns
	 * false, changing nothing, when the file stays.
	 */
	public boolean deleteTrack(Context context, int songId) {
		String path = returnSongLocationWithAlbumArtLoc(context, songId)[0];
		// A null path means there is no file, so the method goes straight to removing the rows.
		if (path != null) {
			File file = new File(path);
			file.delete();
			// Success is judged by whether the file still exists, not by delete's return value.
			if (file.exists()) {
				return false;
			}
		}
		context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media._ID + " = ?", new String[] { String.valueOf(songId) });
		SQLControls counts = new SQLControls();
		// The returned value is the result of deleting the play count and rating rows.
		boolean deleted = counts.deleteLine(context, songId);
		counts.closeDBConnection();
		return deleted;
	}

	/**
	 * Draws the song's ShareImageCanvas into a PNG in the external cache folder and offers it with
	 * "title - artist" through a chooser.
	 */
	public void ShareSong(Context context, int songId, Activity activity) {
		String[] song = returnSongDataWithAlbum(context, songId);
		if (song == null) {
			return;
		}
		// The share image is a fixed 1000-pixel square.
		int size = 1000;
		ShareImageCanvas shareImage = new ShareImageCanvas(context, size, songId, song[0], song[1]);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		shareImage.draw(new Canvas(bitmap));

		// The file is named per song, so sharing the same song again overwrites its earlier image.
		File file = new File(context.getExternalCacheDir(), "share_" + songId + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// If writing the PNG fails, nothing is shared.
			return;
		}

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		share.putExtra(Intent.EXTRA_TEXT, song[0] + " - " + song[1]);
		activity.startActivity(Intent.createChooser(share,
				context.getString(R.string.song_share_via)));
	}
}
