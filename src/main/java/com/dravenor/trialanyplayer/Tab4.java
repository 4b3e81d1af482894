/*
 * Shows every album in the media store as a list and opens the songs of a clicked album.
 * onCreateView queries albums sorted by name and copies each name, artist and art path into rows
 * for the adapter. It keeps the cursor open, so a click can read the album's id and name back from
 * the row at the clicked position. The chosen album goes to AlbumSongList as a selection string,
 * its argument array and the album name. A result code of 200 is forwarded to the hosting
 * activity, which then finishes.
 */
package com.dravenor.trialanyplayer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravenor.trialanyplayerCus.ListAdpImage;
import com.player.anyplayertrial.R;

import java.util.ArrayList;

public class Tab4 extends ListFragment {
  public static final String SELECTED_ALBUM_ID = "com.player.anyplayer.AlbumID";
  public static final String SELECTED_ALBUM_ID_LIST = "com.player.anyplayer.AlbumIDList";
  public static final String SELECTED_ALBUM_NAME = "com.player.anyplayer.AlbumName";

  Context context = getActivity();

  /**
   * Stays open between onCreateView and onDestroy; list positions map one-to-one onto its rows
   * because each row adds exactly one list entry.
   */
  Cursor cursor;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    context = getActivity();
    View album = inflater.inflate(R.layout.tab4_layout, container, false);

    ArrayList<String[]> albumList = new ArrayList<String[]>();
    String[] projection = {MediaStore.Audio.Albums._ID,MediaStore.Audio.Albums.ALBUM,
        MediaStore.Audio.Albums.ARTIST,MediaStore.Audio.Albums.ALBUM_ART};
    // A view built again closes the previous cursor before replacing it, so only one stays open.
    if (cursor != null)
        cursor.close();
    cursor = context.getContentResolver().query(
        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null,
        MediaStore.Audio.Albums.ALBUM);
    try{
      // A null cursor throws on the first move and the empty catch leaves the list empty.
      while (cursor.moveToNext()) {
        // Row layout for ListAdpImage: 0 is the album name, 1 the artist and 2 the art path, which
        // may be null.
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

    ListAdpImage adapter = new ListAdpImage(context, albumList,((MyApp) context.getApplicationContext()).getPlayListTheme());
    setListAdapter(adapter);

    return album;
  }

  
  @Override
  public void onDestroy() {
      if (cursor != null)
          cursor.close();
      super.onDestroy();
  }

@Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    try{
      // moveToPosition returns false for a position outside the cursor, in which case nothing is
      // opened. A null cursor is caught as well.
      if (cursor.moveToPosition(position)) {
        String albumsID = cursor
            .getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
  
        String albumsSelectedIDList[] = { albumsID };
        // The selection "album_id=?" and its one-element argument array travel separately, so the
        // receiving screen can pass them straight to a query.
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
    // Only the result code matters here. The result goes to the parent activity when there is one,
    // and then the host finishes.
    if(resultCode == 200){
      if(getActivity().getParent()==null)
        getActivity().setResult(200, data);
      else
        getActivity().getParent().setResult(200, data);
      getActivity().finish();
    }
  }
}
