package com.dravenor.trialanyplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravenor.trialanyplayerCus.AppRater;
import com.dravenor.trialanyplayerCus.PlayerExpireMsg;
import com.dravenor.trialanyplayerwidgets.RoundedImageView;
import com.player.anyplayertrial.R;

import java.util.ArrayList;

/**
 * Launcher and now-playing screen. It starts AnyplayerMainService, talks to it through Messengers
 * while resumed, and opens the library, the queue, the equalizer, settings and the sleep timer.
 */
public class MainActivity extends Activity {

	/**
	 * The trial edition has no unlock of its own; buying means the full edition.
	 */
	public static boolean isPurchased = false;

	private final int[] TIMER_MINUTES = {15, 30, 60, 90};

	RoundedImageView coverView;
	TextView songTitle;
	TextView songArtist;
	TextView elapsedTime;
	TextView totalTime;
	TextView upNext;
	TextView timerLabel;
	SeekBar seekBar;
	ImageButton playPauseButton;
	Button shuffleButton;
	Button repeatButton;

	Utilities util;
	Context context;
	IncomingHandler inHandlerMain = new IncomingHandler();
	final Messenger mMessenger = new Messenger(inHandlerMain);
	Messenger mService = null;
	boolean mIsBound;
	int themeCode = 0;
	int mainThemeCode = 2;
	int coverViewCode = 1;
	long songDuration = 0;
	Intent pickedSong;

	Visualizer visualizer;
	Bitmap waveBitmap;
	Canvas waveCanvas;
	Paint wavePaint = new Paint();

	/**
	 * What 3 carries a new song id in arg1, 5 the play state (1 play face, -1 pause face), 6 the
	 * sleep timer's text under "str1", 7 a song added to the queue, 8 pauses the visualizer and 2
	 * closes this screen.
	 */
	class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AnyplayerMainService.MSG_SET_PLAYSONG_VALUE:
				setNowPlaying(msg.arg1);
				break;
			case AnyplayerMainService.MSG_UNREGISTER_CLIENT:
				doUnbindService();
				finish();
				break;
			case AnyplayerMainService.MSG_SET_PLAY_PAUSE_BUTTON:
				if (msg.arg1 == 1) {
					showPlaying(false);
				} else if (msg.arg1 == -1) {
					showPlaying(true);
				}
				break;
			case AnyplayerMainService.MSG_SET_TIMER_VALUE:
				showTimer(msg.getData().getString("str1"));
				break;
			case AnyplayerMainService.MSG_SET_SONG_ID_TO_LIST:
				showUpNext();
				break;
			case AnyplayerMainService.MSG_SET_PAUSE_VIZUALIZER:
				if (visualizer != null) {
					visualizer.setEnabled(false);
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, AnyplayerMainService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
			if (AnyplayerMainService.hasInstance()) {
				if (pickedSong != null) {
					playPicked();
				}
				showServiceState();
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

	void doUnbindService() {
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

	/**
	 * Moves the seek bar and the elapsed time once a second while the screen is shown.
	 */
	private Runnable updateTimeTask = new Runnable() {
		public void run() {
			if (AnyplayerMainService.hasInstance()) {
				int current = AnyplayerMainService.get(context).getMediaPlayer().getCurrentPosition();
				elapsedTime.setText(util.milliSecondsToTimer(current + ""));
				seekBar.setProgress(util.getProgressPercentage(current, songDuration));
			}
			inHandlerMain.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		themeCode = ((MyApp) getApplication()).getPlayListTheme();
		mainThemeCode = ((MyApp) getApplication()).getMainTheme();
		if (themeCode == 1) {
			setTheme(R.style.playList_theme_white);
		}
		setContentView(R.layout.activity_main);

		context = this;
		util = new Utilities();

		View separator = findViewById(R.id.main_separator);
		if (mainThemeCode == 1) {
			separator.setBackgroundResource(R.color.actionbar_green);
		} else if (mainThemeCode == 2) {
			separator.setBackgroundResource(R.color.actionbar_blue);
		} else if (mainThemeCode == 3) {
			separator.setBackgroundResource(R.color.actionbar_pink);
		}

		coverView = (RoundedImageView) findViewById(R.id.main_cover);
		songTitle = (TextView) findViewById(R.id.main_title);
		songArtist = (TextView) findViewById(R.id.main_artist);
		elapsedTime = (TextView) findViewById(R.id.main_elapsed);
		totalTime = (TextView) findViewById(R.id.main_total);
		upNext = (TextView) findViewById(R.id.main_up_next);
		timerLabel = (TextView) findViewById(R.id.main_timer_label);
		seekBar = (SeekBar) findViewById(R.id.main_seekbar);
		playPauseButton = (ImageButton) findViewById(R.id.main_play_pause);
		shuffleButton = (Button) findViewById(R.id.main_shuffle);
		repeatButton = (Button) findViewById(R.id.main_repeat);

		playPauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AnyplayerMainService.hasInstance()) {
					// Once the trial has expired, PlayerExpireMsg toggles playback or shows its
					// dialogs.
					if (!isPurchased && ((MyApp) getApplication()).chkExpiry()) {
						new PlayerExpireMsg().showExpireMessage(0, context);
					} else {
						AnyplayerMainService.get(context).playPause();
					}
				}
			}
		});

		findViewById(R.id.main_previous).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AnyplayerMainService.hasInstance()) {
					AnyplayerMainService.get(context).playPrevious();
				}
			}
		});

		findViewById(R.id.main_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AnyplayerMainService.hasInstance()) {
					AnyplayerMainService.get(context).playNext();
				}
			}
		});

		shuffleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AnyplayerMainService.hasInstance()) {
					AnyplayerMainService service = AnyplayerMainService.get(context);
					service.setShuffel(!service.getShuffel());
					if (service.getShuffel()) {
						service.createShuffleList();
					}
					showToggles(service);
					// What comes next changes with shuffle; without a song there is no queue yet.
					if (service.getCurrentSongID() != -1) {
						showUpNext();
					}
				}
			}
		});

		repeatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AnyplayerMainService.hasInstance()) {
					AnyplayerMainService service = AnyplayerMainService.get(context);
					service.setRepeat(!service.getRepeat());
					showToggles(service);
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				inHandlerMain.removeCallbacks(updateTimeTask);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				if (AnyplayerMainService.hasInstance()) {
					AnyplayerMainService.get(context).seekToPosition((int) (bar.getProgress() * songDuration / 100));
				}
				inHandlerMain.post(updateTimeTask);
			}
		});

		findViewById(R.id.main_library).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, PlayerPalylistActivity.class), 200);
			}
		});

		findViewById(R.id.main_queue).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, QueuedSongList.class), 200);
			}
		});

		findViewById(R.id.main_equalizer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, PlayerEqualizer.class));
			}
		});

		findViewById(R.id.main_settings).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, SettingsActivity.class), 400);
			}
		});

		findViewById(R.id.main_timer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimerDialog();
			}
		});

		// Started, not only bound, so the music goes on after this screen closes.
		startService(new Intent(this, AnyplayerMainService.class));

		if (!isPurchased && ((MyApp) getApplication()).chkExpiry()) {
			new PlayerExpireMsg().showExpireMessage(1, this);
		}
		new AppRater().app_launched(this);
	}

	protected void onResume() {
		super.onResume();

		doBindService();
		inHandlerMain.post(updateTimeTask);
	}

	protected void onPause() {
		super.onPause();

		inHandlerMain.removeCallbacks(updateTimeTask);
		// The waveform is drawn only while this screen shows; showPlaying turns it on again.
		if (visualizer != null) {
			visualizer.setEnabled(false);
		}
		doUnbindService();
	}

	@Override
	protected void onDestroy() {
		if (visualizer != null) {
			visualizer.release();
			visualizer = null;
		}
		super.onDestroy();
	}

	/**
	 * 200 comes from the library, the song lists, search and the queue with the song id, the ids
	 * and the position; 400 from settings asking for a restart. 500 asks for the now-playing
	 * screen, which this is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 200) {
			pickedSong = data;
			// After the service was closed the lists send the saved queue; it plays once the
			// restarted service is connected.
			if (AnyplayerMainService.hasInstance()) {
				playPicked();
				showServiceState();
			}
		} else if (resultCode == 400) {
			recreate();
		}
	}

	@SuppressWarnings("unchecked")
	private void playPicked() {
		ArrayList<Integer> songList = (ArrayList<Integer>) pickedSong.getSerializableExtra("songList");
		// A list screen that found nothing saved sends no list.
		if (songList != null) {
			AnyplayerMainService service = AnyplayerMainService.get(context);
			service.setSongList(songList);
			if (service.getShuffel()) {
				service.createShuffleList();
			}
			service.setSongByID(pickedSong.getIntExtra("songIndex", -1), pickedSong.getIntExtra("songListIndex", 0));
			service.playIt();
		}
		pickedSong = null;
	}

	/**
	 * Reads the live state of the service: themes, cover view choice, song, play state, shuffle,
	 * repeat and timer. MyApp holds the saved themes and cover view only after the service's
	 * onCreate, so a screen created before that is made again with them.
	 */
	private void showServiceState() {
		AnyplayerMainService service = AnyplayerMainService.get(context);

		MyApp app = (MyApp) getApplication();
		if (themeCode != app.getPlayListTheme() || mainThemeCode != app.getMainTheme()) {
			recreate();
			return;
		}
		coverViewCode = app.getCoverViewSelection();
		if (coverViewCode == 3 && visualizer == null) {
			startVisualizer(service);
		}

		int songId = service.getCurrentSongID();
		if (songId != -1) {
			setNowPlaying(songId);
		}
		showPlaying(service.isPlaying());
		showToggles(service);
		showTimer(service.getCurrentTimerVal());
	}

	/**
	 * data is {title, artist, album id, album, duration in ms}.
	 */
	private void setNowPlaying(int id_song) {
		String[] data = util.returnSongDataWithAlbum(context, id_song);
		songTitle.setText(data[0]);
		songArtist.setText(data[1]);
		songDuration = Long.parseLong(data[4]);
		totalTime.setText(util.milliSecondsToTimer(data[4]));
		setCover(id_song);
		showUpNext();
	}

	/**
	 * Cover view 1 is the square cover, 2 the picture at its own proportions; 3 leaves the place
	 * to the visualizer. A song without a cover gets the placeholder.
	 */
	private void setCover(int id_song) {
		if (coverViewCode == 3) {
			return;
		}
		int size = coverView.getLayoutParams().height;
		Bitmap cover = util.decodedFromID3(context, id_song, size, size);
		if (cover == null) {
			new LoadDefaultMini(coverView, this).execute(size);
		} else if (coverViewCode == 1) {
			coverView.setImageBitmap(util.squareCropped(context, cover, size, size));
		} else {
			coverView.setImageBitmap(cover);
		}
	}

	private void showUpNext() {
		String nextSong = AnyplayerMainService.get(context).getSong(1);
		if (nextSong != null) {
			String[] data = util.returnSongDataWithAlbum(context, Integer.parseInt(nextSong));
			upNext.setText(getString(R.string.up_next, data[0]));
		}
	}

	private void showPlaying(boolean playing) {
		if (playing) {
			playPauseButton.setImageResource(R.drawable.shadow_white_pause);
		} else {
			playPauseButton.setImageResource(R.drawable.shadow_white_play);
		}
		if (visualizer != null) {
			visualizer.setEnabled(playing);
		}
	}

	private void showToggles(AnyplayerMainService service) {
		shuffleButton.setText(service.getShuffel() ? R.string.shuffle_on : R.string.shuffle_off);
		repeatButton.setText(service.getRepeat() ? R.string.repeat_on : R.string.repeat_off);
	}

	/**
	 * The service sends an empty text when no timer runs.
	 */
	private void showTimer(String timeLeft) {
		if (timeLeft.isEmpty()) {
			timerLabel.setText(R.string.sleep_timer_off);
		} else {
			timerLabel.setText(getString(R.string.sleep_timer_left, timeLeft));
		}
	}

	/**
	 * The last item is "off"; the others start the timer for their minutes.
	 */
	private void showTimerDialog() {
		int[] colorCode = util.getColorCodeForTheme(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context, colorCode[0]);
		builder.setTitle(R.string.sleep_timer)
				.setItems(R.array.sleep_timer_choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (AnyplayerMainService.hasInstance()) {
							if (which < TIMER_MINUTES.length) {
								AnyplayerMainService.get(context).startTimer(TIMER_MINUTES[which] * 60000L);
							} else {
								AnyplayerMainService.get(context).stopTimer();
							}
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		util.setTitleDivider(dialog, colorCode[1], context);
	}

	/**
	 * The visualizer listens to the player's audio session. Without the permission to record audio
	 * it cannot start, and the square cover shows instead.
	 */
	private void startVisualizer(AnyplayerMainService service) {
		try {
			visualizer = new Visualizer(service.getMediaPlayer().getAudioSessionId());
			visualizer.setCaptureSize(256);
			visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
				public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
					drawWaveform(waveform);
				}

				public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
				}
			}, Visualizer.getMaxCaptureRate() / 2, true, false);
		} catch (RuntimeException e) {
			visualizer = null;
			coverViewCode = 1;
		}
	}

	/**
	 * Samples are unsigned 8-bit with 128 as silence; the line runs across the cover's square.
	 */
	private void drawWaveform(byte[] waveform) {
		int size = coverView.getLayoutParams().height;
		if (waveBitmap == null) {
			waveBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			waveCanvas = new Canvas(waveBitmap);
			wavePaint.setColor(util.getColorCodeForTheme(context)[1]);
			wavePaint.setStrokeWidth(2);
			coverView.setImageBitmap(waveBitmap);
		}
		waveBitmap.eraseColor(Color.TRANSPARENT);
		float step = (float) size / (waveform.length - 1);
		float half = size / 2f;
		for (int i = 0; i < waveform.length - 1; i++) {
			waveCanvas.drawLine(i * step, half + (byte) (waveform[i] + 128) * half / 128,
					(i + 1) * step, half + (byte) (waveform[i + 1] + 128) * half / 128, wavePaint);
		}
		coverView.invalidate();
	}
}
