/*
 * Loads cover art for one song id off the main thread, writes it into a widget's RemoteViews and
 * pushes those views to the widget component. The caller supplies the views, the target view id,
 * the rounding choice, the component and the manager. execute takes the song id as its only
 * argument.
 */
package com.dravenor.trialanyplayerCus;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.dravenor.trialanyplayer.Utilities;

public class BitmapLoaderAsyncTask extends AsyncTask<Integer, Void, Bitmap> {

	private RemoteViews views;
	private int SongID = 0;
	private Context context;
	private int viewId = -1;
	boolean roundaed;
	private ComponentName comName;
	private AppWidgetManager WidgetManager;

	public BitmapLoaderAsyncTask(RemoteViews views, int viewId, Context ctx, boolean rounded, ComponentName component, AppWidgetManager manager) {
		this.viewId = viewId;
		this.views = views;
		this.context = ctx;
		this.roundaed = rounded;
		this.comName = component;
		WidgetManager = manager;
	}

	@Override
	protected Bitmap doInBackground(Integer... arg0) {

		// Target size follows screen density: 1.0 gives 270, 2.0 gives 540 and 3.0 or more gives
		// 800. A negative or NaN density fails every range and falls to 200.
		SongID = arg0[0];
		int pixels;
		float density = context.getResources().getDisplayMetrics().density;
		if (density >= 0.0f && density < 1.5f) {
			pixels = 270;
		} else if (density >= 1.5f && density < 2f) {
			pixels = 400;
		} else if (density >= 2f && density < 3f) {
			pixels = 540;
		} else if (density >= 3f) {
			pixels = 800;
		} else {
			pixels = 200;
		}

		Utilities helper = new Utilities();
		if (roundaed) {
			return helper.getRoundedBitmapFromID3(context, SongID, pixels);
		} else {
			return helper.decodedFromID3(context, SongID, pixels, pixels);
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Nothing is pushed when decoding returned null or no view id was given, so the widget
		// keeps what it last showed. The bitmap is recycled after the update call.
		if (views != null && bitmap != null) {
			if (viewId != -1) {
				try {
					views.setImageViewBitmap(viewId, bitmap);	
					WidgetManager.updateAppWidget(comName, views);
					bitmap.recycle();
				} catch (IllegalArgumentException e) {

				}
			}
		}
	}
}
