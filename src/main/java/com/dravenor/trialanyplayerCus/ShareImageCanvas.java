/*
 * Draws a square share picture for a song: a blurred copy of its cover as background, then the
 * title, artist and a tagline in white, the cover itself and the app icon. The constructor does
 * all bitmap work once. It decodes the song's embedded cover at the given size, scales it and
 * builds the blurred backdrop. onDraw then only places these by fractions of that size.
 */
package com.dravenor.trialanyplayerCus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import com.dravenor.trialanyplayer.Utilities;
import com.player.anyplayertrial.R;

public class ShareImageCanvas extends View{

    Bitmap mainBm = null;
    Bitmap mainBmBlurBack = null;
    /**
     * Side of the square in pixels, and every position in onDraw is a fraction of it.
     */
    int coverHeight = 50;
    Bitmap logo = null;
    String songTitle,songArtist;

    public ShareImageCanvas(Context context, int size, int songId, String songName, String artist)
    {
        super(context);
        coverHeight = size;

        Utilities u = new Utilities();

        Bitmap preBM = u.decodedFromID3(context,songId,coverHeight, coverHeight);
        // The cover is scaled to 70% of the side. For example, a size of 1000 gives 700x700.
        mainBm = u.createScaledBitmap(context, preBM, (int)(coverHeight*0.7),(int)(coverHeight*0.7));
        songTitle = songName;
        songArtist = artist;

        BlurImage blurImage = new BlurImage(context);
        // Below API level 17 no backdrop is built and mainBmBlurBack stays null, which onDraw
        // checks before drawing it.
        if(Build.VERSION.SDK_INT >= 17) {
            mainBmBlurBack = Bitmap.createScaledBitmap(blurImage.blur(songId, 99), coverHeight, coverHeight, true);
        }
        logo  = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        if (mainBmBlurBack != null)
            c.drawBitmap(mainBmBlurBack , 0, 0, null);

        Paint myPaint = new Paint();
        myPaint.setColor(Color.WHITE);
        myPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize1));
        // Text baselines sit at 7%, 12% and 17% of the side from the top, all 10% in from the
        // left; for a size of 1000 the title is at y 70, the artist at 120 and the tagline at 170.
        // The string concatenation turns a null title into the text "null" instead of throwing.
        c.drawText(""+songTitle,coverHeight*0.1f, coverHeight*0.07f, myPaint);

        c.drawText("Listening with #AnyPlayer",coverHeight*0.1f, coverHeight*0.17f, myPaint);

        myPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize2));
        c.drawText(""+songArtist,coverHeight*0.1f, coverHeight*0.12f, myPaint);

        // cover centred and shifted down a little; logo in the lower right corner
        try {
        // For a size of 1000 and a 700-pixel cover, x is 150 and y is (int)(70 + 150) = 220, and
        // the logo starts at 850, 850. If mainBm is null the call throws, so the catch skips both
        // bitmaps while the text and backdrop stay drawn.
        c.drawBitmap(mainBm,(coverHeight-mainBm.getWidth())/2, (int)(coverHeight*0.07+(coverHeight-mainBm.getHeight())/2), null);
        c.drawBitmap(logo,(int)(coverHeight*0.85),(int)(coverHeight*0.85), null); } catch (RuntimeException e)  {}

    }

}
