package com.ixrilix.android.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;

/**
 * Frames of a GIF ad. The platform's Movie decodes an animated GIF and each frame is drawn from
 * it; where Movie gives no animation the GIF is shown as BitmapFactory decodes it, its first
 * frame alone.
 */
public class GifEngine {

	/**
	 * Time of the movie that one frame moves on, ms.
	 */
	private static final int KFRAME_TIME = 100;

	private Movie mMovie = null;
	private Bitmap mImage = null;
	private int mTime = 0;

	/**
	 * @return the GIF's frames, null when the data decodes as neither
	 */
	public static GifEngine CreateGifImage(byte[] data) {
		GifEngine gif = new GifEngine();
		Movie movie = Movie.decodeByteArray(data, 0, data.length);
		// A zero duration is a still GIF that Movie cannot advance, so it falls back to the bitmap
		// decoder.
		if (null != movie && movie.duration() > 0) {
			gif.mMovie = movie;
			gif.mImage = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
			gif.drawFrame();
		}
		else {
			gif.mImage = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (null == gif.mImage) {
				return null;
			}
		}
		return gif;
	}

	private void drawFrame() {
		// Cleared first so transparent pixels of the new frame do not show the old one.
		mImage.eraseColor(Color.TRANSPARENT);
		mMovie.setTime(mTime);
		mMovie.draw(new Canvas(mImage), 0, 0);
	}

	public void nextFrame() {
		// A still image has no movie; its one frame stays as decoded.
		if (null != mMovie) {
			// Wraps to loop; duration is above 0 here. With 250 ms, times run 0, 100, 200, 50,
			// 150, 0.
			mTime = (mTime + KFRAME_TIME) % mMovie.duration();
			drawFrame();
		}
	}

	public Bitmap getImage() {
		return mImage;
	}
}
