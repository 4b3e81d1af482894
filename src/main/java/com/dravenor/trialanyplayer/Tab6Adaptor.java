/*
 * Shows one title per row of a list of string arrays and opens a genre song list when a row is
 * tapped. Entry 0 of each row is the title and entry 1 the genre id. Backgrounds alternate by
 * position under a theme flag. Each holder registers its tap handler once and starts
 * GenresSongList for a result with request code 100, so the Context passed in must be an Activity.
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

public class Tab6Adaptor extends RecyclerView.Adapter<Tab6Adaptor.ViewHolder> {

    private ArrayList<String[]> itemDetailsrrayList = new ArrayList<String[]>();
    private LayoutInflater l_Inflater;
    private int theme = 0;
    Context context;

    public Tab6Adaptor(Context context, ArrayList<String[]> results, int theme) {
        itemDetailsrrayList = results;
        l_Inflater = LayoutInflater.from(context);
        this.theme = theme;
        this.context = context;
    }

    @Override
    public Tab6Adaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        viewHolder.txt_itemName.setText(itemDetailsrrayList.get(position)[0]);

        // Under theme 1, even positions get shade1 and odd positions shade2; for example, position
        // 4 gets shade1.
        if(theme == 1)
        {
            if(position%2 == 0)
            {
                viewHolder.itemView.setBackgroundResource(R.color.list_white_shade1);
            } else {
                viewHolder.itemView.setBackgroundResource(R.color.list_white_shade2);
            }
        }
        else
        {
            // Under other themes, odd rows get the tab drawable and even rows are cleared with 0,
            // so a reused holder never carries the drawable to an even row.
            if(position%2 == 1)
            {
                viewHolder.itemView.setBackgroundResource(R.drawable.tab_back_sharp);
            } else {
                viewHolder.itemView.setBackgroundResource(0);
            }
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

            // The handler reads the holder's current adapter position at tap time. Any
            // NullPointerException while building or starting the intent is swallowed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The genre id is sent as a single string extra, unlike the artist list,
                        // which sends a selection plus an argument array.
                        String genreId = itemDetailsrrayList.get(getAdapterPosition())[1];
                        String title = itemDetailsrrayList.get(getAdapterPosition())[0];
                        Intent intent = new Intent(context, GenresSongList.class);
                        intent.putExtra("com.player.anyplayer.GenresID", genreId);
                        intent.putExtra("com.player.anyplayer.GenresName", title);
                        ((Activity) context).startActivityForResult(intent, 100);
                    } catch (NullPointerException e) {
                    }
                }
            });

        }
    }

}
