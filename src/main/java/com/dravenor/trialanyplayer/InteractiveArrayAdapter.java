/*
 * Builds the rows of a song selection list, showing each model's name pair as title and artist
 * beside a check box tinted in the main theme's colour. Row views are recycled through a holder
 * kept as the row's tag. Each getView rebinds the check box's tag to the current model, and the
 * box's single listener writes every tick into whichever model is tagged at that moment. The
 * selection state therefore lives in the models, not in the views.
 */
package com.dravenor.trialanyplayer;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dravenor.trialanyplayerCus.CommonListViewHolder;
import com.player.anyplayertrial.R;

import java.util.List;

/**
 * Song rows with a check box bound to each row's model, so the ticks survive recycling and the
 * caller reads them back with isSelected.
 */
public class InteractiveArrayAdapter extends ArrayAdapter<selectedListModel> {

	/**
	 * Playlist theme code, handed to CommonListViewHolder.stripe for each row's background.
	 */
	private int theme = 0;
	private ColorStateList tickColour;

	static class ViewHolder {
		TextView title;
		TextView artist;
		CheckBox checkbox;
	}

	public InteractiveArrayAdapter(Activity context, List<selectedListModel> list, int playlistTheme, int mainTheme) {
		super(context, R.layout.row_select_song, list);
		theme = playlistTheme;
		// Main theme 2 picks blue and 3 pink; any other value keeps green. The tint is worked out
		// once and shared by all rows.
		int colour = R.color.actionbar_green;
		if (mainTheme == 2) {
			colour = R.color.actionbar_blue;
		} else if (mainTheme == 3) {
			colour = R.color.actionbar_pink;
		}
		tickColour = ColorStateList.valueOf(context.getResources().getColor(colour));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.row_select_song, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.row_select_title);
			holder.artist = (TextView) view.findViewById(R.id.row_select_artist);
			holder.checkbox = (CheckBox) view.findViewById(R.id.row_select_check);
			// The tint and the listener are set only when a row is first inflated; recycled rows
			// keep both.
			CompoundButtonCompat.setButtonTintList(holder.checkbox, tickColour);
			// The box's tag is the model of the row it shows now, so a tick goes to that row.
			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((selectedListModel) buttonView.getTag()).setSelected(isChecked);
				}
			});
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		selectedListModel song = getItem(position);
		// getName() is read as a pair: index 0 holds the title and index 1 the artist.
		holder.title.setText(song.getName()[0]);
		holder.artist.setText(song.getName()[1]);
		// The tag must be set before setChecked. If setChecked changes the state, it fires the
		// listener, which writes into the tagged model. For example, when a row that showed ticked
		// song A is recycled for unticked song B, the reverse order would untick A.
		holder.checkbox.setTag(song);
		holder.checkbox.setChecked(song.isSelected());

		CommonListViewHolder.stripe(view, position, theme);

		return view;
	}
}
