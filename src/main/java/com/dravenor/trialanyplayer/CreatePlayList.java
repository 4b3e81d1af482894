/*
 * Lets the user tick songs from all tracks marked is_music=1, sorted by title, and save them as a
 * playlist. Track rows are copied into selectedListModel objects and the cursor is closed before
 * the adapter is built, so selection state lives only in those models. The header row and the
 * image button both collect ticked song IDs. In "edit" mode the IDs go straight into the playlist
 * named by the intent; otherwise a dialog asks for a name first. savePlaylist writes through
 * Utilities, returns result code 300 and finishes.
 */
package com.dravenor.trialanyplayer;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.player.anyplayertrial.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreatePlayList extends ListActivity {
	public ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
	Cursor cursor;
	Context context;
	/**
	 * Holds the LIST_CONDITION_ID extra; the value "edit" saves into the existing playlist instead
	 * of asking for a name.
	 */
	String conditionID = "";
	/**
	 * Filled only in edit mode; stays empty otherwise.
	 */
	String playlistName = "";
	
	LinearLayout songListView;

	RelativeLayout songListViewHeader;

	
	Utilities util;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Theme codes come from MyApp. Playlist theme 1 switches to the white style, which must
		// happen before setContentView to affect the inflated views.
		int playListThemeCode = ((MyApp) getApplicationContext())	.getPlayListTheme();
	    int mainThemeCode = ((MyApp) getApplicationContext())	.getMainTheme();
	    
	    if (playListThemeCode == 1) {
			this.setTheme(R.style.playList_theme_white);		
		}
		
		setContentView(R.layout.activity_create_play_list);
		context = this;
		util =new Utilities();
		
		Intent getNameFromLibrary = getIntent();
		// The caller must supply this extra, since equals is called on it with no null check.
		conditionID = getNameFromLibrary.getStringExtra("com.anyplayer.LIST_CONDITION_ID");
		if(conditionID.equals("edit")){
			playlistName=getNameFromLibrary.getStringExtra("com.anyplayer.LIST_ALBUM_NAME");
		}
		
		
		//for beautiful background
		 if(playListThemeCode != 0){
			// Theme 1 also tiles a metallic background behind both the header and the list.
			if (playListThemeCode == 1) {
				
				songListView = (LinearLayout) findViewById(R.id.CreateNewSaveList);	
				
				songListViewHeader =(RelativeLayout) findViewById(R.id.CreateNewSave);	
				songListViewHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.metalic_background_tile));
				songListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.metalic_background_tile));
				
			}
		 }
		
		String[] cols = { Audio.Media._ID, Audio.Media.TITLE,
				Audio.Media.ARTIST };

		cursor = getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI,
				cols, "is_music=1", null, Audio.Media.TITLE);

		
		// songs with check boxes to pick for the new play-list
		final List<selectedListModel> listOfSelectedSongs =new ArrayList<selectedListModel>();
		
		// Each model gets {title, artist, id}, so index 2 is the media ID the save handlers read.
		while (cursor.moveToNext()) {
			listOfSelectedSongs
					.add(get(new String[] {
							cursor.getString(cursor
									.getColumnIndexOrThrow(Audio.Media.TITLE)),
							cursor.getString(cursor
									.getColumnIndexOrThrow(Audio.Media.ARTIST)),
							cursor.getString(cursor
									.getColumnIndexOrThrow(Audio.Media._ID)) }));
		}

		// Everything needed is now in the models, so the cursor can close here, unlike
		// AddToPlaylist, which rereads its cursor on click.
		cursor.close();

		InteractiveArrayAdapter adapter = new InteractiveArrayAdapter(this,
				listOfSelectedSongs,playListThemeCode,mainThemeCode);
		setListAdapter(adapter);
		
		
		// save the selected songs as a playlist
		
		RelativeLayout saveRow  = (RelativeLayout) findViewById(R.id.CreateNewSave);
		// Runs the same logic as the image button below, so a tap anywhere on the header row also
		// saves.
		saveRow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> selected = new ArrayList<String>();
				for (int i = 0; i < listOfSelectedSongs.size(); i++) {
					if (listOfSelectedSongs.get(i).isSelected()) {
						selected.add(listOfSelectedSongs.get(i).getName()[2]);
					}
				}
				
				// With nothing ticked, only a toast appears and nothing is written.
				if( selected.size() >0){					
					if(conditionID.equals("edit")){
						savePlaylist(context,playlistName, selected);
					}
					else{
						popUp(selected,context);
					}			
				}
				else{
					Toast toast = Toast.makeText(getApplicationContext(), R.string.select_one_song, Toast.LENGTH_LONG);
					toast.show();			
				}			
			}
		});
		
		
		ImageButton saveButton  = (ImageButton) findViewById(R.id.createNewImageButton1);
		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> selected = new ArrayList<String>();
				for (int i = 0; i < listOfSelectedSongs.size(); i++) {
					if (listOfSelectedSongs.get(i).isSelected()) {
						selected.add(listOfSelectedSongs.get(i).getName()[2]);
					}
				}
				
				if( selected.size() >0){					
					if(conditionID.equals("edit")){
						savePlaylist(context,playlistName, selected);
					}
					else{
						popUp(selected,context);
					}			
				}
				else{
					Toast toast = Toast.makeText(getApplicationContext(), R.string.select_one_song, Toast.LENGTH_LONG);
					toast.show();			
				}			
			}
		});
		
		
		
	}
	
	// ask for the name of the new play-list
		private void popUp(final ArrayList<String> selected,final Context mContext){
			
			View promptsView = LayoutInflater.from(context).inflate(R.layout.save_pop_up, null);
			
			// Index 0 is the dialog theme and index 1 the title divider colour passed to
			// setTitleDivider. Index 2 picks the input background: 1 green, 2 blue, 3 pink; any
			// other value keeps the default.
			int[] colorCode = util.getColorCodeForTheme(context);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, colorCode[0]);

			alertDialogBuilder.setView(promptsView);

			final EditText userInput = (EditText) promptsView
					.findViewById(R.id.save_playlist_name);

			if (colorCode[2] == 1) {
				userInput.setBackgroundResource(R.drawable.trans_green_edit_text_holo_light);
			} else if (colorCode[2] == 2) {
				userInput.setBackgroundResource(R.drawable.trans_blue_edit_text_holo_light);
			} else if (colorCode[2] == 3) {
				userInput.setBackgroundResource(R.drawable.trans_pink_edit_text_holo_light);
			}
			
			alertDialogBuilder
			.setCancelable(true).setTitle(R.string.msg_pl_name)
			.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The name is trimmed, so one made only of spaces becomes empty; savePlaylist
					// then writes nothing, though the dialog still closes.
					String name = userInput.getText().toString().trim();
					savePlaylist(mContext, name,selected);
				}
			})
			.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

		
				
		 // create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
			alertDialog.show();
			util.setTitleDivider(alertDialog, colorCode[1], context);
		
		// open keyboard
		userInput.requestFocus();
		// Focusing the field and calling showSoftInput opens the keyboard on the name field as
		// soon as the dialog appears.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(userInput, 0);

	
	}
	/**
	 * Edit mode passes true to writePlaylist and new playlists pass false; either way result code
	 * 300 is returned and the screen closes. A missing or blank name saves nothing.
	 */
	private void savePlaylist(Context context, final String name,final ArrayList<String> selected){
		if(name != null && !name.isEmpty()){			
			Utilities ut = new Utilities();
			if(conditionID.equals("edit")){
				ut.writePlaylist(context, name, selected, true);
			}else{
				ut.writePlaylist(context, name, selected, false);
			}
			
			
			Intent data = new Intent();
			// When this screen runs inside a parent activity, the result is set on the parent so
			// the caller still receives code 300.
			if (getParent() == null) {
				setResult(300, data);
			} else {
				getParent().setResult(300, data);
			}
			finish();
		}
	}

	/**
	 * Wraps one row's string array in a selectedListModel for the adapter.
	 */
	private selectedListModel get(String[] name) {
		return new selectedListModel(name);
	}
}
