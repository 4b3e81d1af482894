/*
 * Shows a list of songs from the device media store with a now-playing bar, and returns the user's
 * choice to whichever activity started it. It binds to AnyplayerMainService through a Messenger
 * from onResume to onPause. The service's messages update the now-playing song and the play/pause
 * icon, or close the screen. A picked song goes back as result 200 with songIndex, songList and
 * songListIndex extras, and result 500 asks the caller to show the player. setListViewOnTab fills
 * playListID, playListSongNames and SongListArray together, so one row position indexes all three;
 * it reads ListViewNumber, where and whereVal, which must be set before it runs.
 */
package com.dravenor.trialanyplayer;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravenor.trialanyplayerCus.CommonListViewHolder;
import com.player.anyplayertrial.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SongListCommonClass extends ListActivity {

	/**
	 * Preference file and keys read by loadFormPref; the saved song list is a colon-separated
	 * string of integer ids.
	 */
	final private String STATE_SONG_ID = "com.anyplayer.songId";
	final private String PREFERENCE_NAME = "com.anyplayertrial.savePreff";
	final private String STATE_SONGLIST = "com.anyplayer.songList";
	final private String STATE_CURRENT_INDEX = "com.anyplayer.songIdIndex";

	/**
	 * Used when the editor is opened, but onActivityResult acts only on the result code, so this
	 * request code changes nothing there.
	 */
	private static final int REQUEST_CODE_EDIT = 1;

	/**
	 * -1 means no known song; loadFormPref replaces it only when a saved id and list both exist.
	 */
	int currentSongID = -1;
	int currentSongIndex;
	/**
	 * Filled only by loadFormPref; stays null when no state was saved, and is then sent as a null
	 * songList extra.
	 */
	ArrayList<Integer> songsList;

	/**
	 * Parallel to playListSongNames and SongListArray: index i in each describes the same list
	 * row.
	 */
	ArrayList<Integer> playListID = null;
	ArrayList<String> playListSongNames = null;

	Context context;

	boolean mIsBound;
	// for album song list tab
	ArrayList<HashMap<String, String>> SongListArray;
	Cursor cursor;

	ArrayList<String> folderSong;

	ImageView songThumbNail, songThumbNail2;
	RelativeLayout songListViewHeader;
	RelativeLayout songListView;

	TextView albumName, albumName2, artistName2;

	String Album = "";
	String AlbumID = "";

	Utilities util;
	ImageButton playPauseCommonButton;

	/**
	 * Chooses the query and menus: 1 and 2 pick a media-store query, below 10 re-queries after
	 * delete, 10 also edits folderSong, 20 is a user playlist and 30 is the queue.
	 */
	int ListViewNumber;
	/**
	 * For list 1 a media-store selection with whereVal arguments; for list 2 parsed as an integer
	 * genre id.
	 */
	String where;
	String[] whereVal;
	Messenger mService = null;
	/**
	 * Now-playing thumbnail set by setNowPlaying and recycled in onDestroy.
	 */
	Bitmap cover;

	LinearLayout songNameArtist2;

	/**
	 * Created with the activity, so service messages run on the UI thread, where the views may be
	 * changed.
	 */
	IncomingHandler inHandlerPlayList = new IncomingHandler();
	final Messenger mMessenger = new Messenger(inHandlerPlayList);

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Wraps the service binder so messages can be sent to the service.
			mService = new Messenger(service);

			try {
				// register this client with the service
				Message msg = Message.obtain(null, AnyplayerMainService.MSG_REGISTER_CLIENT);
				// replyTo gives the service a way to send updates back to IncomingHandler.
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService = null;

		}
	};

	void doBindService() {
		bindService(new Intent(this, AnyplayerMainService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		// Set right after asking to bind, before onServiceConnected runs, so doUnbindService
		// always unbinds once per bind.
		mIsBound = true;

	}

	private void finishActivityPlaylist() {

		finish();

	}

	void doUnbindService() {
		// Guards against calling unbindService twice, which Android rejects with
		// IllegalArgumentException.
		if (mIsBound) {
			if (mService != null) {
				try {
					// unregister this client from the service
					Message msg = Message.obtain(null, AnyplayerMainService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the
					// service
					// has crashed.
				}
			}
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;

		}
	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case AnyplayerMainService.MSG_SET_PLAYSONG_VALUE: // song changed
				// arg1 carries the id of the song now playing.
				setNowPlaying(msg.arg1);

				break;

			case AnyplayerMainService.MSG_SET_PLAY_PAUSE_BUTTON: // playing status changed
				int playingStatus = msg.arg1;
				// arg1 of 1 shows the play icon and -1 the pause icon; any other value leaves the
				// icon unchanged.
				if (playingStatus == 1) { // paused

					playPauseCommonButton
							.setImageResource(R.drawable.shadow_white_play);
				} else if (playingStatus == -1) { // playing
					playPauseCommonButton
							.setImageResource(R.drawable.shadow_white_pause);
				}

				break;

			case AnyplayerMainService.MSG_UNREGISTER_CLIENT: // close playlist activity
				// Unbinds before finishing, so the connection is released as the screen closes at
				// the service's request.
				doUnbindService();
				finishActivityPlaylist();

				break;

			default:
				super.handleMessage(msg);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding in onResume and unbinding in onPause means updates arrive only while the screen
		// is visible.
		doBindService();

	}

	@Override
	protected void onPause() {
		super.onPause();
		doUnbindService();

	}

	@Override
	protected void onDestroy() {
		inHandlerPlayList.removeCallbacks(null);

		// Frees the now-playing bitmap's pixels; it is then nulled so it cannot be reused.
		if (cover != null) {
			cover.recycle();
			cover = null;
		}

		super.onDestroy();

		findViewById(R.id.pager);

		setContentView(new View(SongListCommonClass.this));

		System.gc();

	}

	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();

		}

	}

	/**
	 * Looks up the song's data; index 0 goes to the song-name view and index 1 to the artist view.
	 * It then decodes a 60 by 60 cover from the tags, and when none exists it loads a default
	 * image in the background.
	 */
	private void setNowPlaying(int songID) {

		// set now playing song
		String[] nowPlaySongData = util.returnSongDataWithAlbum(context, songID);

		albumName2.setText(nowPlaySongData[0]);
		artistName2.setText(nowPlaySongData[1]);

		cover = util.decodedFromID3(context, songID, 60, 60);

		songThumbNail2.setImageBitmap(cover);
		if (cover == null) {
			new LoadDefaultMiniSqare(songThumbNail2, context).execute(60);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		int playListThemeNum = ((MyApp) getApplicationContext())
				.getPlayListTheme();
		int mainThemeNum = ((MyApp) getApplicationContext()).getMainTheme();

		if (playListThemeNum == 1) {
			// setTheme only takes effect when called before setContentView below.
			setTheme(R.style.playList_theme_white);
		}

		setContentView(R.layout.activity_album_song_list);

		songThumbNail = (ImageView) findViewById(R.id.tab4ImageView1);
		albumName = (TextView) findViewById(R.id.tab4Txt1);
		songListView = (RelativeLayout) findViewById(R.id.tab4ListView);
		playPauseCommonButton = (ImageButton) findViewById(R.id.searchTab_play_pauseCommon);
		songListViewHeader = (RelativeLayout) findViewById(R.id.tab4Header);

		albumName2 = (TextView) findViewById(R.id.searchTab_song_nameCommon);
		artistName2 = (TextView) findViewById(R.id.searchTab_song_atristCommon);
		songThumbNail2 = (ImageView) findViewById(R.id.searchTab_thumbnailCommon);
		songNameArtist2 = (LinearLayout) findViewById(R.id.searchTab_song_name_artistCommon);

		// Kept as the Context passed to Utilities and other helpers.
		context = this;

		// set theme
		if (playListThemeNum == 0) {
			songListView.setBackgroundResource(R.drawable.tab_back);
		} else if (playListThemeNum == 1) {
			songListViewHeader.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.metalic_background_tile));
			songListView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.metalic_background_tile));

			RelativeLayout searBarCommon = (RelativeLayout) findViewById(R.id.searchTabCommon);
			searBarCommon.setBackgroundResource(R.color.background_white);
		}

		util = new Utilities();

		// restore save preff
		int tempCurrentSongID;
		// A running service knows the current song; otherwise saved preferences are read, which
		// also fill songsList and currentSongIndex for later use.
		if (AnyplayerMainService.hasInstance()) {
			tempCurrentSongID = AnyplayerMainService.get(this).getCurrentSongID();
		} else {
			this.loadFormPref();
			tempCurrentSongID = this.currentSongID;
		}

		// set now playing song
		if (tempCurrentSongID != -1) {

			// Only a known song fills the now-playing bar; the play icon is set only when the
			// service exists.
			this.setNowPlaying(tempCurrentSongID);

			// set play button
			if (AnyplayerMainService.hasInstance()) {
				AnyplayerMainService instance = AnyplayerMainService.get(context);
				if (instance.isPlaying()) {
					playPauseCommonButton
							.setImageResource(R.drawable.shadow_white_pause);
				} else {
					playPauseCommonButton
							.setImageResource(R.drawable.shadow_white_play);
				}

			}

		}

		songThumbNail2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (AnyplayerMainService.hasInstance()) {
					// Inside a tab host the result must go to the parent activity, otherwise to
					// this one's caller; 500 asks the caller to show the player.
					if (SongListCommonClass.this.getParent() == null) {
						setResult(500,null);
					} else {
						SongListCommonClass.this.getParent().setResult(500,
								null);
					}
					finish();

				} else {
					// Without a service, the saved queue is rebuilt from preferences and sent back
					// as a play request.
					loadSongWhenUserKillServiceManually();
				}
			}
		});

		songNameArtist2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same behaviour as tapping the thumbnail.
				if (AnyplayerMainService.hasInstance()) {
					if (SongListCommonClass.this.getParent() == null) {
						setResult(500,null);
					} else {
						SongListCommonClass.this.getParent().setResult(500,
								null);
					}
					finish();

				} else {
					loadSongWhenUserKillServiceManually();
				}

			}
		});

		ImageButton searchButtonCommon = (ImageButton) findViewById(R.id.searchTab_button_searchCommon);

		searchButtonCommon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getApplicationContext(),
						SearchActivity.class);
				// The search screen's result code 200 or 500 is forwarded by onActivityResult.
				startActivityForResult(intent, 200);
			}
		});

		// on click play button play or pause
		playPauseCommonButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AnyplayerMainService.hasInstance()) {
					// The icon is not changed here; it changes when the service sends
					// MSG_SET_PLAY_PAUSE_BUTTON.
					AnyplayerMainService.get(context).playPause();
				}

			}
		});

		View seperator = findViewById(R.id.anyPlayerSeparatorCommon);
		// Main themes 1, 2 and 3 color the separator; any other value keeps the layout's color.
		if (mainThemeNum == 1) {
			seperator.setBackgroundResource(R.color.actionbar_green);
		} else if (mainThemeNum == 2) {
			seperator.setBackgroundResource(R.color.actionbar_blue);
		} else if (mainThemeNum == 3) {
			seperator.setBackgroundResource(R.color.actionbar_pink);
		}

	}

	public void registerContextMenuCommon() {
		// Lets long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row position indexes playListID, and the whole list is passed so playback can
		// continue through it.
		playSong(playListID.get(position), position, playListID,
				playListSongNames);
	}

	private void setImageOnHeader() {
		songListViewHeader.setBackgroundDrawable(new BitmapDrawable(util
				.decodedFirstOneFromID3(context, playListID, 200, 100)));
	}

	/**
	 * songId is a song id, sent as "songIndex"; songIds holds the ids, sent as "songList", and
	 * position the index within it, sent as "songListIndex".
	 */
	public void playSong(int songId, int position,
			ArrayList<Integer> songIds, ArrayList<String> songNames) {

		// Example: tapping row 2 of ids [5, 9, 12] sends songIndex 12, songList [5, 9, 12] and
		// songListIndex 2.
		Intent in = new Intent(getApplicationContext(), MainActivity.class);
		in.putExtra("songIndex", songId);
		in.putExtra("songList", songIds);
		in.putExtra("songListIndex", position);

		// the queue list is not written back to file
		if (ListViewNumber != 30) {
			util.writeToFile(context, songNames);
		}

		if (getParent() == null) {
			setResult(200, in);
		} else {
			getParent().setResult(200, in);
		}
		finish();

	}

	public void setListViewOnTab(int listViewNumber) {
		// Fresh lists on each call keep the three lists aligned and stop a refresh after delete
		// from appending rows twice.
		playListID = new ArrayList<Integer>();
		playListSongNames = new ArrayList<String>();
		SongListArray = new ArrayList<HashMap<String, String>>();
		cursor = null;

		String ID, TITLE, ARTIST, DURATION;

		String[] projection = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.ALBUM_ID };

		// 1 queries all audio filtered by where and whereVal, sorted by title; 2 reads the members
		// of the genre whose id is parsed from where.
		if (listViewNumber == 1) {

			cursor = this.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
					where, whereVal, MediaStore.Audio.Media.TITLE);

		} else if (listViewNumber == 2) {

			Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external",
					Integer.parseInt(where));
			cursor = this.getContentResolver().query(uri, projection, null,
					null, null);

		}

		while (cursor.moveToNext()) {

			ID = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
			TITLE = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			ARTIST = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			DURATION = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

			// A missing or blank duration becomes "0" so formatting gets a number; other bad text
			// is caught below and shown as "Err".
			if (DURATION == null || DURATION.trim().isEmpty()) {
				DURATION = "0";
			}

			String dura;

			try {
				dura = util.milliSecondsToTimer(DURATION);
			} catch (NumberFormatException e) {
				dura = "Err";
			} catch (NullPointerException e) {
				dura = "Err";
			}

			// Overwritten on every row, so it ends holding the last row's album id.
			AlbumID = cursor
					.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

			// putting outputs to the HashMap
			HashMap<String, String> datamap = new HashMap<String, String>();
			datamap.put("song_title", TITLE);
			datamap.put("song_artist", ARTIST);
			datamap.put("song_duration", dura);
			SongListArray.add(datamap);

			playListID.add(Integer.parseInt(ID));
			// Row record format: id, title, artist and duration text joined by "&_&=#", e.g.
			// "42&_&=#Title&_&=#Artist&_&=#" followed by the duration.
			playListSongNames.add(ID
					+ "&_&=#" + TITLE
					+ "&_&=#" + ARTIST
					+ "&_&=#" + dura);

		}
		cursor.close();

		// The adapter gets the playlist theme number along with the rows.
		CommonListViewHolder adapter = new CommonListViewHolder(context,
				SongListArray, ((MyApp) context.getApplicationContext())
						.getPlayListTheme());

		setListAdapter(adapter);

	}

	public void moreOptionClickedHandler(View in) {
		// Turns a tap on the given view into a long click, which runs any long-click or
		// context-menu handling set up for that view.
		in.performLongClick();
	}

	public void setAlbumArt(String songPath) {

		// This local variable hides the field, so this bitmap is not recycled in onDestroy.
		Bitmap cover;

		// set album art
		String albumArt = util.getAlbumArt(context, songPath);

		if (albumArt != null) {
			// Decodes the album art file scaled for a 60 by 60 thumbnail; with no art, a
			// placeholder image is shown.
			cover = util.decodeSampledBitmapFromFile(albumArt, 60, 60);
			songThumbNail.setImageBitmap(cover);
		} else {
			songThumbNail.setImageResource(R.drawable.empty_thumnail_mini);
		}

	}

	public void refreshScreen() {

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();

		// 20 and 30 get their own menus; every other list gets the general song menu.
		if (ListViewNumber == 20) { // user playlist
			inflater.inflate(R.menu.playlist_in_longpress_menu, menu);
		} else if (ListViewNumber == 30) { // queue
			inflater.inflate(R.menu.queue_longpress_menu, menu);
		} else {
			inflater.inflate(R.menu.song_longpress_menu, menu);
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// info.position is the long-pressed row and indexes both playListID and SongListArray.
		int songId = playListID.get(info.position);
		HashMap<String, String> row = SongListArray.get(info.position);

		switch (item.getItemId()) {

		case R.id.song_list_play:

			ArrayList<Integer> tempList = new ArrayList<Integer>();
			// Plays just this song: single-item lists with position 0, its record built in the
			// same format as setListViewOnTab's.
			tempList.add(songId);

			ArrayList<String> tempList2 = new ArrayList<String>();
			tempList2.add(songId + "&_&=#" + row.get("song_title")
					+ "&_&=#"
					+ row.get("song_artist") + "&_&=#" + row.get("song_duration"));

			playSong(songId, 0, tempList, tempList2);

			return true;

		case R.id.song_list_play_all:

			// Plays the whole list starting at the pressed row.
			playSong(songId, info.position, playListID, playListSongNames);

			return true;

		case R.id.song_list_add_playlist:
			// invoke playlists screen

			util.songAddToPlaylist(context, songId);

			return true;

		case R.id.song_list_add_queue:

			// write this song id on to file
			util.appendToFile(context, songId);
			// then add song to song list immediately
			AnyplayerMainService.get(context).addToSongList(songId);

			return true;

		case R.id.song_list_delete:

			setDeleteMenu(context, songId, info.position);

			return true;

		case R.id.song_list_edit:

			// pathData[0] is the song's location, parsed as the edit Uri.
			String[] pathData = util.returnSongLocationWithAlbumArtLoc(context,
					songId);

			try {

				Intent editorIntent = new Intent(Intent.ACTION_EDIT,
						Uri.parse(pathData[0]));

				// open editor without get content
				editorIntent.putExtra("was_get_content_intent", false);

				// An explicit class name targets the cutter activity directly; any failure to
				// start it is only logged.
				editorIntent.setClassName("com.player.anyplayertrial",
						"com.dravenor.mp3Cutting.AnyPlayerCutterActivity");

				startActivityForResult(editorIntent, REQUEST_CODE_EDIT);

			} catch (Exception e) {
				Log.e("AnyPlayer", "Couldn't start editor");
			}

			return true;

		case R.id.song_list_share:
			util.ShareSong(context, songId, this);
			return true;

		case R.id.song_list_detail:

			util.songShowDetail(context, songId);

			return true;

		default:
			return false;
		}

	}

	public void setDeleteMenu(final Context con, final int songId,
			final int position) {

		// colorCode[0] is the dialog theme, and colorCode[1] is the title divider color applied
		// after show().
		int[] colorCode = util.getColorCodeForTheme(context);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con,
				colorCode[0]);

		alertDialogBuilder

				.setCancelable(true)
				.setTitle(R.string.msg_r_u_sure_del_song)

				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								// delete song here
								boolean status = util.deleteTrack(con, songId);

								if (status) {

									// After a successful delete, lists below 10 re-query. List 10
									// first drops the entry from folderSong, and list 30 removes
									// the record and rewrites the saved file before re-querying.
									if (ListViewNumber < 10) {

										setListViewOnTab(ListViewNumber);

									} else if (ListViewNumber == 10) {
										// folderSong is offset by two from list rows, e.g.
										// deleting row 0 removes folderSong element 2.
										folderSong.remove(position + 2);

										setListViewOnTab(ListViewNumber);

									} else if (ListViewNumber == 20) {
										// refresh screen
										refreshScreen();

									} else if (ListViewNumber == 30) {

										playListSongNames.remove(position);
										util.writeToFile(context,
												playListSongNames);

										setListViewOnTab(ListViewNumber);

									}

								}

							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setMessage(R.string.msg_del_device);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		util.setTitleDivider(alertDialog, colorCode[1], con);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Results 200 and 500 from search or the editor are passed on to this screen's caller, and
		// it closes; other codes keep it open.
		if (resultCode == 200) {
			if (getParent() == null) {
				setResult(200, data);
			} else {
				getParent().setResult(200, data);
			}
			finish();
		} else if (resultCode == 500) {
			if (getParent() == null) {
				setResult(500,null);
			} else {
				getParent().setResult(500,
						null);
			}
			finish();
		}

	}

	public void loadFormPref() {
		SharedPreferences prefs = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// read preferences
		int tempcurrentSongID = prefs.getInt(STATE_SONG_ID, -1);
		String savedSongIds = prefs.getString(STATE_SONGLIST, null);
		int currentSongIndxMainInt = prefs.getInt(STATE_CURRENT_INDEX, 0);

		// Both a saved id and a saved list are needed; otherwise the fields keep their values.
		if (tempcurrentSongID != -1 && savedSongIds != null) {
			currentSongID = tempcurrentSongID;

			// Example: "5:9:12" becomes [5, 9, 12]; a part that is not an integer throws
			// NumberFormatException.
			String songIdParts[] = savedSongIds.split(":");

			songsList = new ArrayList<Integer>();

			for (int i = 0; i < songIdParts.length; i++) {
				songsList.add(Integer.parseInt(songIdParts[i]));
			}

			currentSongIndex = currentSongIndxMainInt;
		}

	}

	/**
	 * Used when the service is not running: reloads saved state and returns it as result 200, like
	 * playSong. With nothing saved, the extras carry -1 and a null list.
	 */
	public void loadSongWhenUserKillServiceManually() {

		// restore save preferences
		loadFormPref();

		// populate data when user killed service manually
		Intent in = new Intent(this, MainActivity.class);
		in.putExtra("songIndex", currentSongID);
		in.putExtra("songList", songsList);
		in.putExtra("songListIndex", currentSongIndex);

		if (getParent() == null) {
			setResult(200, in);
		} else {
			getParent().setResult(200, in);
		}
		finish();
	}

}
