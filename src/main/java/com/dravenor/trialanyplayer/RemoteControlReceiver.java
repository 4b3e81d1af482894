/*
 * Turns hardware media-button broadcasts into calls on AnyplayerMainService, and registers or
 * unregisters this receiver with AudioManager. Only key-down events act, so each press gives one
 * command even though the button also sends a key-up.
 */
package com.dravenor.trialanyplayer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.os.Build;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Broadcasts other than media-button presses are ignored.
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			try {
				// If the key event is missing, event is null and the resulting
				// NullPointerException is caught below, so the broadcast ends without action.
				KeyEvent event = (KeyEvent) intent
						.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				// Headset hook, play and play/pause all go to the same play handler.
				if ((KeyEvent.KEYCODE_HEADSETHOOK == event.getKeyCode())
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					AnyplayerMainService.get(null)
							.Recive_KEYCODE_MEDIA_PLAY();
				} else if ((KeyEvent.KEYCODE_MEDIA_PLAY == event
						.getKeyCode())
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					AnyplayerMainService
							.get(null).Recive_KEYCODE_MEDIA_PLAY();
				} else if ((KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode())
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					AnyplayerMainService
							.get(null).Recive_KEYCODE_MEDIA_PLAY();
				} else if ((KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == event
						.getKeyCode())
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					AnyplayerMainService
							.get(null).Recive_KEYCODE_MEDIA_FAST_FORWARD();
				} else if ((KeyEvent.KEYCODE_MEDIA_REWIND == event.getKeyCode())
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					AnyplayerMainService
							.get(null).Recive_KEYCODE_MEDIA_REWIND();
				} else if ((KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode())
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					AnyplayerMainService
							.get(null).Recive_KEYCODE_MEDIA_NEXT();
				} else if ((KeyEvent.KEYCODE_MEDIA_PREVIOUS == event
						.getKeyCode()) && event.getAction() == KeyEvent.ACTION_DOWN) {
					AnyplayerMainService
							.get(null).Recive_KEYCODE_MEDIA_PREVIOUS();
				}

			} catch (NullPointerException e) {
			}
		}
	}

	public void registerMediaButton(Context context) {

		AudioManager myAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Registration is by component name, which must match this receiver class in the app's own
		// package.
		myAudioManager.registerMediaButtonEventReceiver(new ComponentName(
				context.getPackageName(), RemoteControlReceiver.class.getName()));
	}

	/**
	 * RemoteControlClient unregistration exists only from API 14 (Ice Cream Sandwich), hence the
	 * version check, while the media-button receiver is unregistered on every version. The lint
	 * suppression covers the call the check guards.
	 */
	@SuppressLint("NewApi")
	public void unregisterMediaButton(String packageName,
			AudioManager myAudioManager, RemoteControlClient myRemoteControlClient) {
		myAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(
				packageName, RemoteControlReceiver.class.getName()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			myAudioManager
					.unregisterRemoteControlClient(myRemoteControlClient);
		}
	}

}
