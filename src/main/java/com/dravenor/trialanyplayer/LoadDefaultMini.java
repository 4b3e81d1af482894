/*
 * Builds a placeholder bitmap on a background thread and shows it in a rounded image view when
 * done. The view is held weakly, so a pending task does not keep it alive, and onPostExecute does
 * nothing if the view is gone or no bitmap came back.
 */
package com.dravenor.trialanyplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dravenor.trialanyplayerwidgets.RoundedImageView;

import java.lang.ref.WeakReference;

public class LoadDefaultMini extends AsyncTask<Integer, Void, Bitmap> {
    private final WeakReference<RoundedImageView> imageViewReference;
    private String data = "";
    private Utilities util = new Utilities();
    Context conIn = null;

    public LoadDefaultMini(RoundedImageView imageView, Context conI){
        imageViewReference = new WeakReference<RoundedImageView>(imageView);
        conIn = conI;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        // Execute needs at least one Integer; it serves as both width and height, so 96 asks for
        // 96 by 96.
        int heightIn = params[0];
        return util.createBitmapFromView(conIn,heightIn,heightIn);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewReference != null && bitmap != null) {
            final RoundedImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
