/*
 * Tests of the trial edition's gates driven through MainActivity's play/pause button and launch.
 * Each launch builds MainActivity from the package's launch intent and idles; each click also
 * idles, so dialogs and started activities can be read straight after. The "launch_count_expire"
 * preference is set before a click to pick which dialog appears, and "launch_count" with
 * "date_firstlaunch" drive the rating prompt. tearDown resets static fields of MainActivity and
 * AnyplayerMainService, which would otherwise carry one test's state into the next.
 */
package com.dravenor.trialanyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.player.anyplayertrial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The trial edition's gate on the now-playing screen once the trial is over (the app counts as
 * installed in 1970), the store page of the full edition, and the rating prompt run at launch.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {
	MyApp app;
	SharedPreferences prefs;
	AnyplayerMainService service;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		// The cast holds because the test application is the app's own MyApp class.
		app = (MyApp) RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("com.anyplayertrial.savePreff", 0);
		AppHarness.installFakeMedia();
		AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", 185000);
		AppHarness.addSong("Night Train", "The Lanterns", "City Lights", 241000);
		// Two songs give the service something to play when the gate lets play through.
		service = AppHarness.wireService().get();
	}

	@After
	public void tearDown() {
		// Static fields outlive a test within one run, so each is put back to its starting value.
		MainActivity.isPurchased = false;
		AnyplayerMainService.sInstance = null;
		AnyplayerMainService.previousSessionIDForEQ = -1;
	}

	@Test
	public void expireDialogAtCount16AndLaterPlays() {
		launch();
		// A first launch leaves the expire counter at 1.
		assertEquals(1, prefs.getLong("launch_count_expire", 0));
		prefs.edit().putLong("launch_count_expire", 15).commit();
		// The click raises 15 to 16 and, at that count, shows the expire dialog instead of
		// playing.
		click(activity, R.id.main_play_pause);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_expire_head), shadowOf(dialog).getTitle().toString());
		assertEquals(16, prefs.getLong("launch_count_expire", 0));
		assertFalse(service.isPlaying());

		// The positive button lets this play go ahead.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(service.isPlaying());
	}

	@Test
	public void buyProOpensTheFullEditionsStorePage() {
		launch();
		// At count 40 the gate dialog's negative button leads to the purchase screen.
		prefs.edit().putLong("launch_count_expire", 40).commit();
		click(activity, R.id.main_play_pause);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(service.isPlaying());
		Intent purchase = shadowOf(activity).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());

		Activity screen = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
		click(screen, R.id.purchase_store);
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page named is the full edition's, while the rating page opens the trial's own
		// id.
		assertEquals("market://details?id=com.player.anyplayer", store.getDataString());
		assertFalse(MainActivity.isPurchased);
	}

	@Test
	public void adsDialogAtCount25AndYesPlays() {
		launch();
		// The click raises 24 to 25, which shows the ads dialog; only the positive button then
		// plays.
		prefs.edit().putLong("launch_count_expire", 24).commit();
		click(activity, R.id.main_play_pause);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.unl_ads_head), shadowOf(dialog).getTitle().toString());
		assertFalse(service.isPlaying());

		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(service.isPlaying());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void purchasedOrWithinTheTrialPlayPausesWithoutTheGate() {
		// A purchased app is never gated, so the click plays with no dialog.
		MainActivity.isPurchased = true;
		launch();
		prefs.edit().putLong("launch_count_expire", 15).commit();
		click(activity, R.id.main_play_pause);
		assertTrue(service.isPlaying());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		MainActivity.isPurchased = false;
		// An install time of now puts the app within the trial.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
				System.currentTimeMillis();
		click(activity, R.id.main_play_pause);
		// This second click pauses what the first one started, again with no dialog.
		assertFalse(service.isPlaying());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Within the trial the counter stays at 15.
		assertEquals(15, prefs.getLong("launch_count_expire", 0));
	}

	@Test
	public void rateDialogOnThe20thLaunchAfterThreeDaysOpensTheRatingPage() {
		// Count 19 makes this the 20th launch; a first-launch date of 1 ms after the epoch is far
		// more than three days ago.
		prefs.edit().putLong("launch_count", 19).putLong("date_firstlaunch", 1).commit();
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title is the first rating line, a space and the app name.
		assertEquals(app.getString(R.string.Rate_line1) + " " + app.getString(R.string.app_name),
				shadowOf(dialog).getTitle().toString());

		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.player.anyplayertrial", rate.getDataString());
	}

	@Test
	public void rateDialogWaitsThreeDaysAndStopsAfterNoThanks() {
		// With no first-launch date, the launch stores the current time and counts 20, but shows
		// no dialog because three days have not passed.
		prefs.edit().putLong("launch_count", 19).commit();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(20, prefs.getLong("launch_count", 0));
		assertTrue(prefs.getLong("date_firstlaunch", 0) > 0);

		// The 40th launch with an old date shows the prompt again; "No thanks" sets
		// "dontshowagain".
		prefs.edit().putLong("launch_count", 39).putLong("date_firstlaunch", 1).commit();
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(prefs.getBoolean("dontshowagain", false));

		prefs.edit().putLong("launch_count", 59).commit();
		launch();
		// With "dontshowagain" set no new dialog is built, and the launch count stays at 59.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(59, prefs.getLong("launch_count", 0));
	}

	private void launch() {
		// The package's launch intent is used so MainActivity starts as it would from the
		// launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		AppHarness.idle();
	}

	private void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		AppHarness.idle();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		AppHarness.idle();
	}
}
