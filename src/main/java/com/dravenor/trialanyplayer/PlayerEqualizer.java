/*
 * Builds an Android screen for shaping playback audio: one vertical slider per equalizer band, a
 * preset spinner whose last entry is "Manual", rotary knobs for bass boost strength and music
 * volume, and on/off toggles for bass and equalizer. onCreate applies the theme, gets the player,
 * Equalizer and BassBoost from MediaPlayerCentral, builds the sliders, restores saved state from
 * SharedPreferences and wires listeners; onPause writes the state back. Slider callbacks and the
 * spinner callback share the flags updateEQOnRequest and dontUpdateEqOtherBars, so a user drag
 * switches the spinner to Manual without moving other bars, while code-driven bar moves do not. A
 * first-run showcase walks through three screen areas.
 */
package com.dravenor.trialanyplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravenor.trialanyplayerCus.MediaPlayerCentral;
import com.dravenor.trialanyplayerCus.PlayerExpireMsg;
import com.dravenor.trialanyplayerwidgets.RotaryKnobView;
import com.dravenor.trialanyplayerwidgets.VerticalSeekBar;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.player.anyplayertrial.R;

import java.util.ArrayList;
import java.util.List;

public class PlayerEqualizer extends Activity implements OnItemSelectedListener {

	private LinearLayout mLinearLayout;
	private LinearLayout knobBackGroundLayout;
	private Equalizer equalizer;

	VerticalSeekBar[] EQbar;
	/**
	 * Despite its name, this preferences file holds both the bass state and the equalizer state
	 * (status, preset index, manual band positions).
	 */
	private final static String SAVED_BASS = "com.anyplayer.saveBass";
	static final String STATE_BASS_LEVEL = "com.anyplayer.bass_level";
	static final String STATE_BASS_STATUS = "com.anyplayer.bass_switch_status";
	static final String STATE_EQULISER_ID = "com.anyplayer.equaliserID";
	static final String STATE_EQULISER_STATUS = "com.anyplayer.equaliser_switch_status";
	/**
	 * The value is slider progress values joined by ":", one per band in band order, so each is in
	 * 0..maxEQValue rather than in millibels.
	 */
	static final String STATE_MAN_EQ = "com.anyplayer.equaliser_man_settings";
	private Spinner eq_spinner1;
	BassBoost bassboo;
	RotaryKnobView bassKnob;
	RotaryKnobView volKnob;
	private ImageButton bassActivate;
	private ImageButton equ_switch;

	private MediaPlayer mediaPlayer;
	private AudioManager audio;

	/**
	 * A separate preferences file; in this class it is used only for the flag that the showcase
	 * has been completed.
	 */
	final private String PREFERENCE_NAME = "com.anyplayertrial.savePreff";
	final String LANGUAGE_CODE_INDEX = "com.anyplayer.languageCodePaidIndex";
	private int playerMainThemeCode;
	private int themeCode;
	RelativeLayout bassKnobBack;
	RelativeLayout volKnobBack;

	/**
	 * Slider midpoint and span in the equalizer's level units; for a range of -1500..1500,
	 * maxEQValue is 3000 and avgEQValue is 1500, so progress 1500 means a band level of 0.
	 */
	double avgEQValue = 0;
	double maxEQValue = 0;

	/**
	 * Holds slider progress values, not band levels, and has one entry per band; it starts at
	 * avgEQValue and is then overwritten from preferences and whenever the user leaves Manual.
	 */
	short[] eqDataManList; // manual band levels, set up when the EQ page starts
	/**
	 * Set to true just before code moves a bar, so that bar's change callback knows not to switch
	 * the spinner to Manual; the callback clears it again.
	 */
	boolean updateEQOnRequest = false;

	// showcase view
	private ShowcaseView showcaseView;
	final String INSTRUCTION_EQUALIZER_PAGE = "com.anyplayer.instructionEqualizerPage";
	private int counter;

	/**
	 * Stays 0 until setVolumeRottayAction reads the stream maximum; every volume-to-angle
	 * conversion divides by it.
	 */
	int maxVolume;

	public PlayerEqualizer() {
		maxVolume = 0;
		counter = 0;
	}

	// flags
	int eqStat = 0;
	/**
	 * Spinner index: 0 up to presets-1 select a preset, and an index equal to the preset count
	 * selects Manual.
	 */
	int eqPreset = 0;
	/**
	 * Starts at -1 so the first selection never looks like a move away from Manual.
	 */
	int presetPreviousValue = -1;
	int sdk = Build.VERSION.SDK_INT;
	/**
	 * True only if playback was running when the screen was created; onPause saves nothing
	 * otherwise.
	 */
	boolean mediaPalyerStarted = false;
	boolean eqSwitch = false;
	/**
	 * Set by a user drag just before the spinner is moved to Manual, so updateEqualiser leaves the
	 * other bars where they are; updateEqualiser and onItemSelected clear it.
	 */
	boolean dontUpdateEqOtherBars = false;

	List<String> presetList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is chosen before setContentView because it has to be in place when the layout
		// inflates. Main theme codes 1, 2 and 3 map to green, blue and pink, and playlist theme 0
		// picks the dark variant; any other main code keeps the default theme.
		super.onCreate(savedInstanceState);

		// layout selection ************************
		playerMainThemeCode = ((MyApp) this.getApplication()).getMainTheme();
		themeCode = ((MyApp) this.getApplication()).getPlayListTheme(); // 0 - dark
		if (playerMainThemeCode == 1) {
			if (themeCode == 0) {
				this.setTheme(R.style.EQPageTheme_green_dark);
			} else {

				this.setTheme(R.style.EQPageTheme_green);
			}
		} else if (playerMainThemeCode == 2) {
			if (themeCode == 0) {
				this.setTheme(R.style.EQPageTheme_blue_dark);
			} else {

				this.setTheme(R.style.EQPageTheme_blue);
			}
		} else if (playerMainThemeCode == 3) {
			if (themeCode == 0) {
				this.setTheme(R.style.EQPageTheme_pink_dark);
			} else {

				this.setTheme(R.style.EQPageTheme_pink);
			}
		}
		setContentView(R.layout.activity_equalizer);
		// The hardware volume keys then act on the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		MediaPlayerCentral mpc = new MediaPlayerCentral();
		mediaPlayer = mpc.getMediaPlayer(this);

		mLinearLayout = (LinearLayout) findViewById(R.id.equliLinearLayout1);
		knobBackGroundLayout = (LinearLayout) findViewById(R.id.eq_back_layout_knobs);

		// act buttons
		bassActivate = (ImageButton) findViewById(R.id.button_bass_on);
		bassKnob = (RotaryKnobView) findViewById(R.id.rottaryBass);
		volKnob = (RotaryKnobView) findViewById(R.id.rottaryVol);

		equ_switch = (ImageButton) findViewById(R.id.eq_switch1);
		eq_spinner1 = (Spinner) findViewById(R.id.eq_spinner1);

		bassKnobBack = (RelativeLayout) findViewById(R.id.eq_back_bass_knob);
		volKnobBack = (RelativeLayout) findViewById(R.id.eq_back_vol_knob);

		// theme settings
		setPlayerTheme();

		// equaliser part
		equalizer = mpc.getEqualiser(this);
		// If no equalizer is available, only a toast appears: no bars are built, audio stays null,
		// and neither knob gets a listener.
		if (equalizer == null) {
			Toast.makeText(this.getApplicationContext(),
					R.string.effect_not_load, Toast.LENGTH_SHORT).show();
		} else {

			// This must run first, because it creates EQbar and eqDataManList, which enableEqBars,
			// setEQFromMemory and the spinner code all index.
			setupEqualizerFxAndUI(); // set status of eq
			// audio is assigned only when the equalizer loaded. The volume knob and the volume
			// keys both use it; dispatchKeyEvent leaves the keys to the activity while it is null.
			audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Without playback, the controls are greyed and bassboo stays null, so the bass toggle
			// will only show the no-song toast. The volume knob is still wired below.
			if (mediaPlayer.isPlaying() == false) {
				Toast.makeText(this.getApplicationContext(),
						R.string.no_song_play, Toast.LENGTH_SHORT).show();

				// set bar gray
				bassKnob.setEnabled(false);
				eq_spinner1.setEnabled(false);
				enableEqBars(false);

			} else { // if mediaplayer is playing
				mediaPalyerStarted = true;
				// The bass effect is fetched only while music is playing.
				bassboo = mpc.getBassBoost(this);
				if (bassboo == null) {
					Toast.makeText(this.getApplicationContext(),
							R.string.effect_not_load, Toast.LENGTH_SHORT).show();
				} else {

					// The toggle image is made to match the effect's current state before any
					// saved state is applied.
					if (bassboo.getEnabled()) {
						changeImages(2);
					}
					setBassRottayAction();

					/**
					 * set equaliser status from memory *************
					 */
					setEQFromMemory();
					setEnableEqualiser();
				}
			}
			// The spinner is filled after the saved preset index is known; its
			// setSelection(eqPreset) call leads to onItemSelected, which applies the preset or the
			// manual bar positions.
			addItemsOnEq_spinner1();

			// volume control code ******************************
			setVolumeRottayAction();

			// check expire
			if (((MainActivity.isPurchased) == false)
					&& ((MyApp) this.getApplication()).chkExpiry()) {
				PlayerExpireMsg pem = new PlayerExpireMsg();
				pem.showExpireMessage(1, this);
			}

		}

		// set switch Actions
		setBassSwitchAction();
		setEqSwitchAction();
		instruction();
	}

	/**
	 * Bass on off *********
	 */
	private void setBassSwitchAction() {
		// Each click flips bass boost on or off and swaps the toggle image to match; without
		// playback or a bass effect it only shows a toast.
		bassActivate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// change status of switch
				if ((mediaPlayer.isPlaying() == true) && (bassboo != null)) {
					if (bassboo.getEnabled()) {
						bassboo.setEnabled(false);

						changeImages(1);
					} else {
						bassboo.setEnabled(true);

						changeImages(2);
					}

				} else {
					Toast.makeText(PlayerEqualizer.this.getApplicationContext(),
							R.string.no_song_play, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * eq on off *********
	 */
	private void setEqSwitchAction() {
		// The eqSwitch flag, the effect's enabled state, the greyed state of the bars and the
		// toggle image change together, so they stay in step.
		equ_switch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// change status of switch
				if ((mediaPlayer.isPlaying() == true) && (equalizer != null)) {

					if (eqSwitch) {
						enableEqBars(false);
						equalizer.setEnabled(false);
						eqSwitch = false;
						changeImages(3);
					} else {

						enableEqBars(true);
						equalizer.setEnabled(true);
						eqSwitch = true;
						changeImages(4);

					}

				} else {
					Toast.makeText(PlayerEqualizer.this.getApplicationContext(),
							R.string.no_song_play, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * volume rottay action *********
	 *****/
	private void setVolumeRottayAction() {
		// Maps the volume onto a 300-degree knob. For example, with a maximum of 15 and a current
		// volume of 6, the knob starts at 300*6/15 = 120 degrees, and one step is 300/15 = 20
		// degrees.
		int currentVol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// the knob uses 300 degrees as its full range
		int initRotorAngle = 300 * currentVol / maxVolume;
		volKnob.setRotorPosAngle(initRotorAngle);
		int degreesPerStep = 300 / maxVolume; // difference between two
													// steps
		volKnob.setKnobListener(new RotaryKnobView.RotaryKnobListener() {
			// These latches make the max/min toast appear once each time a limit is reached;
			// turning the other way re-arms the opposite latch.
			boolean rotateRightBoo = true;
			boolean rotateLeftBoo = true;

			public void onKnobChanged(int angle, int rotDirection) {
				// The volume changes by one system step only when the angle lands on a step
				// multiple, e.g. 20, 40, 60 with 20-degree steps, not on every angle report.
				if ((angle % degreesPerStep) == 0) {
					int vol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
					/**
					 * set volume
					 * *****************************************************
					 */

					if (rotDirection > 0) { // right rotate - increase volume
						if (vol < maxVolume) {
							// reset the opposite limit flag
							rotateLeftBoo = true;
							audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
									AudioManager.ADJUST_RAISE,
									AudioManager.FLAG_SHOW_UI);

						} else {
							if (vol == maxVolume) {
								// show the message only once
								if (rotateRightBoo == true) {
									Toast.makeText(
											PlayerEqualizer.this
													.getApplicationContext(),
											R.string.max_vol,
											Toast.LENGTH_SHORT).show();

								}
								rotateRightBoo = false;
							}
						}
					} else { // left rotate - decrease volume

						if (vol > 0) {
							// reset the opposite limit flag
							rotateRightBoo = true;
							audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
									AudioManager.ADJUST_LOWER,
									AudioManager.FLAG_SHOW_UI);
						} else {
							if (vol == 0) {
								// show the message only once
								if (rotateLeftBoo == true) {
									Toast.makeText(
											PlayerEqualizer.this
													.getApplicationContext(),
											R.string.min_vol,
											Toast.LENGTH_SHORT).show();
								}

								rotateLeftBoo = false;
							}
						}
					}
					// The knob is snapped back to the angle for the volume level, so rotation
					// cannot drift away from the real volume.
					volKnob.setRotorPosAngle(300 * vol / maxVolume);
				}
			}
		});
	}

	/**
	 * bass rottay action *********
	 */
	private void setBassRottayAction() {
		// bass strength range 0-1000 mapped to the knob's 300 degrees
		int initRotorAngle = bassboo.getRoundedStrength() * 3 / 10;

		bassKnob.setRotorPosAngle(initRotorAngle);
		// Each 15-degree step changes strength by 50, so the 20 steps in 300 degrees cover the
		// full 0..1000.
		int degreesPerStep = 15; // difference between two steps

		bassKnob.setKnobListener(new RotaryKnobView.RotaryKnobListener() {
			int rotateRight = 0;
			int rotateLeft = 0;
			boolean rotateRightBoo = true;
			boolean rotateLeftBoo = true;

			public void onKnobChanged(int angle, int rotDirection) {
				// Turning the knob switches bass boost on if it was off, so the turn takes effect
				// at once.
				if (bassboo.getEnabled() == false) {
					bassboo.setEnabled(true);
					changeImages(2);
				}
				if ((angle % degreesPerStep) == 0) {

					/**
					 * set bass
					 * *****************************************************
					 */

					short bassStrength = bassboo.getRoundedStrength();
					if (rotDirection > 0) { // right rotate - increase bass
						if (bassStrength < 1000) {
							// round factor
							bassStrength = (bassStrength > 950) ? 950 : bassStrength;
							// reset the opposite limit flag
							rotateLeftBoo = true;
							bassboo.setStrength((short) (bassStrength + 50));

						} else {
							if (bassStrength == 1000) {
								// show the message only once
								if (rotateRightBoo == true) {
									Toast.makeText(
											PlayerEqualizer.this
													.getApplicationContext(),
											R.string.max_bass,
											Toast.LENGTH_SHORT).show();

								}
								rotateRightBoo = false;
							}
						}
					} else { // left rotate - decrease bass

						if (bassStrength > 0) {
							// round factor
							bassStrength = (bassStrength < 50) ? 50 : bassStrength;
							// reset the opposite limit flag
							rotateRightBoo = true;
							bassboo.setStrength((short) (bassStrength - 50));
						} else {
							if (bassStrength == 0) {
								// show the message only once
								if (rotateLeftBoo == true) {
									Toast.makeText(
											PlayerEqualizer.this
													.getApplicationContext(),
											R.string.min_bass,
											Toast.LENGTH_SHORT).show();
								}

								rotateLeftBoo = false;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * set equaliser bars from memory *********
	 */
	private void setEQFromMemory() {
		// set eq settings from memory
		// 0 means - equalizer not activated from player.
		SharedPreferences preferences = this.getSharedPreferences(SAVED_BASS,
				MODE_PRIVATE);
		// Status 1 turns the equalizer on here; 0 leaves the effect as it is.
		eqStat = preferences.getInt(STATE_EQULISER_STATUS, 0);
		if (eqStat == 1) {
			equalizer.setEnabled(true);
		}
		eqPreset = preferences.getInt(STATE_EQULISER_ID, 0);

		String eqManSaveString = preferences.getString(
				STATE_MAN_EQ, null);
		if (eqManSaveString != null) {
			// Entries fill eqDataManList in order, so the saved string may hold at most as many
			// values as there are bands.
			String[] eqdata = eqManSaveString.split(":");
			for (int k = 0; k < eqdata.length; k++) {
				eqDataManList[k] = Short.parseShort(eqdata[k]);
			}
		}

		// A negative index, or one above the preset count, falls back to preset 0; an index equal
		// to the count is kept, since it means Manual.
		if ((eqPreset > equalizer.getNumberOfPresets())
				|| (eqPreset <= -1)) {
			eqPreset = 0;
		}

		// set bass setting from memory - applicable for all music files
		// 0 means - bassboo not activated by player.
		int bassStat = preferences.getInt(STATE_BASS_STATUS, 0);

		// The saved strength is applied only when bass was saved as on.
		if (bassStat == 1) {
			int basslevel = preferences.getInt(STATE_BASS_LEVEL, 0);

			bassboo.setEnabled(true);

			changeImages(2);

			bassboo.setStrength((short) basslevel);
		}

	}

	/**
	 * eq on off in program *********
	 */
	private void setEnableEqualiser() {
		// The bars, the switch flag and the toggle image are aligned with the effect's current
		// enabled state; when it is on, the selected preset, if any, is applied.
		if (equalizer.getEnabled()) {
			enableEqBars(true);
			setEQBasedOnIndex();
			eqSwitch = true;
			changeImages(4);
			equalizer.setEnabled(true);
		} else {
			enableEqBars(false);
			eqSwitch = false;
			changeImages(3);
			equalizer.setEnabled(false);
		}
	}

	/**
	 * disable or enable eq bars *********
	 * 
	 * @param stat
	 */
	private void enableEqBars(boolean stat) {
		// The preset spinner is greyed together with the bars. EQbar must already be built, with
		// one slider per band.
		eq_spinner1.setEnabled(stat);

		for (short k = 0; k < equalizer.getNumberOfBands(); k++) {
			EQbar[k].setEnabled(stat);
		}
	}

	private void setupEqualizerFxAndUI() {
		short numberOfFreqBands = equalizer.getNumberOfBands();

		EQbar = new VerticalSeekBar[numberOfFreqBands];
		// The first value of getBandLevelRange is the minimum band level and the second is the
		// maximum, both in millibels.
		final short minEQLevel = equalizer.getBandLevelRange()[0];
		final short maxLevel = equalizer.getBandLevelRange()[1];

		// set average value of bars
		if ((minEQLevel < 0) && (maxLevel > 0)) {
			int totLevel = maxLevel - minEQLevel;
			avgEQValue = totLevel / 2;
			maxEQValue = totLevel;
		} else { // fallback when the range does not span zero
			avgEQValue = (maxLevel + minEQLevel) / 2;
			maxEQValue = (maxLevel - minEQLevel);
		}

		eqDataManList = new short[equalizer.getNumberOfBands()];

		for (int a = 0; a < eqDataManList.length; a++) {
			eqDataManList[a] = (short) avgEQValue;
		}

		// The weighted empty layouts added before the first column and after each band column
		// spread the bar columns evenly across the row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, // width
				LinearLayout.LayoutParams.MATCH_PARENT // height
		);
		layoutParams.weight = 1f;

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(layoutParams);

		mLinearLayout.addView(linearLayout);

		for (short i = 0; i < numberOfFreqBands; i++) {

			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, // width
					LinearLayout.LayoutParams.MATCH_PARENT // height
			);
			EQbar[i] = new VerticalSeekBar(this);
			EQbar[i].setLayoutParams(layoutParams);
			EQbar[i].setMax(0); // reset before setting the real max
			EQbar[i].setMax((int) maxEQValue); // set max bar
			
			// set bar colour
			EQbar[i].setBackgroundAndThumb(playerMainThemeCode,sdk);

			// set bar listener from 0
			final int band = i;
			EQbar[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Progress is turned into a band level by adding the minimum; for example,
					// progress 1500 with a minimum of -1500 sets a level of 0.
					equalizer.setBandLevel((short) band, (short) (progress
							+ minEQLevel));
					// A move by the user switches the spinner to Manual; a move made by code only
					// clears the flag.
					if (updateEQOnRequest == false) {

						// just set manual
						dontUpdateEqOtherBars = true;
						eq_spinner1.setSelection(equalizer.getNumberOfPresets());

					} else {
						// set- updateEQOnRequest again to false
						updateEQOnRequest = false;
					}

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			// add text layer to get freq text
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, // width
					LinearLayout.LayoutParams.WRAP_CONTENT // height
			);		
			final TextView v = new TextView(this);
			v.setLayoutParams(layoutParams);
			// Each column shows a frequency label above its bar.
			v.setText(frequencyText(equalizer.getCenterFreq(i)));
			v.setGravity(Gravity.NO_GRAVITY);

			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, // width
					LinearLayout.LayoutParams.MATCH_PARENT // height
			);
			LinearLayout eachBarLayout = new LinearLayout(this);
			eachBarLayout.setOrientation(LinearLayout.VERTICAL);
			eachBarLayout.setLayoutParams(layoutParams);

			eachBarLayout.addView(v);
			eachBarLayout.addView(EQbar[i]);
			mLinearLayout.addView(eachBarLayout);

			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, // width
					LinearLayout.LayoutParams.MATCH_PARENT // height
			);
			layoutParams.weight = 1f;
			LinearLayout linearLayout1 = new LinearLayout(this);
			linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout1.setLayoutParams(layoutParams);
			mLinearLayout.addView(linearLayout1);
		}
	}

	/**
	 * Converts the equalizer's centre frequency, given in milliHertz, into a label. For example,
	 * 14000000 becomes 140/10f, shown as "14.0K", and 230000 becomes "230" (Hz).
	 */
	private String frequencyText(int centerFreq) {
		if ((centerFreq / 1000000) >= 1) {
			centerFreq = Math.round(centerFreq / 100000);
			return centerFreq / 10f + "K";
		} else
			return centerFreq / 1000 + "";
	}

	/**
	 * When the index equals the preset count, Manual is selected and the saved manual positions
	 * are restored to the bars. When it is a preset index, the preset is applied and the bars are
	 * moved to show its levels.
	 */
	private void updateEqualiser(short i) {
		if (equalizer.getNumberOfPresets() == i) {
			// manual set
			if (dontUpdateEqOtherBars == false) {

				// The saved list is used only when its length matches the band count; otherwise
				// every bar goes to the midpoint.
				if (eqDataManList.length == equalizer.getNumberOfBands()) {

					for (short k = 0; k < equalizer.getNumberOfBands(); k++) {
						if (EQbar[k] != null) {
							EQbar[k].setMax(0); // reset before setting the real max
							EQbar[k].setMax((int) maxEQValue); // set bar max

							// The flag is set before each bar moves, so that bar's callback does
							// not send the spinner back to Manual.
							updateEQOnRequest = true;
							EQbar[k].setProgressAndThumb(eqDataManList[k]);
						}
					}
				} else {
					// set average; - not accurate - only to prevent exception
					// message
					for (short k = 0; k < equalizer.getNumberOfBands(); k++) {
						if (EQbar[k] != null) {
							EQbar[k].setMax(0); // reset before setting the real max
							EQbar[k].setMax((int) maxEQValue); // set bar max

							updateEQOnRequest = true;
							EQbar[k].setProgressAndThumb((int) (avgEQValue));
						}
					}
				}
			} else { // dontUpdateEqOtherBars == true - so it is from on
						// progress of tracking eq Bars
				dontUpdateEqOtherBars = false;
				// do nothing inside, because others bar position should not
				// change.
			}
		} else {
			try {
				// The preset changes the band levels; each bar is then moved to the average plus
				// the level, e.g. a level of -300 with an average of 1500 gives progress 1200.
				equalizer.usePreset(i);

				for (short k = 0; k < equalizer.getNumberOfBands(); k++) {
					int progress = (int) (avgEQValue + equalizer.getBandLevel(k));
					if (EQbar[k] != null) {
						updateEQOnRequest = true;
						EQbar[k].setProgressAndThumb(progress);
					}
				}
				// A bar already at its level reports no change, so the flag is cleared here.
				updateEQOnRequest = false;
			} catch (UnsupportedOperationException e) {
				// A failure to apply the preset is reported with the same "effect not loaded"
				// toast.
				Toast toast = Toast.makeText(
						PlayerEqualizer.this.getApplicationContext(),
						R.string.effect_not_load, Toast.LENGTH_SHORT);
				toast.show();
			}

		}
	}

	/**
	 * The preset names are listed in index order and "Manual" is appended after them, so its
	 * position equals getNumberOfPresets, which the rest of the class uses to detect Manual.
	 */
	private void addItemsOnEq_spinner1() {

		presetList = new ArrayList<String>();
		for (short j = 0; j < equalizer.getNumberOfPresets(); j++) {
			presetList.add(equalizer.getPresetName(j));
		}
		presetList.add("Manual");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, presetList);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		eq_spinner1.setAdapter(dataAdapter);
		eq_spinner1.setOnItemSelectedListener(this);

		// set last selected item
		eq_spinner1.setSelection(eqPreset);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// When the user moves from Manual to a preset, the current bar positions are saved to
		// preferences and to eqDataManList, so that choosing Manual again restores them.
		if ((presetPreviousValue == equalizer.getNumberOfPresets())
				&& (pos != equalizer.getNumberOfPresets())) {
			// last equalizer index is manual, so save it to memory
			dontUpdateEqOtherBars = false;
			SharedPreferences preferences = getSharedPreferences(SAVED_BASS,
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			String tempEqData = "";
			for (int k = 0; k < equalizer.getNumberOfBands(); k++) {
				if (k == 0) {
					tempEqData = "" + EQbar[k].getProgress();
				} else {
					tempEqData = tempEqData + ":" + EQbar[k].getProgress();
				}
				eqDataManList[k] = Short.parseShort("" + EQbar[k].getProgress());
			}
			editor.putString(STATE_MAN_EQ,
					tempEqData);
			// commit writes synchronously, so the manual positions are stored before the preset
			// overwrites the bars.
			editor.commit();
		}
		updateEqualiser((short) pos);

		// The previous value is updated after updateEqualiser, so the next selection can tell
		// whether it is leaving Manual.
		presetPreviousValue = pos;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/*
	 * save settings in shared preferences
	 */
	@Override
	public void onPause() {
		super.onPause();

		// State is saved only when the effects were set up during playback; otherwise the stored
		// values are left as they are.
		if (mediaPalyerStarted == true) {

			boolean equliserStatus = false;

			if (equalizer.getEnabled() == true) {
				equliserStatus = true;
			}

			SharedPreferences preferences = getSharedPreferences(SAVED_BASS,
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(STATE_EQULISER_ID,
					eq_spinner1.getSelectedItemPosition());
			editor.putInt(STATE_EQULISER_STATUS,
					(equliserStatus) ? 1 : 0);

			// The bar positions are saved only while Manual is selected; for a preset, only the
			// index is needed.
			if (equalizer.getNumberOfPresets() == eq_spinner1
					.getSelectedItemPosition()) {// = manual value

				String tempEqData = "";
				for (int k = 0; k < equalizer.getNumberOfBands(); k++) {
					if (k == 0) {
						tempEqData = "" + EQbar[k].getProgress();
					} else {
						tempEqData = tempEqData + ":" + EQbar[k].getProgress();
					}
				}
				editor.putString(STATE_MAN_EQ,
						tempEqData);

			}

			// bass
			boolean bassStatus = false;
			// When bassboo is null because loading failed, the NullPointerException is caught and
			// the bass status is saved as off.
			try {
				if (bassboo.getEnabled() == true) {
					bassStatus = true;
				}
			} catch (NullPointerException e) {

			}
			editor.putInt(STATE_BASS_STATUS,
					(bassStatus) ? 1 : 0);
			// The strength is stored only while bass is on; an off status leaves the previous
			// level in place.
			if (bassStatus) {
				editor.putInt(STATE_BASS_LEVEL,
						bassboo.getRoundedStrength());
			}

			editor.commit();
		}
	}

	private void setEQBasedOnIndex() {
		int index = eq_spinner1.getSelectedItemPosition();
		short numberOfPresets = equalizer.getNumberOfPresets();
		// Manual or an out-of-range index applies no preset, which leaves the effect's current
		// band levels in place.
		if (numberOfPresets == index || index <= -1
				|| index >= numberOfPresets)
			return;
		else
			equalizer.usePreset((short) index);

	}

	private void setPlayerTheme() {

		// The green theme keeps the layout's own knob backgrounds and toggle images.
		if (playerMainThemeCode == 1) { // green theme

		} else if (playerMainThemeCode == 2) { // blue

			bassKnobBack.setBackgroundResource(R.drawable.blue_knob_back);
			volKnobBack.setBackgroundResource(R.drawable.blue_knob_back);
			bassActivate.setImageResource(R.drawable.toggle_off);
			equ_switch.setImageResource(R.drawable.toggle_off);

		} else if (playerMainThemeCode == 3) { // pink
			bassKnobBack.setBackgroundResource(R.drawable.pink_knob_back);
			volKnobBack.setBackgroundResource(R.drawable.pink_knob_back);

			bassActivate.setImageResource(R.drawable.toggle_off);
			equ_switch.setImageResource(R.drawable.toggle_off);

		}

		// The dark playlist theme, code 0, uses dark grey behind the bars and knobs; any other
		// code uses white.
		if (themeCode == 0) { // dark
			mLinearLayout.setBackgroundColor(getResources().getColor(
					R.color.th_dark_gray));
			knobBackGroundLayout.setBackgroundColor(getResources().getColor(
					R.color.th_dark_gray));
		} else {
			mLinearLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
			knobBackGroundLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
		}

	}

	/**
	 * The off image is the same in every theme; the on image depends on the main theme, and theme
	 * codes outside 1..3 change nothing.
	 */
	private void changeImages(int state) {
		// 1. bass off
		// 2. bass on
		// 3. eq off
		// 4. eq on

		if (playerMainThemeCode == 1) { // green theme
			if (state == 1) { // bass off
				bassActivate.setImageResource(R.drawable.toggle_off);
			} else if (state == 2) { // bass on

				bassActivate.setImageResource(R.drawable.toggle_on_green);
			} else if (state == 3) { // eq off
				equ_switch.setImageResource(R.drawable.toggle_off);

			} else if (state == 4) { // eq on
				equ_switch.setImageResource(R.drawable.toggle_on_green);
			}
		} else if (playerMainThemeCode == 2) { // blue theme
			if (state == 1) { // bass off
				bassActivate.setImageResource(R.drawable.toggle_off);
			} else if (state == 2) { // bass on

				bassActivate.setImageResource(R.drawable.toggle_on_blue);
			} else if (state == 3) { // eq off
				equ_switch.setImageResource(R.drawable.toggle_off);

			} else if (state == 4) { // eq on
				equ_switch.setImageResource(R.drawable.toggle_on_blue);
			}

		} else if (playerMainThemeCode == 3) { // pink theme
			if (state == 1) { // bass off
				bassActivate.setImageResource(R.drawable.toggle_off);
			} else if (state == 2) { // bass on

				bassActivate.setImageResource(R.drawable.toggle_on_pink);
			} else if (state == 3) { // eq off
				equ_switch.setImageResource(R.drawable.toggle_off);

			} else if (state == 4) { // eq on
				equ_switch.setImageResource(R.drawable.toggle_on_pink);
			}

		}
	}

	/**
	 * Once the equalizer loaded, volume keys are consumed here: key down changes the volume and key
	 * up moves the knob to the new level. Without it the activity handles them as usual.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		if (audio == null)
			return super.dispatchKeyEvent(event);

		int vol;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_DOWN) {
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);

			} else if (action == KeyEvent.ACTION_UP) {
				// sync the knob with the new volume
				vol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
				// For example, with a maximum of 15 and a volume of 9, the knob moves to 300*9/15
				// = 180 degrees.
				volKnob.setRotorPosAngle(300 * vol / maxVolume);
			}

			// Returning true for both key down and key up consumes the key, so the system does not
			// apply a second volume change.
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);

			} else if (action == KeyEvent.ACTION_UP) {
				// sync the knob with the new volume
				vol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
				volKnob.setRotorPosAngle(300 * vol / maxVolume);
			}
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * The tour is shown until it has been completed once. Each click moves it on: counter 0 points
	 * at the bars, 1 points at the bass knob and changes the button text, and 2 hides the tour and
	 * saves the flag. Leaving before the third click shows it again on the next visit.
	 */
	private void instruction() {
		SharedPreferences preferences = this.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		boolean instructionOverView = preferences.getBoolean(
				INSTRUCTION_EQUALIZER_PAGE, false);
		if (instructionOverView == false) {
			// show instruction
			showcaseView = new ShowcaseView.Builder(PlayerEqualizer.this)
					.setTarget(new ViewTarget(equ_switch))
					.setStyle(R.style.CustomShowcaseTheme)
					.setContentTitle(getString(R.string.instruction_head7))
					.setContentText(getString(R.string.instruction_line7))
					.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							switch (counter) {
							case 0:

								showcaseView.setShowcase(
										new ViewTarget(mLinearLayout), true);

								showcaseView.setContentTitle(getString(R.string.instruction_head8));
								showcaseView.setContentText(getString(R.string.instruction_line8));
								break;

							case 1:

								showcaseView.setShowcase(
										new ViewTarget(bassKnobBack), true);

								showcaseView.setContentTitle(getString(R.string.instruction_head9));
								showcaseView.setContentText(getString(R.string.instruction_line9));
								showcaseView.setButtonText(getString(R.string.instruction_gotit));
								break;

							case 2:
								showcaseView.hide();
								SharedPreferences preferences2 = getSharedPreferences(
										PREFERENCE_NAME, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences2
										.edit();
								// save true state of instruction page
								editor.putBoolean(INSTRUCTION_EQUALIZER_PAGE, true);
								editor.commit();

								break;

							default:
								break;
							}
							// counter keeps growing after the tour ends; those later values fall
							// to the default case and do nothing.
							counter++;

						}
					}).build();
		}

	}

}
