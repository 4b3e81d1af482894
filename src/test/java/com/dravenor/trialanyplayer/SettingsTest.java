/*
 * Opens settings the way the now-playing screen does, by clicking its button and building
 * SettingsActivity from the intent MainActivity started for result. One test changes every choice,
 * restarts, and checks the result code, the stored preferences, what MyApp loads from them, and
 * that MainActivity comes back recreated with the new theme. The other leaves with Back and
 * cancels, then checks that nothing stored changed.
 */
package com.dravenor.trialanyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.Spinner;

import com.player.anyplayertrial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Settings opened from the now-playing screen of a fresh install (blue, dark lists, square
 * cover, album grid), its walkthrough already seen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	MyApp app;
	SharedPreferences prefs;
	AnyplayerMainService service;
	ActivityController<MainActivity> mainController;
	/**
	 * The intent and request code MainActivity started settings with; used both to build settings
	 * and to hand the result back.
	 */
	IntentForResult opened;
	SettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		// A spinner reports a selection once, after layout, as on a phone.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		app = (MyApp) RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("com.anyplayertrial.savePreff", 0);
		prefs.edit().putBoolean("com.anyplayer.instructionSettingPage", true).commit();
		AppHarness.installFakeMedia();
		AppHarness.addSong("Morning Light", "Ana Reed", "First Steps", 185000);
		service = AppHarness.wireService().get();
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		AppHarness.idle();
		mainController.get().findViewById(R.id.main_settings).performClick();
		// Null, and a failure on the next line, if the settings click does not start an activity
		// for result.
		opened = shadowOf(mainController.get()).getNextStartedActivityForResult();
		settings = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
		AppHarness.idle();
	}

	@After
	public void tearDown() {
		// Cleared so the real-spinner setting does not carry over to other tests in the same run.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		AnyplayerMainService.sInstance = null;
		AnyplayerMainService.previousSessionIDForEQ = -1;
	}

	private void select(int spinnerId, int position) {
		((Spinner) settings.findViewById(spinnerId)).setSelection(position);
		// Idling after setSelection lets the spinner's selection callback run before the next
		// step.
		AppHarness.idle();
	}

	@Test
	public void choicesSavedAndRestartRecreatesMainWithNewTheme() {
		assertEquals(SettingsActivity.class.getName(), opened.intent.getComponent().getClassName());
		select(R.id.playlist_theme_select_spinner, 1);
		settings.findViewById(R.id.selectThemePink).performClick();
		// Position 1 of the cover and album spinners is expected to be stored as 2.
		select(R.id.coverview_select_spinner, 1);
		select(R.id.albumview_select_spinner, 1);
		settings.findViewById(R.id.restartPlayerButton).performClick();

		assertTrue(settings.isFinishing());
		// The result code 400 is also what is handed back to MainActivity below.
		assertEquals(400, shadowOf(settings).getResultCode());
		assertEquals(0, prefs.getInt("com.anyplayer.languageCodePaidIndex", -1));
		assertEquals(31, prefs.getInt("com.anyplayer.playerMainThemeCode", -1));
		assertEquals(2, prefs.getInt("com.anyplayer.playerMainCoverView", -1));
		assertEquals(2, prefs.getInt("com.anyplayer.albumViewSelectionCode", -1));
		// what the next start reads back
		app.setThemeCodeMain(20);
		// setThemeCodeMain(20) just put back the value stored before any change, so the getters
		// below reflect what this call loads from preferences.
		service.getAndSetPlayListTheme();
		assertEquals(3, app.getMainTheme());
		assertEquals(1, app.getPlayListTheme());
		assertEquals(2, app.getCoverViewSelection());
		assertEquals(2, app.getAlbumViewSelection());

		MainActivity before = mainController.get();
		// The result is delivered as the system would deliver it; the controller then holds a new
		// MainActivity, whose separator is pink and whose window background is light (luminance
		// above 0.5).
		shadowOf(before).receiveResult(opened.intent, 400, shadowOf(settings).getResultIntent());
		AppHarness.idle();
		Activity after = mainController.get();
		assertNotSame(before, after);
		assertEquals(app.getResources().getColor(R.color.actionbar_pink),
				((ColorDrawable) after.findViewById(R.id.main_separator).getBackground()).getColor());
		TypedValue background = new TypedValue();
		after.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		assertTrue(Color.luminance(background.data) > 0.5f);
	}

	@Test
	public void backThenCancelRestoresTheOldChoices() {
		// Back brings up a dialog; its negative button is expected to close settings and keep
		// theme code 20 and album choice 1, both in preferences and in MyApp.
		settings.findViewById(R.id.selectThemePink).performClick();
		select(R.id.albumview_select_spinner, 1);
		settings.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.idle();

		assertTrue(settings.isFinishing());
		assertEquals(20, prefs.getInt("com.anyplayer.playerMainThemeCode", -1));
		assertEquals(2, app.getMainTheme());
		assertEquals(1, prefs.getInt("com.anyplayer.albumViewSelectionCode", -1));
		assertEquals(1, app.getAlbumViewSelection());
	}
}
