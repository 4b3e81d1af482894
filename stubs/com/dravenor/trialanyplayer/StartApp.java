/*
 * The app's start, run in its host Robolectric (mvn test -Dtest=StartApp): plays the phone's part
 * (a small music library, the player service), launches the activity the manifest marks
 * MAIN/LAUNCHER, presses play, prints the song now playing and writes the screen to
 * target/screenshots/start-app.png. Its name fits no surefire pattern, so it runs only when named.
 */
package com.dravenor.trialanyplayer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.player.anyplayertrial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHarness.installFakeMedia();
		int morning = AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", 185000);
		int river = AppHarness.addSong("River Road", "Ana Reed", "First Steps", 203000);
		AppHarness.addSong("Night Train", "The Lanterns", "City Lights", 241000);
		AppHarness.addSong("Paper Moon", "The Lanterns", "City Lights", 176000);
		AppHarness.addGenre("Folk", morning, river);
		AnyplayerMainService service = AppHarness.wireService().get();

		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		AppHarness.idle();
		activity.findViewById(R.id.main_play_pause).performClick();
		AppHarness.idle();

		System.out.println("StartApp: now playing \"" + service.returnSongData(service.getCurrentSongID())[1]
				+ "\", " + (service.isPlaying() ? "playing" : "paused"));
		File png = AppHarness.screenshot(activity.getWindow().getDecorView(), "start-app");
		System.out.println("StartApp: screen written to " + png);
		assertTrue(service.isPlaying());
		assertTrue(png.length() > 0);
	}
}
