/*
 * Adapter that shows song rows from a list of string maps, filling title, artist and duration from
 * the keys song_title, song_artist and song_duration. getView reuses recycled rows through a
 * ViewHolder stored in each row's tag. stripe then colors each row by its position, following the
 * theme value given to the constructor.
 */
package com.dravenor.trialanyplayerCus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.player.anyplayertrial.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CommonListViewHolder extends BaseAdapter {
	/**
	 * Caches a row's three text views so that recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView textView;
		public TextView textView2;
		public TextView textView3;
	}

	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	private LayoutInflater mInflater;
	private int theme = 0;

	public CommonListViewHolder(Context context, ArrayList<HashMap<String, String>> Data, int playListTheme) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.theme = playListTheme;
		// Keeps the caller's list object itself, so the count and the rows follow later changes to
		// that list.
		this.mData = Data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay fixed when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View mTempView;
		if (convertView == null) {

			holder = new ViewHolder();
			mTempView = mInflater.inflate(R.layout.player_playlist_item, null);
			holder.textView = (TextView) mTempView.findViewById(R.id.playlistSongTitle);
			holder.textView2 = (TextView) mTempView.findViewById(R.id.playlistSongInfo2);
			holder.textView3 = (TextView) mTempView.findViewById(R.id.playlistSongInfo3);

			mTempView.setTag(holder);
		} else {
			// A recycled row already carries the holder that the inflate branch put in its tag.
			holder = (ViewHolder) convertView.getTag();
			mTempView = convertView;
		}

		holder.textView3.setText(mData.get(position).get("song_duration"));
		holder.textView2.setText(mData.get(position).get("song_artist"));
		holder.textView.setText(mData.get(position).get("song_title"));

		stripe(mTempView, position, theme);

		return mTempView;
	}

	/**
	 * Theme 1 alternates two color shades, with even positions getting shade1. Any other theme
	 * gives odd rows a drawable and clears even rows with 0, which also removes a drawable left on
	 * a recycled odd row. Example: position 3 in theme 0 gets tab_back_sharp.
	 */
	public static void stripe(View row, int position, int theme) {
		if (theme == 1) {
			if (position % 2 == 0) {
				row.setBackgroundResource(R.color.list_white_shade1);
			} else {
				row.setBackgroundResource(R.color.list_white_shade2);
			}
		} else {
			if (position % 2 == 1) {
				row.setBackgroundResource(R.drawable.tab_back_sharp);
			}else{
				row.setBackgroundResource(0);
			}
			
		}
	}

}
