/*
 * Stands for the phone around the app, for the tests and StartApp: it installs the media library
 * and the cutter, adds songs (a real file each, known to the media library and to the audio
 * stand-in ShadowMediaPlayer), makes the player service and hands its binder to Robolectric, idles
 * the main looper and writes screens to PNG files.
 */
package com.dravenor.trialanyplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.dravenor.mp3Cutting.AnyPlayerCutterActivity;
import com.dravenor.trialanyplayerCus.MediaPlayerCentral;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AppHarness {

	public static void installFakeMedia() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		// The app's AsyncTasks (covers, notification, widgets) finish before the test reads the screen.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName(app, AnyPlayerCutterActivity.class));
	}

	/** Creates the song's file (cache/Music/album/title.mp3) and its library row; returns its id. */
	public static int addSong(String title, String artist, String album, int duration) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getCacheDir(), "Music/" + album + "/" + title + ".mp3");
		file.getParentFile().mkdirs();
		file.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
				new ShadowMediaPlayer.MediaInfo(duration, 0));
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file.getPath());
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.DURATION, duration);
		return (int) ContentUris.parseId(app.getContentResolver().insert(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
	}

	/** Gives the song an album-art file, a red picture of the given size; returns the file. */
	public static File giveCover(int songId, int width, int height) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		File art = new File(app.getCacheDir(), "art" + songId + ".png");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(art)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Albums.ALBUM_ART, art.getPath());
		app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
				MediaStore.Audio.Media._ID + "=?", new String[] { String.valueOf(songId) });
		return art;
	}

	/** Adds a genre holding the given songs; returns its id. */
	public static int addGenre(String name, int... songIds) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Genres.NAME, name);
		int genreId = (int) ContentUris.parseId(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values));
		for (int songId : songIds) {
			values = new ContentValues();
			values.put(MediaStore.Audio.Genres.Members.AUDIO_ID, songId);
			resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), values);
		}
		return genreId;
	}

	/**
	 * Robolectric creates no service by itself: this creates AnyplayerMainService (add the songs
	 * first, its onCreate reads the library) and answers the screens' bindService with its binder.
	 */
	public static ServiceController<AnyplayerMainService> wireService() {
		// On a phone every run starts in a new process; Robolectric keeps the app's static fields
		// from the test before, so the shared player and the no-media flag start afresh here.
		new MediaPlayerCentral().releaseMediaPlayer();
		AnyplayerMainService.FLAG_NO_MEDIA = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, AnyplayerMainService.class);
		ServiceController<AnyplayerMainService> controller =
				Robolectric.buildService(AnyplayerMainService.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, AnyplayerMainService.class), controller.get().onBind(intent));
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the view into target/screenshots/name.png (needs @GraphicsMode(NATIVE)). */
	public static File screenshot(View view, String name) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsoluteFile();
	}
}
