package com.dravenor.trialanyplayerCus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.player.anyplayertrial.R;

import java.util.ArrayList;

/**
 * Playlist rows {name, date added, marker}: the fixed rows ("-10") and the user playlists ("-99")
 * both show their name.
 */
public class ListAdpImagePlaylist extends BaseAdapter {

	private ArrayList<String[]> mData;
	private LayoutInflater mInflater;
	private int theme = 0;

	public ListAdpImagePlaylist(Context context, ArrayList<String[]> data, int colorCode) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		theme = colorCode;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String[] getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.squre_image_title_item, null);
		}

		((TextView) convertView.findViewById(R.id.tab5HeadTxt1)).setText(mData.get(position)[0]);

		CommonListViewHolder.stripe(convertView, position, theme);

		return convertView;
	}
}
