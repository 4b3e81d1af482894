/*
 * Shows albums as a grid of square tiles and opens the songs of a tapped album. Tile size is
 * picked from screen density before the album query runs. The rows are built the same way as in
 * the album list and given to SquareImageViewAdapter together with that size. A tap reads the
 * album id and name back from the open cursor row at the tapped position and starts AlbumSongList.
 * A returned result code of 200 ends the hosting activity.
 */
package com.dravenor.trialanyplayer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravenor.trialanyplayerCus.SquareImageViewAdapter;
import com.player.anyplayertrial.R;

import java.util.ArrayList;

public class Tab4Grid extends Fragment {
  public static final String SELECTED_ALBUM_ID = "com.player.anyplayer.AlbumID";
  public static final String SELECTED_ALBUM_ID_LIST = "com.player.anyplayer.AlbumIDList";
  public static final String SELECTED_ALBUM_NAME = "com.player.anyplayer.AlbumName";
  Context context = getActivity();

  Cursor cursor;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    context = getActivity();
    View album = inflater.inflate(R.layout.tab4_grid_layout, container, false);

    ArrayList<String[]> albumList = new ArrayList<String[]>();
    
    // Tile size comes from density in steps: below 1.5 gives 100, 1.5 to below 2 gives 150, 2 to
    // below 3 gives 200, and 3 or more gives 300. For example, 2.625 falls in the 200 step. The
    // starting 200 only survives a negative density.
    float density = context.getResources().getDisplayMetrics().density;
    int tileSize=200;
    if (density >= 0 && density < 1.5) {
      tileSize=100;
    } else if (density >= 1.5 && density < 2) {
      tileSize=150;
    } else if (density >= 2 && density < 3) {
      tileSize=200;
    } else if (density >= 3) {
      tileSize=300;
    }
    String[] projection = {MediaStore.Audio.Albums._ID,MediaStore.Audio.Albums.ALBUM,
        MediaStore.Audio.Albums.ARTIST,MediaStore.Audio.Albums.ALBUM_ART};
    // The cursor stays open because grid clicks read the album back from it, until the view is
    // made again.
    if (cursor != null)
        cursor.close();
    cursor = context.getContentResolver().query(
        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null,
        MediaStore.Audio.Albums.ALBUM);
    try{
      // A null cursor throws here; the catch leaves albumList empty and the grid shows nothing.
      while (cursor.moveToNext()) {
        // Row layout for the adapter: 0 is the album name, 1 the artist and 2 the art path.
        String albums[] = new String[3];
        String albumName = cursor
            .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));

        String artistName = cursor
            .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));

        String albumArt = cursor
            .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));

        albums[0] = albumName;
        albums[1] = artistName;
        albums[2] = albumArt;
        albumList.add(albums);
      } 
    } catch(NullPointerException ex){
    }
    GridView gridview = (GridView) album.findViewById(R.id.gridview);
    gridview.setAdapter(new SquareImageViewAdapter(context, albumList,
        ((MyApp) context.getApplicationContext()).getPlayListTheme(),tileSize)); 
    // The listener hands the tapped position to onClickActivity, which reads the cursor because
    // the grid rows carry no album id.
    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        onClickActivity(position);
      }
    });
    

    return album;
  }

  
  @Override
  public void onDestroy() {
      // The cursor is released only here or when the view is built again, so it must stay valid
      // for every tap until then.
      if (cursor != null)
          cursor.close();
      super.onDestroy();
  }

  private void onClickActivity(int position){
    try{
      // A position outside the cursor makes moveToPosition return false and the tap does nothing.
      // A null cursor is swallowed by the catch.
      if (cursor.moveToPosition(position)) {
        String albumsID = cursor
            .getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
  
        String albumsSelectedIDList[] = { albumsID };
        // The receiving screen gets the selection "album_id=?" and a one-element argument array
        // holding this album's id.
        String albumsSelect = MediaStore.Audio.Media.ALBUM_ID + "=?";
        String albumName = cursor
            .getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
  
        Intent i = new Intent(context, AlbumSongList.class);
        i.putExtra(SELECTED_ALBUM_ID, albumsSelect);
        i.putExtra(SELECTED_ALBUM_ID_LIST, albumsSelectedIDList);
        i.putExtra(SELECTED_ALBUM_NAME, albumName);
        startActivityForResult(i, 100);
  
      }
    }catch(NullPointerException ex){
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // On result code 200, the data is set on the parent activity if there is one, otherwise on the
    // hosting activity, which then finishes.
    if(resultCode == 200){
      if(getActivity().getParent()==null)
        getActivity().setResult(200, data);
      else
        getActivity().getParent().setResult(200, data);
      getActivity().finish();
    }
  }
}
