/*
 * Draws a square placeholder cover: a filled square of side coverHeight in a theme colour, then a
 * music note icon scaled to the same square. Colours and icons come from two theme codes fixed at
 * construction. On API 21 and above, the square has rounded corners and the icon is loaded with
 * Context.getDrawable. Older versions get a plain square and an icon loaded through
 * AppCompatResources.
 */
package com.dravenor.trialanyplayerCus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.player.anyplayertrial.R;

public class BlankImageCanvas extends View {
    /**
     * Side length in pixels for both the background and the icon; the constructor replaces the
     * default of 50.
     */
    int coverHeight = 50;
    Paint paint = new Paint();
    Context mContext = null;
    Drawable drawable = null;
    /**
     * 0 picks a dark background keyed by the player theme; any other value picks the light shade.
     */
    int themeCodeIn = 1;
    /**
     * Only 1 (green), 2 (blue) and 3 (red) choose a colour and an icon below.
     */
    int playerMainThemeCodeIn = 0;

    public BlankImageCanvas(Context context, int heightIn,int themeCodeInPut,int playerMainThemeCodeInPut) {
        super(context);
        coverHeight = heightIn;
        mContext = context;
        themeCodeIn = themeCodeInPut;
        playerMainThemeCodeIn = playerMainThemeCodeInPut;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Set background color

        if(themeCodeIn==0) {

                // Any other player code leaves the paint colour unchanged, which is black on the
                // first draw.
                if (playerMainThemeCodeIn == 1) {
                paint.setColor(mContext.getResources().getColor(R.color.dark_green_1));
            } else if (playerMainThemeCodeIn == 2) {
                paint.setColor(mContext.getResources().getColor(R.color.dark_blue_1));
            } else if (playerMainThemeCodeIn == 3) {
                paint.setColor(mContext.getResources().getColor(R.color.dark_red_1));
            }
        }else {
            paint.setColor(mContext.getResources().getColor(R.color.list_white_shade1));
        }


        // The stroke width for canvas
        paint.setStrokeWidth(0);

        // Draw rectangle background
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           // The float overload with corner radii exists only from API 21, hence the version
           // check; corners use a 10-pixel radius on both axes.
           canvas.drawRoundRect(
                   0, // Left
                   0, // Top
                   coverHeight, // Right
                   coverHeight,// Bottom
                   10,10,
                   paint // Paint
           );

               if(playerMainThemeCodeIn == 1) {
               drawable= mContext.getDrawable(R.drawable.ic_music_note_green);
           }else if(playerMainThemeCodeIn == 2){
               drawable = mContext.getDrawable(R.drawable.ic_music_note_blue);
           }else if(playerMainThemeCodeIn == 3){
               drawable = mContext.getDrawable(R.drawable.ic_music_note_red);
           }

       }else{
           // Pre-21 fallback: sharp corners, same square.
           canvas.drawRect(
                   0, // Left
                   0, // Top
                   coverHeight, // Right
                   coverHeight,// Bottom
                  paint // Paint
           );

               if(playerMainThemeCodeIn == 1) {
               // AppCompatResources can load vector icons on older API levels, where
               // Context.getDrawable is unavailable.
               drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_music_note_green);
           }else if(playerMainThemeCodeIn == 2){
               drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_music_note_blue);
           }else if(playerMainThemeCodeIn == 3){
               drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_music_note_red);
           }

       }

        // Set drawable bounds
        drawable.setBounds(
                0, // Left
                0, // Top
                coverHeight, // Right
                coverHeight // Bottom
        );

        // Draw the drawable on canvas
        drawable.draw(canvas);



    }


}
