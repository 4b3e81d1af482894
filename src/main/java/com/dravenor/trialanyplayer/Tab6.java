/*
 * Lists the media store's genres by name and opens the songs of a clicked genre. setListViewGenres
 * runs the query, keeps its cursor open and rebuilds the adapter. It is called when the view is
 * created and again after every result from the genre screen. A click reads the genre id and name
 * from the cursor row at the clicked position and starts GenresSongList. A result code of 200
 * passes the data up and finishes the hosting activity.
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

import com.dravenor.trialanyplayerCus.ListGenres;
import com.player.anyplayertrial.R;

import java.util.ArrayList;

public class Tab6 extends ListFragment {
  public static final String SELECTED_GENRES_ID = "com.player.anyplayer.GenresID";
  public static final String SELECTED_GENRES_NAME = "com.player.anyplayer.GenresName";
  Context context = getActivity();

  Cursor cursor;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    context = getActivity();
    View genres = inflater.inflate(R.layout.tab6_layout, container, false);

    // Loading lives in setListViewGenres so onActivityResult can rebuild the list.
    setListViewGenres();
    return genres;
  }


  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    try{
      if (cursor.moveToPosition(position)) {
        String genreId = cursor.getString(cursor
            .getColumnIndex(MediaStore.Audio.Genres._ID));
        String genreName = cursor.getString(cursor
            .getColumnIndex(MediaStore.Audio.Genres.NAME));
  
        Intent i = new Intent(context, GenresSongList.class);
        // Unlike the album and artist screens, only the raw genre id and name are passed, with no
        // selection string.
        i.putExtra(SELECTED_GENRES_ID, genreId);
        i.putExtra(SELECTED_GENRES_NAME, genreName);
        startActivityForResult(i, 100);
      }
    } catch(NullPointerException ex){
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result code of 200 goes to the parent activity when there is one, then the host finishes.
    // In every case the genre list is reloaded afterwards.
    if(resultCode == 200){
      if(getActivity().getParent()==null)
        getActivity().setResult(200, data);
      else
        getActivity().getParent().setResult(200, data);
      getActivity().finish();
    }
    setListViewGenres();
  }  
  
  @Override
  public void onDestroy() {
      if (cursor != null)
          cursor.close();
      super.onDestroy();
  }

  public void setListViewGenres() {
    ArrayList<String> genresList = new ArrayList<String>();
    String[] projection = {MediaStore.Audio.Genres._ID,MediaStore.Audio.Genres.NAME};
    // The old cursor is closed and cleared first. A failed query then leaves the field null, and
    // later clicks end in the caught exception instead of reading a closed cursor.
    if (cursor != null)
        cursor.close();
    cursor = null;

    // No sort order is given, so rows come in the provider's order, and list positions follow that
    // same order.
    cursor = context.getContentResolver().query(
        MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection, null, null, null);
    try{
      while (cursor.moveToNext()) {
        String genresName = cursor.getString(cursor
            .getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
        genresList.add(genresName);
      } 
    } catch(NullPointerException ex){
    }

    // set the adapter for the list view
    ListGenres adapter = new ListGenres(context, genresList,
        ((MyApp) context.getApplicationContext()).getPlayListTheme());
    setListAdapter(adapter);
  }
  
}
