/*
 * Settings screen that lets the user pick a language, a main colour theme, a playlist theme, a
 * cover view and an album view. Each choice is written to the shared preferences file at once, and
 * most are also pushed to the MyApp application object. A counter of changes decides whether
 * leaving the screen simply finishes it or asks to restart the player, in which case the caller
 * receives result code 400. On first visit a ShowcaseView tour walks through the controls and then
 * records that it has been shown.
 */
package com.dravenor.trialanyplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.player.anyplayertrial.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * The four spinners share this activity as their OnItemSelectedListener, and onItemSelected
	 * tells them apart by view id.
	 */
	private Spinner language_selection,playlist_theme_selection, coverview_selection, albumview_selection;
	private RelativeLayout themeGreen,themeBlue,themePink;
	private ImageButton themeGreenTick,themeBlueTick,themePinkTick;
	private Button ApplyButton;
	private final String PREFERENCE_NAME = "com.anyplayertrial.savePreff";
	final String LANGUAGE_CODE_INDEX = "com.anyplayer.languageCodePaidIndex";
	final String PLAYER_THEME_CODE = "com.anyplayer.playerMainThemeCode";
	final String PLAYER_COVER_VIEW_CODE = "com.anyplayer.playerMainCoverView";
	final String INSTRUCTION_SETTINGS_PAGE = "com.anyplayer.instructionSettingPage";
	final String ALBUM_VIEW_SELECTION = "com.anyplayer.albumViewSelectionCode";
	/**
	 * applyChanges counts selection callbacks and theme clicks; Android reports each spinner's
	 * initial selection once it is laid out, so the four spinners bring it to 4 without user
	 * input, and only a value above 4 is treated as a real change.
	 */
	private int mainThemCode=1, applyChanges=0;
	/**
	 * Snapshot of the stored values taken in loadData, written back by cancelActivity when the
	 * user discards changes.
	 */
	int OldLanguage=0,OldTheme=0,OldCoverView=1,OldAlbumCode=1;
	/**
	 * counter is the current step of the instruction tour and is advanced on each click of the
	 * showcase.
	 */
	private int themeCode=0, counter=0;
	Context mContext;
	/**
	 * True only while the tour is showing and its completion has not yet been saved, which makes
	 * saveInstructionShowedOnce act at most once per tour.
	 */
	private boolean inInstructions=false;
	private ShowcaseView showcaseView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mainThemCode = ((MyApp) SettingsActivity.this.getApplication()).getMainTheme();
		themeCode = ((MyApp) SettingsActivity.this.getApplication()).getPlayListTheme();
		// The style must be chosen before setContentView to take effect; playlist theme 0 picks
		// the dark variant and any other value the light one, and a main theme outside 1 to 3
		// leaves the manifest theme.
		if (mainThemCode == 1) {
			if (themeCode == 0) {
				setTheme(R.style.EQPageTheme_green_dark);
			} else {
				setTheme(R.style.EQPageTheme_green);
			}
		} else if (mainThemCode == 2) {
			if (themeCode == 0) {
				setTheme(R.style.EQPageTheme_blue_dark);
			} else {
				setTheme(R.style.EQPageTheme_blue);
			}
		} else if (mainThemCode == 3) {
			if (themeCode == 0) {
				setTheme(R.style.EQPageTheme_pink_dark);
			} else {
				setTheme(R.style.EQPageTheme_pink);
			}
		}

		setContentView(R.layout.activity_settings);
		mContext = this;
		
		language_selection = (Spinner) findViewById(R.id.language_select_spinner);
		playlist_theme_selection = (Spinner) findViewById(R.id.playlist_theme_select_spinner);
		coverview_selection = (Spinner) findViewById(R.id.coverview_select_spinner);
		albumview_selection = (Spinner) findViewById(R.id.albumview_select_spinner);
		
		themeGreen = (RelativeLayout) findViewById(R.id.selectThemeGreen);
		themeBlue = (RelativeLayout) findViewById(R.id.selectThemeBlue);
		themePink = (RelativeLayout) findViewById(R.id.selectThemePink);
		themeGreenTick = (ImageButton) findViewById(R.id.selectThemeGreen_tick);
		themeBlueTick = (ImageButton) findViewById(R.id.selectThemeBlue_tick);
		themePinkTick = (ImageButton) findViewById(R.id.selectThemePink_tick);
		
		ApplyButton = (Button) findViewById(R.id.restartPlayerButton);

		// Adapters and listeners are installed before loadData so that its setSelection calls have
		// items to select.
		addItemsToPlaylistSpinner();
		addItemsToLanguageSpinner();
		addItemsToCoverViewSpinner();
		addItemsToAlbumViewSpinner();

		loadData();
		setButtonAction();
		
		//set main theme
		themeGreen.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				setMainTheme(1,true);
			}
		});
		
		
		themeBlue.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				setMainTheme(2,true);
			}
		});
		
		themePink.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				setMainTheme(3,true);	
			}
		});

		// util is created here, after loadData, and is first used in onBackPressed.
		util = new Utilities();
		instruction();
	}
	
	private void instruction(){
		SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		boolean instructionBool = settings.getBoolean(INSTRUCTION_SETTINGS_PAGE, false);
		
		// The tour starts only when the flag is missing or false, so it appears on the first visit
		// only.
		if(!instructionBool){
			inInstructions=true;
			if (showcaseView!=null) {
				showcaseView.hide();
				showcaseView= null;
			}
			showcaseView = new ShowcaseView.Builder(this)
	        .setTarget(new 	ViewTarget(language_selection))
	        .setStyle(R.style.CustomShowcaseTheme)
	        .setContentTitle(getString(R.string.instruction_head15))
	        .setContentText(getString(R.string.instruction_line15))
	        .setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {
	                // Clicks 0 to 2 move the highlight to the next control and click 3 hides the
	                // view; later clicks match no case and only increment counter.
	                switch (counter) {
	                case 0:
	                	showcaseView.setShowcase(new ViewTarget(playlist_theme_selection), true);
	    		        showcaseView.setContentTitle(getString(R.string.instruction_head16));
	    		        showcaseView.setContentText(getString(R.string.instruction_line16));
	    		        // The flag is saved after the first click, so leaving the tour early still
	    		        // counts as shown, and the call in case 3 then does nothing because
	    		        // inInstructions is already false.
	    		        saveInstructionShowedOnce();
	        	        break;
	                case 1:
	                	showcaseView.setShowcase(new ViewTarget(themeBlue), true);
	    		        showcaseView.setContentTitle(getString(R.string.instruction_head17));
	    		        showcaseView.setContentText(getString(R.string.instruction_line17));
	    		        break;
	                	
	                case 2:
	                	showcaseView.setShowcase(new ViewTarget(coverview_selection), true);
	    		        showcaseView.setContentTitle(getString(R.string.instruction_head18));
	    		        showcaseView.setContentText(getString(R.string.instruction_line18));
	    		        showcaseView.setButtonText(getString(R.string.instruction_gotit));
	    		        break;
	                	
	                case 3:
	        	        showcaseView.hide();
	        	        saveInstructionShowedOnce();
	        	        break;
	                }
	                counter++;
	            }
	        })
	        .build();
		}
	}
	
	/**
	 * Besides storing the flag, this restarts the player if more than four changes have been
	 * counted, so finishing the tour after a real change also leaves the screen.
	 */
	private void saveInstructionShowedOnce(){
		if(inInstructions){
			SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(INSTRUCTION_SETTINGS_PAGE, true);
			editor.commit();
			inInstructions=false;
			if (applyChanges > 4) {
				restartApplication();
			}
		}
	}
	
	/**
	 * Load previous data
	 */
	private void loadData(){
		// Missing keys fall back to language index 0, cover view 1 and album view 1.
		SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		OldLanguage =settings.getInt(LANGUAGE_CODE_INDEX, 0);
		// The default 20 is main theme 2 times 10 plus playlist theme 0.
		OldTheme =settings.getInt(PLAYER_THEME_CODE, 20);
		OldCoverView = settings.getInt(PLAYER_COVER_VIEW_CODE, 1);
		OldAlbumCode = settings.getInt(ALBUM_VIEW_SELECTION, 1);
		language_selection.setSelection(OldLanguage);
		playlist_theme_selection.setSelection(((MyApp) SettingsActivity.this.getApplication()).getPlayListTheme());
		// Cover and album codes are stored 1-based while spinner positions are 0-based, so a
		// stored code of 1 selects position 0.
		coverview_selection.setSelection(OldCoverView-1);
		albumview_selection.setSelection(OldAlbumCode-1);
		// setChanges is false here, so only the tick marks are updated and nothing is saved or
		// counted.
		setMainTheme(mainThemCode, false);
	}

	/**
	 * Save changed settings
	 */
	private void setButtonAction(){
		ApplyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// With no real change the screen just finishes and returns no restart result.
				if (applyChanges > 4) {
					saveInstructionShowedOnce();
					restartApplication();
				}else{
					finish();
				}
			}
		});
	}
	
	/**
	 * Restart app
	 */
	public void restartApplication(){
		Intent intent = new Intent();
		intent.putExtra("restartCode", -1);
		// When the activity is embedded in a parent, the result is set on the parent so that the
		// parent's caller receives code 400 with restartCode -1.
		if (getParent() == null) {
			setResult(400, intent);
		} else {
			getParent().setResult(400, intent);
		}
				
		finish();
	}

	/**
	 * Set cover view selection
	 */
	private void setPlayerCoverview(int coverViewCode){
		// Saved both to preferences and to MyApp; commit writes synchronously.
		SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PLAYER_COVER_VIEW_CODE, coverViewCode);
		editor.commit();
		((MyApp) SettingsActivity.this.getApplication()).setCoverViewSelection(coverViewCode);
	}
	
	/**
	 * Set Language selection
	 */
	private void setPlayerLanguage(int languageIndex){
		// Only the preference is stored; MyApp is not updated for language.
		SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(LANGUAGE_CODE_INDEX, languageIndex);
		editor.commit();
	}
	
	/**
	 * set player main theme selection
	 */
	private void setPlayerPrimaryTheme(int combinedThemeCode){
		SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PLAYER_THEME_CODE, combinedThemeCode);
		editor.commit();
		((MyApp) SettingsActivity.this.getApplication()).setThemeCodeMain(combinedThemeCode);
	}
	
	/**
	 * set selected colour
	 */
	private void setPlayListTheme(int playListThemeCode){
		// The main theme is read from MyApp rather than the activity field, so a main theme chosen
		// on this screen is included.
		int mainThemCode = ((MyApp) SettingsActivity.this.getApplication()).getMainTheme();
		// The combined code puts the main theme in the tens and the playlist theme in the units,
		// e.g. main 2 with playlist 1 gives 21.
		int themMainCode = mainThemCode * 10 + playListThemeCode;
		setPlayerPrimaryTheme(themMainCode);
	}
	
	/**
	 * Set main theme 
	 */
	private void setMainTheme(int ThemeCode, boolean setChanges) {
		// Exactly one tick is shown for codes 1 to 3; any other code leaves the ticks as they
		// were.
		if (ThemeCode == 1) {
			themeGreenTick.setVisibility(View.VISIBLE);
			themeBlueTick.setVisibility(View.GONE);
			themePinkTick.setVisibility(View.GONE);
		} else if (ThemeCode == 2) {
			themeGreenTick.setVisibility(View.GONE);
			themeBlueTick.setVisibility(View.VISIBLE);
			themePinkTick.setVisibility(View.GONE);
		} else if (ThemeCode == 3) {
			themeGreenTick.setVisibility(View.GONE);
			themeBlueTick.setVisibility(View.GONE);
			themePinkTick.setVisibility(View.VISIBLE);
		}

		// The new main theme is combined with the current playlist theme from MyApp, e.g. pink (3)
		// with dark (0) is stored as 30.
		if (setChanges) {
			setPlayerPrimaryTheme((ThemeCode * 10)
					+ ((MyApp) SettingsActivity.this.getApplication())
							.getPlayListTheme());

			applyChanges++;
		}
	}
	
	/**
	 * Set album view selection
	 */
	private void setPlayerAlbumview (int albumViewCode){
		SharedPreferences settings = getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(ALBUM_VIEW_SELECTION, albumViewCode);
		editor.commit();
		((MyApp) SettingsActivity.this.getApplication()).setAlbumViewSelection(albumViewCode);
	}


	/**
	 * Spinner 01
	 */
	private void addItemsToPlaylistSpinner() {

		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.theme_black));
		list.add(getResources().getString(R.string.theme_white));


		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				SettingsActivity.this, android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		playlist_theme_selection.setAdapter(dataAdapter);
		playlist_theme_selection.setOnItemSelectedListener(this);
	}
	
	/**
	 * Spinner 02
	 */
	private void addItemsToLanguageSpinner() {
		String[] lang_array = getResources().getStringArray(R.array.anypla_languages);
		List<String> list = Arrays.asList(lang_array);
		

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				SettingsActivity.this, android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		language_selection.setAdapter(dataAdapter);
		language_selection.setOnItemSelectedListener(this);
	}
	
	/**
	 * Spinner 03
	 */
	private void addItemsToCoverViewSpinner() {
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.artwork_square));
		list.add(getResources().getString(R.string.artwork_original));
		list.add(getResources().getString(R.string.artwork_visualizer));


		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				SettingsActivity.this, android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		coverview_selection.setAdapter(dataAdapter);
		coverview_selection.setOnItemSelectedListener(this);
	}
	
	/**
	 * Spinner 04
	 */
	private void addItemsToAlbumViewSpinner() {
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.them_album_view_l2));
		list.add(getResources().getString(R.string.them_album_view_l1));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				SettingsActivity.this, android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		albumview_selection.setAdapter(dataAdapter);
		albumview_selection.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
	{
		// Every spinner callback saves its value and counts as a change, including the initial
		// ones fired at layout time.
		Spinner select = (Spinner) parent;
		if(select.getId() == R.id.language_select_spinner)
		{
			setPlayerLanguage(position);
			applyChanges++;
		}
		else if(select.getId() == R.id.playlist_theme_select_spinner)
		{
			setPlayListTheme(position);
			applyChanges++;
		}
		else if(select.getId() == R.id.coverview_select_spinner )
		{			
			// Position 2, the visualizer entry, is stored as code 3.
			setPlayerCoverview(position + 1);
			// The warning is held back while the count is 2 or less, so an early initial callback
			// does not show it.
			if(position + 1 == 3 && applyChanges > 2){
				Toast.makeText(getApplicationContext(), R.string.artwork_visualizer_warning, Toast.LENGTH_LONG).show();
			}
			applyChanges++;
		}
		else if(select.getId() == R.id.albumview_select_spinner )
		{
			setPlayerAlbumview(position+1);
			applyChanges++;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onBackPressed(){
		// Only after a real change is the user asked to restart the player or discard the changes.
		if (applyChanges > 4) {
			int[] use_theme = util.getColorCodeForTheme(mContext);
			// The first element of the theme codes is used as the dialog theme and the second is
			// passed to setTitleDivider.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext, use_theme[0]);
			// The dialog is cancelable, so dismissing it keeps the new values saved and the screen
			// open.
			builder
					.setCancelable(true)
					.setTitle(R.string.theme_apply)
					.setPositiveButton(R.string.theme_restart, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							restartApplication();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelActivity();
						}
					})
					.setMessage(R.string.theme_apply_msg);
			AlertDialog applyDialog = builder.create();
			applyDialog.show();
			util.setTitleDivider(applyDialog, use_theme[1], mContext);
		} else {
			finish();
		}
	}
	

	Utilities util;
	
	/**
	 * Writes the values snapshotted in loadData back to preferences and, for theme, cover and
	 * album view, to MyApp, then closes without a restart result.
	 */
	private void cancelActivity(){
		//reset old data
		setPlayerLanguage(OldLanguage);
		setPlayerPrimaryTheme(OldTheme);
		setPlayerCoverview(OldCoverView);
		setPlayerAlbumview(OldAlbumCode);
		finish();
	}
}
