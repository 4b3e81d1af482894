/*
 * Keeps one MediaPlayer, one Equalizer and one BassBoost in static fields, so every instance of
 * this class shares them. createMediaPlayer or getMediaPlayer must run before getEqualiser or
 * getBassBoost, because those read the player's audio session ID. Each effect is rebuilt when that
 * ID differs from the ID recorded at its last request, and reused otherwise. releaseMediaPlayer
 * frees the player and both effects.
 */
package com.dravenor.trialanyplayerCus;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.widget.Toast;

import com.player.anyplayertrial.R;

public class MediaPlayerCentral {
	
	static final String STATE_MAN_EQ = "equaliser_man_settings";
	static final String STATE_EQULISER_STATUS = "equaliser_man_status";
	static final String STATE_EQULISER_ID="equaliserID";
	
	private static MediaPlayer mediaPlayerC=null;
	private static Equalizer equalizer=null;
	private static BassBoost bassboo=null;
	/**
	 * These hold the session ID seen at the last getEqualiser or getBassBoost call, so a new
	 * player's session can be detected.
	 */
	private static int previousSessionIDForEQ=0;
	private static int previousSessionIDForBass=0;

	
	/**
	 * The Context argument is not used.
	 */
	public MediaPlayer createMediaPlayer(Context content)
	{
		// Always replaces the shared player, releasing the one it held; getMediaPlayer reuses the
		// current one and creates one only when none exists.
		if(mediaPlayerC != null)
			mediaPlayerC.release();
		mediaPlayerC=new MediaPlayer();
		return mediaPlayerC;
	}
	
	public MediaPlayer getMediaPlayer(Context content)
	{
		if(mediaPlayerC == null)
			mediaPlayerC=new MediaPlayer();
		return mediaPlayerC;
	}
	

	
	/**
	 * The recorded session IDs stay as they are, but the effects become null, so the next request
	 * creates them again.
	 */
	public void releaseMediaPlayer() 
	{
		
		if (mediaPlayerC != null) {
			
			mediaPlayerC.release();
			mediaPlayerC=null;

		}
		
		if(equalizer!=null){
			equalizer.release();
			equalizer=null;
		}
		
		if(bassboo!=null){
			bassboo.release();
			bassboo=null;
		}
		

	}
	

	
	public android.media.audiofx.Equalizer getEqualiser(Context context)
	{
		

		// Example: the recorded ID is 5 and the player still reports 5, so the existing equalizer
		// is reused. After createMediaPlayer the player reports 7, so the old effect is released
		// and a new one is bound to session 7.
		if(previousSessionIDForEQ!=mediaPlayerC.getAudioSessionId())
		{
			
			if(equalizer!=null)
			equalizer.release();
			
			// This may be null if creation failed; a later call with the same session retries,
			// because the null branch below creates again.
			equalizer=setNewEqualizer(context,mediaPlayerC.getAudioSessionId());
		}
		else
		{
			if(equalizer==null)
			equalizer=setNewEqualizer(context,mediaPlayerC.getAudioSessionId());
		}
		
		previousSessionIDForEQ=mediaPlayerC.getAudioSessionId();
	return equalizer;
	}
	
	public android.media.audiofx.Equalizer setNewEqualizer(Context context,int audioSessionId)
	{
					// On failure the user sees a toast and null is returned, so callers must check
					// for null. The specific exceptions come before RuntimeException because they
					// are its subclasses.
					try{
						// Priority 0, attached to the audio session given as audioSessionId.
						return new Equalizer(0, audioSessionId);
						
					}
					catch(IllegalStateException s)
					{
						Toast.makeText(context, R.string.eq_not_init, Toast.LENGTH_LONG).show();
						
					}
					catch(IllegalArgumentException s)
					{
						Toast.makeText(context, R.string.eq_not_found, Toast.LENGTH_LONG).show();
					}
					catch(UnsupportedOperationException s)
					{
						Toast.makeText(context, R.string.effect_not_load, Toast.LENGTH_LONG).show();
					}
					catch(RuntimeException s)
					{
						Toast.makeText(context, R.string.effect_not_load, Toast.LENGTH_LONG).show();
					}
					
					
					return null;
					 
	}
	
	public android.media.audiofx.BassBoost getBassBoost(Context context)
	{
		
		// Follows the same rebuild-or-reuse rule as getEqualiser, with its own recorded session
		// ID.
		if(previousSessionIDForBass!=mediaPlayerC.getAudioSessionId())
		{
			if(bassboo!=null)
			bassboo.release();
			
			bassboo=setNewBassBoost(context, mediaPlayerC.getAudioSessionId());
		}
		else
		{
			if(bassboo==null)
			bassboo=setNewBassBoost(context, mediaPlayerC.getAudioSessionId());
		}
		
		previousSessionIDForBass=mediaPlayerC.getAudioSessionId();
		
		return bassboo;
		
	}
	
	/**
	 * Returns null after a toast when the effect can't be created, matching setNewEqualizer.
	 */
	public android.media.audiofx.BassBoost setNewBassBoost(Context context,int audioSessionId)
	{
				try
				{
					
					
					return new BassBoost(0, audioSessionId);
				}
				catch(IllegalStateException s)
				{
					Toast.makeText(context, R.string.bb_not_init, Toast.LENGTH_LONG).show();
				}
				catch(IllegalArgumentException s)
				{
					Toast.makeText(context, R.string.bb_not_found, Toast.LENGTH_LONG).show();
				}
				catch(UnsupportedOperationException s)
				{
					Toast.makeText(context, R.string.effect_not_load, Toast.LENGTH_LONG).show();
				}
				catch(RuntimeException s)
				{
					Toast.makeText(context, R.string.effect_not_load, Toast.LENGTH_LONG).show();
				}
				
				return null;
				
	}
}
