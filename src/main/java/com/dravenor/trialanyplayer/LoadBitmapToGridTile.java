/*
 * Loads an image file off the main thread, decoding it at 1.2 times the tile size and
 * square-cropping it to the tile. The result goes into an ImageView held only weakly, so the task
 * does not keep a discarded view alive.
 */
package com.dravenor.trialanyplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class LoadBitmapToGridTile extends AsyncTask<String, Void, Bitmap> {
	private final WeakReference<ImageView> imageViewReference;
	Context context;
	private String data = "";
	int hight;
	int width;
	double scale;
	int hightMulti;
	int widthMulti;
	private Utilities util = new Utilities();
	
	public LoadBitmapToGridTile(ImageView imageView,Context context,int hight,int width) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.context = context;
		this.hight = hight;
		this.width =width;
		
		// For a tile 100 high and 80 wide this gives 120 and 96; scale is reused for both.
		scale = 1.2 * hight;
		hightMulti = (int)scale;	
		
		scale = 1.2 * width;
		widthMulti=(int)scale;
		
		
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		data = params[0];
		
		// params[0] is the file path; width comes before height in this call.
		Bitmap bitMap = util.decodeSampledBitmapFromFile(data, widthMulti, hightMulti);
		return util.squareCropped(context, bitMap, width, hight);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed decode or a view already collected leaves the tile unchanged.
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

}
