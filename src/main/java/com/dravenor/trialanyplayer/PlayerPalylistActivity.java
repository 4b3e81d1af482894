/*
 * Shows a now-playing strip above a swipeable six-page library browser and keeps the strip in step
 * with a playback service. onCreate reads theme choices from the application object, fills the
 * strip from the running service or from saved preferences, and builds the pages through
 * TabsAdapter, which keeps the TabHost and ViewPager selections linked. It then runs the first-use
 * instruction flow. Between onResume and onPause the activity is bound to the service, registered
 * through a Messenger pair, and IncomingHandler applies the song and play/pause updates the
 * service sends. Results from child screens with codes 200, 400 or 500 are passed back to the
 * caller, or to the parent activity when there is one, before the activity finishes.
 */
package com.dravenor.trialanyplayer;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dravenor.trialanyplayerCus.PlayerExpireMsg;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.player.anyplayertrial.R;

import java.util.ArrayList;

public class PlayerPalylistActivity extends FragmentActivity {
	
	/**
	 * Keys into the private preference file named by PREFERENCE_NAME; loadFormPref reads the saved
	 * song id, the colon-separated song list and the list index under the three STATE_ keys.
	 */
	private final String STATE_SONG_ID = "com.anyplayer.songId";
	private final String PREFERENCE_NAME = "com.anyplayertrial.savePreff";
	private final String STATE_SONGLIST = "com.anyplayer.songList";
	private final String STATE_CURRENT_INDEX = "com.anyplayer.songIdIndex";
	/**
	 * Flags in the same preference file; instruction() opens the settings page or the overlay only
	 * while the matching flag is false, and setSharedPreff sets the playlist flag once the overlay
	 * finishes.
	 */
	final String INSTRUCTION_PLAYLIST_PAGE = "com.anyplayer.instructionPlayListPage";
	final String INSTRUCTION_SETTINGS_PAGE = "com.anyplayer.instructionSettingPage";
	
	TextView albumName;
	TextView artistName;
	ImageView songThumbNail;
	ImageButton playPauseCommonButton;
	LinearLayout songNameArtist;
	ViewPager mViewPager;
	TabHost mTabHost;
	TabsAdapter mTabsAdapter;


	/**
	 * Assigned and recoloured only when themeCode is 1; with any other theme both stay null.
	 */
	ViewPager Pager;
	RelativeLayout SearchTab;
    View anyPlayerSeparator;
    /**
     * Set from the launching intent's extra; while true, tapping the thumbnail or the name does
     * not close the activity, and the next setNowPlaying clears it.
     */
    private boolean playlistOpenStatus=false;
	/**
	 * Last decoded thumbnail bitmap, recycled in onDestroy.
	 */
	Bitmap cover;
	Utilities util;
	/**
	 * Together with songsList and currentSongIndex, written only by loadFormPref and only when
	 * saved data exists; otherwise each keeps its previous value.
	 */
	int currentSongID;
	Context conte;
	IncomingHandler inHandlerPlayList = new IncomingHandler();
	/**
	 * Passed to the service as replyTo, so service messages are handled by inHandlerPlayList on
	 * the main thread.
	 */
	final Messenger mMessenger = new Messenger(inHandlerPlayList);
	Messenger mService = null;
	/**
	 * Set as soon as binding is requested, not when the connection arrives, so doUnbindService
	 * unbinds even if onServiceConnected never ran.
	 */
	boolean mIsBound;
	ArrayList<Integer> songsList;
	int currentSongIndex;
	HorizontalScrollView hScrollView;
	/**
	 * mainThemeCode 1, 2 or 3 selects green, blue or pink accents; themeCode 1 selects the white
	 * playlist theme; albumViewCode 2 selects Tab4 for albums and any other value selects
	 * Tab4Grid. All three are overwritten in onCreate.
	 */
	int mainThemeCode=2;
	int albumViewCode = 1;
	int themeCode=0;

	private ShowcaseView showcaseView;
	/**
	 * Step of the instruction overlay; each overlay click handles the current step and then
	 * increments it.
	 */
	private int counter=0;

	class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AnyplayerMainService.MSG_SET_PLAYSONG_VALUE:

				// arg1 carries the song id, which setNowPlaying turns into title, artist and
				// thumbnail.
				setNowPlaying(msg.arg1);
				break;
			case AnyplayerMainService.MSG_UNREGISTER_CLIENT:
				// The service asked to drop this client, so the activity unbinds and closes.
				doUnbindService();
				finishActivityPlaylist();
				break;
			case AnyplayerMainService.MSG_SET_PLAY_PAUSE_BUTTON:
				
				// arg1 of 1 shows the play image and -1 shows the pause image; any other value
				// leaves the button unchanged.
				if(msg.arg1==1){
					playPauseCommonButton.setImageResource(R.drawable.shadow_white_play);
				}else if(msg.arg1==-1){
					playPauseCommonButton.setImageResource(R.drawable.shadow_white_pause);
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	

	

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Wraps the binder and registers at once with mMessenger as replyTo; if send throws,
			// the exception is swallowed and no updates will arrive.
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, AnyplayerMainService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	void doBindService() {
		bindService(new Intent(this, AnyplayerMainService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private void finishActivityPlaylist() {
		this.finish();

	}

	void doUnbindService() {
		// Does nothing when not bound, so a second call after onPause has no effect; the
		// unregister message is sent only if the connection was ever established.
		if (mIsBound) {
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, AnyplayerMainService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
				}
			}
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	protected void onResume() {
		super.onResume();

		// Binding in onResume and unbinding in onPause means service updates reach the strip only
		// while the activity is in the foreground.
		doBindService();
	}

	protected void onPause() {
		super.onPause();

		doUnbindService();
	}

	@Override
	protected void onDestroy() {

		inHandlerPlayList.removeCallbacks(null);
		// Recycling the thumbnail bitmap frees its pixel memory; cover is nulled so it is not used
		// afterwards.
		if (cover != null) {
			cover.recycle();
			cover = null;
		}
		super.onDestroy();
		// Unbind all view from drawable
		View pag = findViewById(R.id.pager);
		setContentView(new View(this));
		unbindDrawables(pag);
		System.gc();
	}


	/**
	 * Depth first, clears each background drawable's callback and then empties every ViewGroup
	 * only after its children have been processed, so the drawables no longer hold references to
	 * the views.
	 */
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


	private void setNowPlaying(int id_song) {

		// data[0] goes to albumName and data[1] to artistName.
		String[] data = util.returnSongDataWithAlbum(conte, id_song);
		albumName.setText(data[0]);
		artistName.setText(data[1]);
		int thumbSize = (int) getResources().getDimension(R.dimen.small_image_size_two);
		// Decoded at a square size taken from a dimension resource; when no embedded image is
		// found, cover is null and LoadDefaultMiniSqare fills the view asynchronously at the same
		// size.
		cover = util.decodedFromID3(conte, id_song, thumbSize, thumbSize);

		songThumbNail.setImageBitmap(cover);
		if (cover == null) {
			new LoadDefaultMiniSqare(songThumbNail, conte).execute(thumbSize);
		}
		if(playlistOpenStatus){
			
			playlistOpenStatus = false;
		}
	}

	public void moreOptionClickedHandler(View v){
		v.performLongClick();
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Theme values are read before setContentView, because setTheme only affects views
		// inflated after it.
		themeCode = ((MyApp) getApplication()).getPlayListTheme();
		mainThemeCode =  ((MyApp) getApplication()).getMainTheme();
		albumViewCode = ((MyApp) getApplication()).getAlbumViewSelection();
		
		if(themeCode==1){
			setTheme(R.style.playList_theme_white);
		}
		
		setContentView(R.layout.player_playlist);

		Intent i = getIntent();
		playlistOpenStatus = i.getBooleanExtra("com.player.anyplayer.AlbumID", false);
		
		albumName = (TextView) findViewById(R.id.searchTab_song_name);

		artistName = (TextView) findViewById(R.id.searchTab_song_atrist);
		
		if(themeCode==1){
		Pager = (ViewPager) findViewById(R.id.pager);
		SearchTab = (RelativeLayout) findViewById(R.id.searchTab);
		
		Pager.setBackgroundResource(R.drawable.metalic_background_tile);
        SearchTab.setBackgroundResource(R.color.background_white);
        
		}

		
		songThumbNail = (ImageView) findViewById(R.id.searchTab_thumbnail);

		songNameArtist = (LinearLayout) findViewById(R.id.searchTab_song_name_artist);

		playPauseCommonButton = (ImageButton) findViewById(R.id.searchTab_play_pause);
		
		ImageButton searchTab_button_search = (ImageButton)findViewById(R.id.searchTab_button_search);
		
		searchTab_button_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
			    // Request code 200; onActivityResult acts on the result code and forwards results
			    // 200, 400 and 500 regardless of which screen returned them.
			    startActivityForResult(intent, 200);
				
			}
		});
		util = new Utilities();

		conte = this;
		// Taken from the running service when there is one, otherwise from saved preferences; -1
		// means no song, and the strip then keeps its layout defaults.
		int currentSongId = -1;

		if (AnyplayerMainService.hasInstance()) {
			currentSongId = AnyplayerMainService.get(this).getCurrentSongID();
		} else {
			loadFormPref();
			currentSongId = currentSongID;
		}

		if (currentSongId != -1) {
			setNowPlaying(currentSongId);
			
			// The play/pause image is set only when the service is running; otherwise the layout's
			// image stays.
			if(AnyplayerMainService.hasInstance()){
				if(AnyplayerMainService.get(conte).isPlaying()){
					playPauseCommonButton.setImageResource(R.drawable.shadow_white_pause);
				}else{
					playPauseCommonButton.setImageResource(R.drawable.shadow_white_play);
				}
			}
		}

		songThumbNail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With the service running, a tap closes this screen unless it was opened with the
				// playlist flag or no song is loaded; without the service, the saved queue is sent
				// back to MainActivity instead.
				if (AnyplayerMainService.hasInstance()) {
					
					if(!playlistOpenStatus){
						if (AnyplayerMainService.get(conte).getCurrentSongID() != -1) {
							finish();
						}
					}

				} else {
					loadSongWhenUserKillServiceManually();
				}

			}
		});

		songNameArtist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AnyplayerMainService.hasInstance()) {
					if(!playlistOpenStatus){
						if (AnyplayerMainService.get(conte).getCurrentSongID() != -1) {
							finish();
						}
					}

				} else {
					loadSongWhenUserKillServiceManually();
				}
			}
		});

		playPauseCommonButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AnyplayerMainService.hasInstance()) {
					// Calls the service instance directly rather than through the Messenger and
					// does nothing when the service isn't running; the button image is not changed
					// here.
					AnyplayerMainService.get(conte).playPause();
				}
			}
		});

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		
		anyPlayerSeparator = findViewById(R.id.anyPlayerSeparator);
		// Values other than 1, 2 or 3 keep the separator background from the layout.
		if(mainThemeCode==1){
			anyPlayerSeparator.setBackgroundResource(R.color.actionbar_green);
		}else if(mainThemeCode==2){
			anyPlayerSeparator.setBackgroundResource(R.color.actionbar_blue);
		}else if(mainThemeCode==3){
			anyPlayerSeparator.setBackgroundResource(R.color.actionbar_pink);
		}   
		
		// setBackground exists only from Jelly Bean on, so older versions use
		// setBackgroundDrawable; both branches pick the same drawable, and the NewApi suppression
		// on onCreate covers the newer call.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
		if(themeCode== 0){
		mTabHost.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tab_back_sharp));
		}else if(themeCode== 1){
			if(mainThemeCode==1){
				mTabHost.setBackgroundDrawable(this.getResources().getDrawable(R.color.actionbar_green));
			}else if(mainThemeCode==2){
				mTabHost.setBackgroundDrawable(this.getResources().getDrawable(R.color.actionbar_blue));
			}else if(mainThemeCode==3){
				mTabHost.setBackgroundDrawable(this.getResources().getDrawable(R.color.actionbar_pink));
			}
			
		}
		}else{
			if(themeCode== 0){
		mTabHost.setBackground(this.getResources().getDrawable(R.drawable.tab_back_sharp));
			}else if(themeCode== 1){
				if(mainThemeCode==1){
					mTabHost.setBackground(this.getResources().getDrawable(R.color.actionbar_green));
				}else if(mainThemeCode==2){
					mTabHost.setBackground(this.getResources().getDrawable(R.color.actionbar_blue));
				}else if(mainThemeCode==3){
					mTabHost.setBackground(this.getResources().getDrawable(R.color.actionbar_pink));
				}
				
			}
			
		}
		// setup() must run before any tab is added to a TabHost found by id.
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		hScrollView = (HorizontalScrollView) findViewById(R.id.tabsScroll);
		// The adapter constructor attaches itself to the pager and as listener to both the TabHost
		// and the pager.
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager,hScrollView);

		TabHost.TabSpec spec1;
		TabHost.TabSpec spec2;
		TabHost.TabSpec spec3;
		TabHost.TabSpec spec4;
		TabHost.TabSpec spec5;
		TabHost.TabSpec spec6;
		spec1 = mTabHost.newTabSpec("Tab 1");
		spec1.setIndicator(getTabIndicator(this,"", R.drawable.play_list_in));

		spec2 = mTabHost.newTabSpec("Tab 2");
		spec2.setIndicator(getTabIndicator(this, "",R.drawable.all_music));

		spec3 = mTabHost.newTabSpec("Tab 3");
		spec3.setIndicator(getTabIndicator(this,"", R.drawable.folder));

		spec4 = mTabHost.newTabSpec("Tab 4");
		spec4.setIndicator(getTabIndicator(this,"", R.drawable.album));

		spec5 = mTabHost.newTabSpec("Tab 5");
		spec5.setIndicator(getTabIndicator(this,"", R.drawable.artist));

		spec6 = mTabHost.newTabSpec("Tab 6");
		spec6.setIndicator(getTabIndicator(this,"", R.drawable.genres_one));

		// Call order sets page positions: 0 Tab2, 1 album view, 2 Tab1, 3 Tab3, 4 Tab5, 5 Tab6;
		// the instruction overlay relies on positions 0, 1 and 2, for example it looks for
		// tab1ImageButton1 on page 2.
		mTabsAdapter.addTab(spec2, Tab2.class, null);
		if(albumViewCode==2){
			mTabsAdapter.addTab(spec4, Tab4.class, null);
		}else{
			mTabsAdapter.addTab(spec4, Tab4Grid.class, null);
		}
		
		mTabsAdapter.addTab(spec1, Tab1.class, null);
		mTabsAdapter.addTab(spec3, Tab3.class, null);
		mTabsAdapter.addTab(spec5, Tab5.class, null);
		mTabsAdapter.addTab(spec6, Tab6.class, null);
		
		if (savedInstanceState != null) {
			// Restores by tag, so the choice survives recreation even though tags are plain "Tab
			// n" strings.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); // set the tab as per
															// the saved state
		}

		// The expiry check runs only for unpurchased copies; when chkExpiry returns true,
		// PlayerExpireMsg shows its message in mode 1 for this activity.
		if(!MainActivity.isPurchased){
			
			boolean result = ((MyApp)getApplication()).chkExpiry();
			if(result){
				PlayerExpireMsg msg = new PlayerExpireMsg();
				msg.showExpireMessage(1, this);
			}
		}
		
		//Instruction dialog
		instruction();
	}
	
	/**
	 * Inflates tab_layout, chooses the indicator background from the mainThemeCode and themeCode
	 * pair and sets only the icon; for example mainThemeCode 2 with themeCode 1 gives the
	 * blue-white indicator, and pairs outside 1–3 and 0–1 keep the layout's background.
	 */
	public View getTabIndicator(Context context, String title, int icon) {
		  View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
		  
		  if(mainThemeCode==1){
				if(themeCode== 0){
		  view.setBackgroundResource(R.drawable.tab_indicator_ab_trans_green);
				}else if(themeCode== 1){
					view.setBackgroundResource(R.drawable.tab_indicator_ab_trans_green_white);
				}
		  }else if(mainThemeCode==2){
			  if(themeCode== 0){
		  view.setBackgroundResource(R.drawable.tab_indicator_ab_trans_blue);
			  }else if(themeCode== 1){
				  view.setBackgroundResource(R.drawable.tab_indicator_ab_trans_blue_white);
			  }
		  }else if(mainThemeCode==3){
			  if(themeCode== 0){
		  view.setBackgroundResource(R.drawable.tab_indicator_ab_trans_pink);
			  }else if(themeCode== 1){
				  view.setBackgroundResource(R.drawable.tab_indicator_ab_trans_pink_white);
			  }
		  }
		  
		  ImageView iv = (ImageView) view.findViewById(R.id.imageView);
		  iv.setImageResource(icon);
		  
		  return view;
		 }

	/**
	 * Reloads the saved queue and returns it to the caller as result 200 with song id, list and
	 * index extras; if nothing was saved, whatever the fields already held is sent, possibly a
	 * null list.
	 */
	public void loadSongWhenUserKillServiceManually() {

		loadFormPref();

		Intent mainAct = new Intent(PlayerPalylistActivity.this,
				MainActivity.class);
		mainAct.putExtra("songIndex", currentSongID);
		mainAct.putExtra("songList", songsList);
		mainAct.putExtra("songListIndex", currentSongIndex);

		if (this.getParent() == null)
			setResult(200, mainAct);
		else
			this.getParent().setResult(200, mainAct);

		this.finish();
	}

	/**
	 * Fields change only when both the song id and the list are present; a saved list "12:7:30"
	 * becomes [12, 7, 30], and an element that is not an integer makes parseInt throw.
	 */
	public void loadFormPref() {
		SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		int songId = pref.getInt(STATE_SONG_ID, -1);
		String listStr = pref.getString(STATE_SONGLIST, null);
		int index = pref.getInt(STATE_CURRENT_INDEX, 0);

		if (songId != -1 && listStr != null) {
			currentSongID = songId;
			String[] strArray = listStr.split(":");
			songsList = new ArrayList<Integer>();
			for (int i = 0; i < strArray.length; i++) {
				songsList.add(Integer.parseInt(strArray[i]));

			}
			currentSongIndex = index;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Results 200 and 400 pass the returned intent on, and 500 passes no data; each then
		// finishes this screen, and the setting goes to the parent activity when this one is
		// embedded.
		if (resultCode == 200) {

			if (this.getParent() == null)
				setResult(200, data);
			else
				this.getParent().setResult(200, data);

			this.finish();
		}else if(resultCode==400){
			
			if(this.getParent()==null) setResult(400, data);
			else this.getParent().setResult(400, data);
			
			this.finish();
			
		}
		else if (resultCode == 500) {
			if (this.getParent() == null)
				setResult(500, null);
			else
				this.getParent().setResult(500, null);

			this.finish();
		} else if(requestCode ==100 && resultCode == RESULT_CANCELED){
			
			// The settings page was opened with request code 100; when it is cancelled,
			// instruction() runs again and re-checks both flags.
			instruction();
		}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save the current tab
		outState.putString("tab", mTabHost.getCurrentTabTag());

	}

	/**
	 * Only moves the pager; onPageSelected then brings the TabHost selection along.
	 */
	public void setCurrentTab(int i) {
		mViewPager.setCurrentItem(i);
	}

	/**
	 * The TabHost shows only the tab strip, with empty dummy content; the visible pages are
	 * fragments the pager creates from the class stored for each position.
	 */
	public class TabsAdapter extends FragmentPagerAdapter implements
			TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		private final HorizontalScrollView hScrollView;
		/**
		 * Index here equals both the pager position and the TabHost tab index, because addTab
		 * appends to both in the same call.
		 */
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabsAdapter(FragmentActivity activity, TabHost tabHost,
				ViewPager pager, HorizontalScrollView scrollView) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			hScrollView =scrollView;
			mViewPager = pager;
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			// Each tab gets an empty zero-size content view, so the TabHost lays out nothing under
			// the strip.
			tabSpec.setContent(new DummyTabFactory(mContext));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);
			mTabs.add(info);
			mTabHost.addTab(tabSpec);
			// Notifies the pager after every addition, so getCount already includes the new tab.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Called only when no fragment exists yet for the position; Fragment.instantiate
			// creates it by class name through its no-argument constructor and attaches args.
			TabInfo info = mTabs.get(position);
			return Fragment.instantiate(mContext, info.clss.getName(),
					info.args);
		}

		@Override
		public void onTabChanged(String tabId) {
			int position = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(position);
		}

		@Override
		public void onPageSelected(int position) {
			// When TabHost changes the current tab it also moves focus to it
			// when not in touch mode; block that so focus stays in the ViewPager.
			TabWidget widget = mTabHost.getTabWidget();
			// Focusability is restored right after the tab change, so only the focus move caused
			// by setCurrentTab is blocked.
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
			// Integer division scrolls the strip in groups of three tabs: positions 0–2 scroll to
			// x 0, and position 4 gives 4/3 = 1, which scrolls to one TabHost width.
			hScrollView.smoothScrollTo(mTabHost.getWidth()*(position/3), 0);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	/**
	 * Instruction overlay for the playlist page
	 */
	private void instruction() {
		
		// The settings page opens with request code 100 when its flag is unset; independently, the
		// overlay is built when the playlist flag is unset, hiding any earlier overlay first.
		SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		boolean settingInstruction = pref.getBoolean(INSTRUCTION_SETTINGS_PAGE,false);
		boolean playListPageInstruction = pref.getBoolean(INSTRUCTION_PLAYLIST_PAGE,false);

		if(!settingInstruction){
			Intent i =new Intent(getApplicationContext(),SettingsActivity.class);
			startActivityForResult(i,100);
		}
		if(!playListPageInstruction){
			if (showcaseView != null) {
				showcaseView.hide();
				showcaseView = null;
			}

			final ImageView  searchTab_thumbnail = (ImageView) findViewById(R.id.searchTab_thumbnail);
			final ImageView searchTab_button_search = (ImageView) findViewById(R.id.searchTab_button_search);
			setCurrentTab(0);
			// The first step points at the thumbnail on page 0; later steps are driven by counter
			// in the click listener.
			showcaseView = new ShowcaseView.Builder(this).setTarget(new ViewTarget(searchTab_thumbnail)).setStyle(R.style.CustomShowcaseTheme)
					.setContentTitle(getString(R.string.instruction_head10)).setContentText(getString(R.string.instruction_line10))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each click shows the next step: counter 0 to 2 switch to pages 0, 1
							// and 2, counter 3 shows the last hint and the final button text, and
							// counter 4 hides the overlay and stores the flag.
							switch (counter) {
							case 0:
								setCurrentTab(0);	
								// x,y position
								int[] location  = new int[2];
								searchTab_thumbnail.getLocationInWindow(location );

								PointTarget pointTarget ;
								if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
									pointTarget = new PointTarget(location[0] , searchTab_thumbnail.getHeight()*2);
								}else{
									// Portrait point is worked out from window coordinates; for
									// example, a thumbnail at (10, 50) with height 40 and a search
									// button whose left is 200 gives (210, 170).
									pointTarget = new PointTarget(location[0] + searchTab_button_search.getLeft() , location[1]+ searchTab_thumbnail.getHeight()*3);
								}
								
								showcaseView.setShowcase(pointTarget, true);
								showcaseView.setContentTitle(getString(R.string.instruction_head12));
								showcaseView .setContentText(getString(R.string.instruction_line12));
								break;
							case 1:
								setCurrentTab(1);	
								 //x,y Position 
								int[] location1  = new int[2];
								searchTab_thumbnail.getLocationInWindow(location1 );
								PointTarget pointTarget1;
								if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
									pointTarget1 = new PointTarget(location1[0]/4 ,searchTab_thumbnail.getHeight());
								}else{
									pointTarget1 = new PointTarget(location1[0] + searchTab_thumbnail.getWidth()*2 , location1[1]+searchTab_thumbnail.getHeight());
								}
								
								showcaseView.setShowcase(pointTarget1, true);
								showcaseView.setContentTitle(getString(R.string.instruction_head11));
								showcaseView .setContentText(getString(R.string.instruction_line11));
								break;
							case 2:
								setCurrentTab(2);
								// Looked up among the pager's current child views, so it is found
								// only if page 2's fragment view already exists.
								ImageButton newPlaylistButton = ((ImageButton) mViewPager.findViewById(R.id.tab1ImageButton1));
								showcaseView.setShowcase(new ViewTarget(newPlaylistButton), true);
								showcaseView.setContentTitle(getString(R.string.instruction_head13));
								showcaseView .setContentText(getString(R.string.instruction_line13));
								break;
							case 3:
								// x,y position
								 int[] location2  = new int[2];
								searchTab_thumbnail.getLocationInWindow(location2 );

								PointTarget pointTarget2 ;
								if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
									pointTarget2 = new PointTarget(searchTab_thumbnail.getWidth()*2 ,searchTab_thumbnail.getHeight()*3);
								}else{
									pointTarget2 = new PointTarget(location2[0] + searchTab_button_search.getLeft()/2 , location2[1]+ searchTab_thumbnail.getHeight()*4);
								}
								showcaseView.setShowcase(pointTarget2, true);
								showcaseView.setContentTitle(getString(R.string.instruction_head14));
								showcaseView .setContentText(getString(R.string.instruction_line14));
								showcaseView.setButtonText(getString(R.string.instruction_gotit));
								break;
							case 4:
								showcaseView.hide();
								setSharedPreff();
								break;
							default:
								break;
							}
							counter++;
						}
					}).build();
		}

	}
	/**
	 * Only the playlist flag is stored here, and commit writes it before returning.
	 */
	private void setSharedPreff(){
		
		SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    
	    editor.putBoolean(INSTRUCTION_PLAYLIST_PAGE, true);
	       
	    editor.commit();
	}

}
