package com.dravenor.trialanyplayerCus;

import android.content.Context;
import android.graphics.Bitmap;

import com.dravenor.trialanyplayer.Utilities;

/**
 * A box-blurred copy of a song's cover, or of the placeholder cover when the song has none.
 */
public class BlurImage {

	private Context context;
	private Utilities util = new Utilities();
	private int size = 100;

	public BlurImage(Context context) {
		this.context = context;
	}

	public Bitmap blur(int songId, int radius) {
		Bitmap cover = util.decodedFromID3(context, songId, size, size);
		if (cover == null) {
			cover = util.createBitmapFromView(context, size, size);
		}
		int w = cover.getWidth();
		int h = cover.getHeight();
		int[] pixels = new int[w * h];
		int[] turned = new int[w * h];
		cover.getPixels(pixels, 0, w, 0, 0, w, h);
		// Each pass blurs along the rows and writes them turned, so two passes blur both ways and
		// leave the picture upright.
		blurRows(pixels, turned, w, h, radius);
		blurRows(turned, pixels, h, w, radius);

		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		return blurred;
	}

	private void blurRows(int[] in, int[] out, int w, int h, int radius) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int i = Math.max(0, x - radius); i <= Math.min(w - 1, x + radius); i++) {
					int p = in[y * w + i];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[x * h + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
