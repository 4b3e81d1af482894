/*
 * Same flow for a plain ImageView: the first Integer argument gives a square size, the bitmap is
 * made off the main thread, and it is set only if the weakly held view still exists.
 */
package com.dravenor.trialanyplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class LoadDefaultMiniSqare extends AsyncTask<Integer, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    private String data = "";
    private Utilities util = new Utilities();
    Context conIn = null;

    public LoadDefaultMiniSqare(ImageView imageView, Context conI){
        imageViewReference = new WeakReference<ImageView>(imageView);
        conIn = conI;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        // An empty argument list throws here; with 120 the call receives 120 for both width and
        // height.
        int heightIn = params[0];
        return util.createBitmapFromView(conIn,heightIn,heightIn);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
