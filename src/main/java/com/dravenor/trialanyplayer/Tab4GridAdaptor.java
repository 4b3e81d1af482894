/*
 * Binds a list of string arrays to grid tiles, each showing a name, a description and a thumbnail,
 * with colours chosen by a theme flag. Entry 0 of each row is the name, entry 1 the description
 * and entry 2 an image path or a marker. Thumbnails load through a LoadBitmapToGridTile task sized
 * by the constructor. Taps go to the supplied OnItemClickInterface with the tile's position.
 */
package com.dravenor.trialanyplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.player.anyplayertrial.R;

import java.util.ArrayList;

public class Tab4GridAdaptor extends RecyclerView.Adapter<Tab4GridAdaptor.ViewHolder> {

    /**
     * Each adapter keeps its own list.
     */
    private ArrayList<String[]> itemDetailsrrayList = new ArrayList<String[]>();
    private LayoutInflater l_Inflater;
    private int theme = 0;
    Context context;
    /**
     * Default square edge in pixels for thumbnail loading; the constructor always replaces it with
     * its size argument.
     */
    private int imgSize = 200;
    private OnItemClickInterface mOnItemClickListerTab4Grid;

    public Tab4GridAdaptor(Context context, ArrayList<String[]> results, int theme, int size, OnItemClickInterface onItemClickListerTab4Grid) {
        // Keeps the caller's list object itself, and getItemCount and binding read from it
        // directly.
        itemDetailsrrayList = results;
        l_Inflater = LayoutInflater.from(context);
        this.theme = theme;
        imgSize = size;
        this.context = context;
        mOnItemClickListerTab4Grid = onItemClickListerTab4Grid;
    }

    @Override
    public Tab4GridAdaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        viewHolder.txt_itemName.setText(itemDetailsrrayList.get(position)[0]);
        viewHolder.txt_itemDescription.setText(itemDetailsrrayList.get(position)[1]);
        // A null entry 2 or the marker "-10" both show the placeholder, and any other value is
        // passed to the task as a path. For example, a row {"Song", "Artist", "-10"} gets the mini
        // placeholder without starting a task.
        if(itemDetailsrrayList.get(position)[2] != null) {
            if (itemDetailsrrayList.get(position)[2].equals("-10")) {
                viewHolder.itemImage.setImageResource(R.drawable.empty_thumnail_mini);
            } else {
                String imagePath = (itemDetailsrrayList.get(position)[2]);
                // Each bind starts a new task with imgSize for both width and height.
                LoadBitmapToGridTile task = new LoadBitmapToGridTile(viewHolder.itemImage, context,
                        imgSize, imgSize);
                task.execute(imagePath);
            }
        }
        else
        {
            viewHolder.itemImage.setImageResource(R.drawable.empty_thumnail_mini);
        }

        // The listener is set again on every bind and reports the position this bind received.
        // With a null callback the call throws inside the try and the tap is ignored.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{ mOnItemClickListerTab4Grid.onItemClicked(v,position);} catch (NullPointerException ne) {}
            }
        });

        // Theme 1 is the light look; any other value, including the default 0, uses the tab
        // drawable and the dark text strip.
        if(theme == 1)
        {
            viewHolder.itemView.setBackgroundResource(R.color.list_white_shade1);
            viewHolder.txt_back.setBackgroundResource(R.color.light_transparent);
        }
        else
        {
            viewHolder.itemView.setBackgroundResource(R.drawable.tab_back_sharp);
            viewHolder.txt_back.setBackgroundResource(R.color.dark_transparent);
        }
    }

    @Override
    public int getItemCount() {
        return itemDetailsrrayList.size();
    }

    /**
     * Looks up the two texts, the picture and the text strip once per inflated tile, so binding
     * only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_itemName,txt_itemDescription;
        ImageView itemImage;
        LinearLayout txt_back;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // Inflated with attachToRoot false because RecyclerView adds the item view to the
            // parent itself.
            super(inflater.inflate(R.layout.grid_item, parent, false));

            txt_itemName = (TextView) itemView.findViewById(R.id.grid_text1);
            txt_itemDescription = (TextView) itemView.findViewById(R.id.grid_text2);
            itemImage = (ImageView) itemView.findViewById(R.id.grid_picture);
            txt_back = (LinearLayout) itemView.findViewById(R.id.grid_text_back);

        }
    }

}
