/*
 * Shows a playlist screen with three fixed rows (recently added, most played, top rated), followed
 * by the user's playlists read from the media store. From it the user can open, create, edit,
 * rename or delete playlists. setListViewPlaylist rebuilds the adapter and keeps the playlist
 * cursor open, so in every later handler list row n (n ≥ 3) maps to cursor row n − 3. Deleting,
 * renaming and returning from a launched screen each call it again to re-query. Result codes 200
 * and 400 from launched screens are passed up to the host activity, or its parent, which is then
 * finished. A ShowcaseView walkthrough advances one tip per tap and records in shared preferences
 * that it has been seen.
 */
package com.dravenor.trialanyplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dravenor.trialanyplayerCus.ListAdpImagePlaylist;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.player.anyplayertrial.R;

import java.util.ArrayList;

public class Tab1 extends ListFragment {
	// Declarations
	Cursor cursor;
	Utilities util;
	/**
	 * Evaluated when the fragment is constructed. onCreateView assigns it again before any code
	 * here reads it.
	 */
	Context context = getActivity();

	/**
	 * Name of the private preferences file that holds the walkthrough flags below; each flag is
	 * false until its walkthrough has been shown.
	 */
	private final String PREFERENCE_NAME = "com.anyplayertrial.savePreff";
	final String INSTRUCTION_PLAYLIST_PAGE = "com.anyplayer.instructionPlayListPage";
	final String INSTRUCTION_SETTINGS_PAGE = "com.anyplayer.instructionSettingPage";
	private ShowcaseView showcaseView;
	/**
	 * Current step of the playlist walkthrough. Each tap on the showcase runs the case for this
	 * value and then increments it.
	 */
	private int counter = 0;
	/**
	 * Intent extra keys shared by the PlaylistEdit and PlaylistSongList launches, so both screens
	 * read the same ID and name keys.
	 */
	public static final String SELECTED_PLAYLIST_ID = "com.player.anyplayer.PlaylistID";
	public static final String SELECTED_PLAYLIST_NAME = "com.player.anyplayer.PlaylistName";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set first, because setListViewPlaylist and the click listeners below both use context.
		context = getActivity();
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.tab1_layout, container, false);
		util = new Utilities();

		setListViewPlaylist();
		// Long-pressing a row raises onCreateContextMenu and then onContextItemSelected.
		registerForContextMenu(v.findViewById(android.R.id.list));

		// Button Listeners
		View btn = v.findViewById(R.id.tab1CreateNew);
		// Both create buttons send the same "create" extra with request code 0, and the returned
		// result reloads the list in onActivityResult.
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(context, CreatePlayList.class);
				intent.putExtra("com.anyplayer.LIST_CONDITION_ID", "create");
				startActivityForResult(intent, 0);
			}
		});
		View imageBtn = v
				.findViewById(R.id.tab1ImageButton1);
		imageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(context, CreatePlayList.class);
				intent.putExtra("com.anyplayer.LIST_CONDITION_ID", "create");
				startActivityForResult(intent, 0);
			}
		});

		return v;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Rows 0–2 are the fixed playlists, so no menu is inflated for them and a long press there
		// shows nothing. Only user playlists can be edited, renamed or deleted.
		if (!((mInfo.position == 0) || (mInfo.position == 1) || (mInfo.position == 2))) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.playlist_longpress_menu, menu);

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = info.position;

		// Subtracting 3 skips the fixed rows to reach the cursor row. For example, list row 5
		// becomes cursor row 2, the third user playlist.
		switch (item.getItemId()) {
		case R.id.playlist_edit:

			openEdit(position - 3);
			return true;
		case R.id.playlist_delete:
			setDeleteMenu(context, position - 3);
			return true;

		case R.id.playlist_rename:
			popUpRename(context, position - 3);
			return true;
		default:
			return false;
		}

	}

	public void openEdit(int position) {

		try {
			// moveToPosition returns false for an out-of-range row, and then nothing opens. If the
			// query gave no cursor, the NullPointerException is caught and the tap is ignored.
			if (cursor.moveToPosition(position)) {
				String PlaylistID = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Playlists._ID));
				String PlaylistName = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Playlists.NAME));
				Intent intent = new Intent(context, PlaylistEdit.class);
				intent.putExtra(SELECTED_PLAYLIST_ID, PlaylistID);
				intent.putExtra(SELECTED_PLAYLIST_NAME, PlaylistName);
				startActivityForResult(intent, 100);

			}
		} catch (NullPointerException e) {
			
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// Short-circuit order matters here: moveToPosition runs only for rows 3 and up, and it
			// places the cursor on the row the else branch reads.
			if ((position == 0) || (position == 1) || (position == 2) || cursor.moveToPosition(position - 3)) {
				// The defaults serve row 0. The negative IDs -1, -2 and -3 mark the three fixed
				// lists for PlaylistSongList, while user playlists pass their media-store ID.
				String PlaylistID = "-1";
				String PlaylistName = getString(R.string.recent_add);
				if (position == 0) {

				} else if (position == 1) {
					PlaylistID = "-2";
					PlaylistName = getString(R.string.most_played);

				} else if (position == 2) {
					PlaylistID = "-3";
					PlaylistName = getString(R.string.top_rated);

				} else {
					PlaylistID = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Playlists._ID));
					PlaylistName = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Playlists.NAME));
				}

				Intent intent = new Intent(context, PlaylistSongList.class);
				intent.putExtra(SELECTED_PLAYLIST_ID, PlaylistID);
				intent.putExtra(SELECTED_PLAYLIST_NAME, PlaylistName);
				startActivityForResult(intent, 100);

			}
		} catch (NullPointerException e) {
			
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 200 and 400 are forwarded unchanged to the activity that hosts this fragment. When
		// that activity is embedded in a parent, the parent gets them instead. The host then
		// finishes.
		if (resultCode == 200) {
			if (getActivity().getParent() == null) {
				getActivity().setResult(200, data);
			} else {
				getActivity().getParent().setResult(200, data);
			}
			getActivity().finish();

		} else if (resultCode == 400) {
			if (getActivity().getParent() == null) {
				getActivity().setResult(400, data);
			} else {
				getActivity().getParent().setResult(400, data);
			}
			getActivity().finish();
		}

		// Runs for every result, so playlists created, edited or renamed in a launched screen show
		// up here.
		setListViewPlaylist();

	}

	// OTHER EVENTS (LOGIC)
	public void setListViewPlaylist() {
		// Each row is {title, subtitle, marker} for ListAdpImagePlaylist. The three fixed rows
		// have an empty subtitle and marker "-10", and user rows use "-99".
		ArrayList<String[]> Data = new ArrayList<String[]>();
		String[] staticPlaylists = {getString(R.string.recent_add), "", "-10" };
		Data.add(staticPlaylists);
		String[] staticPlaylistsM = {getString(R.string.most_played), "", "-10" };
		Data.add(staticPlaylistsM);
		String[] staticPlaylistsH = {getString(R.string.top_rated), "", "-10" };
		Data.add(staticPlaylistsH);
		// get user playlist data
		String[] columnListData = new String[] {
				MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME,
				MediaStore.Audio.Playlists.DATE_ADDED };
		// With no sort order, rows come in the provider's default order. That order matches the
		// row offsets only because this same cursor is kept for later lookups.
		String selectionCondition = null;
		String sortCondition = null;
		// The cursor stays open after the list is built, because openEdit, deletePlaylist and
		// popUpRename read rows from it later. It is closed when the list is built again, or in
		// onDestroy.
		if (cursor != null)
			cursor.close();
		cursor = null;
		cursor = context.getContentResolver().query(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				columnListData, selectionCondition, null, sortCondition);

		try {
			// Leaves the cursor past its last row. Later readers therefore reposition it with
			// moveToPosition rather than relying on where it stands. A null cursor is caught, and
			// only the three fixed rows are shown.
			while (cursor.moveToNext()) {
				String[] text = {
						cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)),
						cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Playlists.DATE_ADDED)),
						"-99" };
				Data.add(text);

			}
		} catch (NullPointerException e) {
			
		}
		// The theme value comes from the application object, which must be MyApp for this cast to
		// succeed.
		setListAdapter(new ListAdpImagePlaylist(context, Data, ((MyApp) context.getApplicationContext()).getPlayListTheme()));
	}

	@Override
	public void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

	public void setDeleteMenu(final Context context, final int position) {
		
		// colorCode[0] is used as the dialog theme and colorCode[1] as the title divider colour.
		// popUpRename also reads colorCode[2].
		int[] colorCode = util.getColorCodeForTheme(context);
		// set alert box
        AlertDialog.Builder builder = new AlertDialog.Builder(context, colorCode[0]);
        // Only the Yes button deletes. Cancelling or pressing No just closes the dialog.
        builder.setCancelable(true)
                .setTitle(R.string.msg_r_u_sure_del_song)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            	deletePlaylist(context, position);
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        }).setMessage(R.string.msg_del_pl);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        util.setTitleDivider(alertDialog, colorCode[1], context);

	}

	public void deletePlaylist(Context context, int position) {

		try {
			// position is already a cursor row (list row − 3). The ID is read before the list is
			// rebuilt, because the rebuild closes this cursor and opens a new one.
			if (cursor.moveToPosition(position)) {
				String PlaylistID = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Playlists._ID));
				Utilities utilities = new Utilities();
				utilities.deletePlaylist(context, PlaylistID);
				setListViewPlaylist();

			}
		} catch (NullPointerException e) {
			
		}

	}

	private void popUpRename(final Context context, final int position) {
		
		
		try {
			
			
			if (cursor.moveToPosition(position)) {
				
				View alertLayout = LayoutInflater.from(this.context).inflate(R.layout.save_pop_up, null);
				int[] colorCode = util.getColorCodeForTheme(this.context);
 	            // Set an EditText view to get user input
 	            final AlertDialog.Builder alert = new AlertDialog.Builder(this.context, colorCode[0]);
 	            alert.setView(alertLayout);
 	            final EditText userInput = (EditText) alertLayout.findViewById(R.id.save_playlist_name);
 	            
 	            // colorCode[2] values 1, 2 and 3 select the green, blue and pink edit-text
 	            // backgrounds. Any other value keeps the layout's own background.
 	            if (colorCode[2] == 1) {
 	                userInput.setBackgroundResource(R.drawable.trans_green_edit_text_holo_light);
 	            } else if (colorCode[2] == 2) {
 	                userInput.setBackgroundResource(R.drawable.trans_blue_edit_text_holo_light);
 	            } else if (colorCode[2] == 3) {
 	                userInput.setBackgroundResource(R.drawable.trans_pink_edit_text_holo_light);
 	            } 
				// Read now and captured as a final value, because the cursor may be replaced by
				// the time Save is tapped.
				final String PlaylistID = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Playlists._ID));
				
				String oldPlaylistName = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Playlists.NAME));
				userInput.setText(oldPlaylistName);


				alert.setCancelable(true)
	            .setTitle(R.string.msg_pl_name)
	            .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    // a blank name keeps the old one
	                    if (userInput.getText().toString().trim().isEmpty())
	                        return;
	                    Utilities utilities = new Utilities();
	                    utilities.renamePlaylist(Tab1.this.context, PlaylistID, userInput.getText().toString());
	    				setListViewPlaylist();
	                }
	            })
	            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	                }
	            });


	            AlertDialog alertDialog = alert.create();
	            // Clearing these window flags lets the dialog take focus and input-method focus,
	            // so the soft keyboard can open for the name field.
	            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
 	            alertDialog.show();
 	           
 	            util.setTitleDivider(alertDialog, colorCode[1], this.context);
			}
		} catch (NullPointerException e) {
			
		}

	}

	private void instruction(View v) {
		// Reads both walkthrough flags; a missing key counts as not yet shown.
		SharedPreferences prefs = getActivity().getSharedPreferences(
				PREFERENCE_NAME, Activity.MODE_PRIVATE);
		boolean instructionSettingsPage = prefs.getBoolean(
				INSTRUCTION_SETTINGS_PAGE, false);
		boolean instructionPlaylistPage = prefs.getBoolean(
				INSTRUCTION_PLAYLIST_PAGE, false);

		// Navigate to settings page
		if (!instructionSettingsPage) {
			// The settings walkthrough opens SettingsActivity with request code 100, whose result
			// also reloads the list.
			Intent intent = new Intent(context.getApplicationContext(),
					SettingsActivity.class);
			startActivityForResult(intent, 100);
		}

		if (!instructionPlaylistPage) {
			// Hides any earlier showcase so two overlays are never stacked.
			if (showcaseView != null) {
				showcaseView.hide();
				showcaseView = null;
			}

			final ImageButton addButton = (ImageButton) v
					.findViewById(R.id.tab1ImageButton1);
			final RelativeLayout playlistView = (RelativeLayout) v
					.findViewById(R.id.tab1PlayListView);

			// The first tip points at the thumbnail found in the host activity's layout, not in
			// this fragment's view.
			showcaseView = new ShowcaseView.Builder(getActivity())
					.setTarget(new ViewTarget(
							(ImageView) getActivity().findViewById(
									R.id.searchTab_thumbnail)))
					.setStyle(R.style.CustomShowcaseTheme)
					.setContentTitle(getString(R.string.instruction_head10))
					.setContentText(getString(R.string.instruction_line10))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Steps: 0 moves to the add button, 1 to the centre of the playlist
							// view, 2 changes only the text, 3 points lower and relabels the
							// button, and 4 hides the overlay and saves the flag. Taps after step
							// 4 match no case.
							switch (counter) {
							case 0:
								showcaseView
										.setShowcase(new ViewTarget(addButton),
												true);
								showcaseView
										.setContentTitle(getString(R.string.instruction_head13));
								showcaseView
										.setContentText(getString(R.string.instruction_line13));
								break;
							case 1:
								// Targets the centre of the playlist view in window coordinates.
								// For example, a view at (0, 200) sized 720×1000 gives x1 = 0 +
								// 720/2 = 360 and y1 = 200 + 1000/2 = 700.
								int[] location1 = new int[2];
								playlistView.getLocationInWindow(location1);
								int x1 = location1[0] + playlistView.getWidth()
										/ 2;
								int y1 = location1[1] + playlistView.getHeight()
										/ 2;

								PointTarget point1 = new PointTarget(x1, y1);
								showcaseView.setShowcase(point1, true);
								showcaseView
										.setContentTitle(getString(R.string.instruction_head11));
								showcaseView
										.setContentText(getString(R.string.instruction_line11));
								break;
							case 2:
								showcaseView
										.setContentTitle(getString(R.string.instruction_head14));
								showcaseView
										.setContentText(getString(R.string.instruction_line14));
								break;
							case 3:
								int[] location2 = new int[2];
								playlistView.getLocationInWindow(location2);
								int x2 = location2[0] + playlistView.getWidth()
										/ 2;
								// Three quarters down instead of the middle. For the same view, y2
								// = 200 + 1000*3/4 = 950. The multiplication runs before the
								// integer division.
								int y2 = location2[1] + playlistView.getHeight()
										* 3 / 4;

								PointTarget point2 = new PointTarget(x2, y2);
								showcaseView.setShowcase(point2, true);
								showcaseView
										.setContentTitle(getString(R.string.instruction_head12));
								showcaseView
										.setContentText(getString(R.string.instruction_line12));
								showcaseView
										.setButtonText(getString(R.string.instruction_gotit));
								break;
							case 4:
								showcaseView.hide();
								setSharedPreff();

								break;
							}

							counter++;
						}
					}).build();
		}

	}

	/**
	 * commit() writes synchronously, so the flag is stored before the method returns.
	 */
	private void setSharedPreff() {
		SharedPreferences prefs = getActivity().getSharedPreferences(
				PREFERENCE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(INSTRUCTION_PLAYLIST_PAGE, true);
		editor.commit();
	}
}
