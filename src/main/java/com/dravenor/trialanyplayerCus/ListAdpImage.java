/*
 * Backs a list of albums whose items are string arrays {album, artist, art path or null}. getView
 * fills a recycled or newly inflated row_album view from them, sets a placeholder picture, and
 * starts a LoadBitmapToGridTile task when the item has an art path. Rows are striped by
 * CommonListViewHolder using the position and the theme given at construction.
 */
package com.dravenor.trialanyplayerCus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenor.trialanyplayer.LoadBitmapToGridTile;
import com.player.anyplayertrial.R;

import java.util.ArrayList;

/**
 * Album rows {album, artist, album art path or null}, the art loaded in the background.
 */
public class ListAdpImage extends BaseAdapter {

	/**
	 * Stored as the row's tag, so a recycled row reaches its three views without calling
	 * findViewById again.
	 */
	static class ViewHolder {
		TextView album;
		TextView artist;
		ImageView art;
	}

	private ArrayList<String[]> mData;
	private LayoutInflater mInflater;
	private Context mContext;
	private int theme = 0;
	/**
	 * Passed to the loader as both the width and the height.
	 */
	private int imgSize = 150;

	public ListAdpImage(Context context, ArrayList<String[]> data, int playListTheme) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mData = data;
		theme = playListTheme;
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
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// holder built. Otherwise the holder saved by setTag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_album, null);
			holder = new ViewHolder();
			holder.album = (TextView) convertView.findViewById(R.id.row_album_name);
			holder.artist = (TextView) convertView.findViewById(R.id.row_album_artist);
			holder.art = (ImageView) convertView.findViewById(R.id.row_album_art);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.album.setText(mData.get(position)[0]);
		holder.artist.setText(mData.get(position)[1]);
		// The placeholder also clears a recycled row's picture until the new one is loaded.
		holder.art.setImageResource(R.drawable.empty_thumnail_mini);
		String art = mData.get(position)[2];
		// Only items with an art path start a load; a null path leaves the placeholder showing.
		if (art != null) {
			new LoadBitmapToGridTile(holder.art, mContext, imgSize, imgSize).execute(art);
		}

		// The stripe depends on the position, so it is redone on every bind and not only when the
		// row is inflated.
		CommonListViewHolder.stripe(convertView, position, theme);

		return convertView;
	}
}
