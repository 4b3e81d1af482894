package com.dravenor.trialanyplayerCus;

import android.content.Context;

import java.util.ArrayList;

/**
 * Genre names, one a row, shown as ListArtist shows artist names.
 */
public class ListGenres extends ListArtist {

	public ListGenres(Context context, ArrayList<String> data, int playListTheme) {
		super(context, data, playListTheme);
	}
}
