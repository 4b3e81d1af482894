/*
 * Shows one title per row of a list of string arrays and opens an artist song list when a row is
 * tapped. Entry 0 of each row is the shown title and entry 1 the id used to pick the songs. Row
 * backgrounds alternate by position and by a theme flag. The tap handler is attached once per
 * holder and reads its row at tap time, then starts ArtistSongList for a result with request code
 * 100, so the given Context must be an Activity.
 */
package com.dravenor.trialanyplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.player.anyplayertrial.R;

import java.util.ArrayList;

public class Tab5Adaptor extends RecyclerView.Adapter<Tab5Adaptor.ViewHolder> {

    private ArrayList<String[]> itemDetailsrrayList = new ArrayList<String[]>();
    private LayoutInflater l_Inflater;
    private int theme = 0;
    Context context;

    public Tab5Adaptor(Context context, ArrayList<String[]> results, int theme) {
        itemDetailsrrayList = results;
        l_Inflater = LayoutInflater.from(context);
        this.theme = theme;
        this.context = context;
    }

    @Override
    public Tab5Adaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        viewHolder.txt_itemName.setText(itemDetailsrrayList.get(position)[0]);

        // Theme 1 stripes rows with two light shades, shade1 on even positions and shade2 on odd
        // ones; for example, position 3 gets shade2.
        if(theme == 1)
        {
            if(position%2 == 0)
                viewHolder.itemView.setBackgroundResource(R.color.list_white_shade1);
            else
                viewHolder.itemView.setBackgroundResource(R.color.list_white_shade2);
        }
        else
        {
            // Other themes draw the tab drawable only on odd rows. Even rows clear the background
            // with 0, so a holder recycled from an odd row does not keep the drawable.
            if(position%2 == 1)
                viewHolder.itemView.setBackgroundResource(R.drawable.tab_back_sharp);
            else
                viewHolder.itemView.setBackgroundResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return itemDetailsrrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_itemName;
        ImageView itemImage;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.squre_image_title_item, parent, false));

            txt_itemName = (TextView) itemView.findViewById(R.id.tab5HeadTxt1);

            // getAdapterPosition is read when the tap happens, so the row opened is the one the
            // holder shows at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A NullPointerException anywhere while building or starting the intent is
                    // caught, and the tap then does nothing.
                    try {
                        String[] selectionArgs = {itemDetailsrrayList.get(getAdapterPosition())[1]};
                        // The selection keeps a "?" placeholder, and the id travels separately as
                        // a one-element array. Both go under extra keys named for albums.
                        String selection = "artist_id=?";
                        String title = itemDetailsrrayList.get(getAdapterPosition())[0];
                        Intent intent = new Intent(context, ArtistSongList.class);
                        intent.putExtra("com.player.anyplayer.AlbumID", selection);
                        intent.putExtra("com.player.anyplayer.AlbumIDList", selectionArgs);
                        intent.putExtra("com.player.anyplayer.AlbumName", title);
                        ((Activity) context).startActivityForResult(intent, 100);
                    } catch (NullPointerException e) {
                    }
                }
            });

        }
    }

}
