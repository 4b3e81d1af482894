package com.dravenor.trialanyplayerCus;

import android.content.Context;

import java.util.ArrayList;

/**
 * Playlist rows {name, date added, marker}: the fixed rows ("-10") and the user playlists ("-99")
 * both show their name, as ListArtist shows artist names.
 */
public class ListAdpImagePlaylist extends ListArtist {

	public ListAdpImagePlaylist(Context context, ArrayList<String[]> data, int playListTheme) {
		super(context, data, playListTheme);
	}

	@Override
	protected String name(int position) {
		return ((String[]) getItem(position))[0];
	}
}
