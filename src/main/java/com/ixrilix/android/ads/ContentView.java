package com.ixrilix.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Rendering view for advertisement material. Supports three kinds of material:
 * text, images and GIF animations. Images are shown in an image view with a 3D
 * rotation transition, GIF frames are advanced by a timer, and text is drawn
 * directly on the canvas.
 */
public final class ContentView extends LinearLayout implements Handler.Callback {

	/**
	 * Variable members, text and links, for text only advertisement. 
	 */
	private StringBuffer mTxtLnkText = new StringBuffer();

	/**
	 * Member variables, matrix used to scale the material.
	 */ 
	private Matrix mMatrix = new Matrix();

	/**
	 * Enumeration type, advertising materials, support for text links, pictures, GIF three. 
	 */ 
	enum EMaterialType {
		ETXT,
		EIMG,
		EGIF,
		ENONE
	};
	
	/** 
	 * Member variables, ad material types. 
	 */ 
	private EMaterialType mType = EMaterialType.ENONE;


	/** 
	 * Member variables, text color. 
	 */ 
	private int mPenColor = 0xFFFFFFFF;

	/**
	 * Set the background color for rendering.
	 */
	private int mBackgroundColor = 0xFF000000;

	/**
	 * Member variables, display the image buffer. 
	 */ 
	private Bitmap mBmp = null;
	
	/**
	 * Member variables, paint tools. 
	 */
	private Paint mPaint = null;
	
	/**
	 * Member variables, text mode, the text and link drawing. 
	 */
	private Typeface mFont = null;
	
	/**
	 * Member variables, source of the GIF frames.
	 */	
	private GifEngine mGifEngine = null;

	private Timer mGifTimer = null;
	private Handler mGifMsgHandler = null;
	
	/**
	 * Image display control, only processes of bitmap image display, control from
	 * the processing of the Android framework. 
	 */ 
	private ImageView mImageView = null;
	
	/**
	 * Member variables, the advertising engine, receives the touch events.
	 */
	private AdEngine mAdEngine = null;


	public ContentView(Context context) {
		super(context);
		init( context );
	}

	/**
	 * Constructs the content view from layout attributes.
	 * 
	 * @param context
	 * @param attrs
	 */
	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init( context );
	}
	
	/*
	 * Depend on initialization.
	 * 
	 * @param context
	 */
	private void init(Context context) {
		
		// RelativeLayout parameters match AdView, the RelativeLayout that hosts this view; it fills
		// the AdView, so a text ad, which has no image to give it a height, still has the banner's.
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		// A LinearLayout skips onDraw unless told otherwise, and onDraw draws the text ads.
		setWillNotDraw(false);

		mFont = Typeface.create("\u5b8b\u4f53", Typeface.BOLD);

		mGifMsgHandler = new Handler(this);
		
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The image view fills this view, so every touch on the ad reaches its listener below.
		addView(mImageView, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0 ) );
		
		mImageView.setOnTouchListener( new View.OnTouchListener() {

			/**
			 * (non-Javadoc)
			 * 
			 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ( null != mAdEngine ) {
					mAdEngine.onTouchEvent( event );
				}
				// Returning false lets the image view and its parents still handle the touch,
				// including the click listener.
				return false;
			}
		});
	}

	/**
	 * Set ad engine, which receives the touch events.
	 */
	protected void setAdEngine(AdEngine adEngine) {
		
		mAdEngine = adEngine;
	}
	
	/**
	 * set the default image, it displays the image when the ad is empty 
	 * 
	 * @param aDefImage
	 */
	protected void setDefaultImage(Bitmap aDefImage) {
		
		// Unlike setContent(Bitmap), the image view is not updated here. The new bitmap appears
		// only when the first half-rotation ends and SwapImage sets it.
		cancelGifUpdateTimer();
		mBmp = aDefImage;
		mType = EMaterialType.EIMG;
		applyRotation(mBmp);
	}

	/**
	 * Update the ads, displayed on the screen 
	 * 
	 * @param bmp
	 */
	protected void setContent(Bitmap bmp) {
		
		cancelGifUpdateTimer();
		mBmp = bmp;
		mType = EMaterialType.EIMG;

		// The bitmap is shown at once, then flipped out and set again by SwapImage at the
		// midpoint.
		mImageView.setImageBitmap( bmp );
		applyRotation(mBmp);
	}
	
	/**
	 * Text and links to set the contents of display 
	 * 
	 * @param txt
	 */
	protected void setContent(String txt) {
		
		cancelGifUpdateTimer();
		mTxtLnkText.setLength(0);
		mTxtLnkText.append(txt);
		mImageView.setImageBitmap( null );
		mType = EMaterialType.ETXT;
		invalidate();
	}

	/**
	 * Sets a GIF animation as the content and starts its frame timer.
	 * 
	 * @param gif
	 */
	protected void setContent(GifEngine gif) {
		
		mGifEngine = gif;

		// Cancel comes first so the earlier timer stops posting frames; otherwise two timers would
		// advance the same GIF.
		cancelGifUpdateTimer();
		createGifUpdateTimer();

		mType = EMaterialType.EGIF;
	}

	/**
	 * Sets the text color.
	 * 
	 * @param aColor
	 */
	public void setPenColor(int aColor) {
		
		mPenColor = aColor;
	}

	/**
	 * Set the background color
	 */
	@Override
	public void setBackgroundColor(int aColor) {
		
		mBackgroundColor = aColor;
	}

	/**
	 * Set the font 
	 * 
	 * @param aFont
	 */
	public void setFont(Typeface aFont) {
		
		mFont = aFont;
	}

	
	/**
	 * Draws the bitmap centered in the view.
	 * 
	 * @param canvas
	 * @param bmp
	 */
	private void onDrawBitmap(Canvas canvas, Bitmap bmp) {
		
		Rect rcView = new Rect();
		getHitRect(rcView);

		mMatrix.reset();
		// A scale of 1 keeps the size, so createBitmap yields a same-sized copy on every draw.
		mMatrix.postScale(1.0f, 1.0f);  // width, height
		
		Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mMatrix, true);  // newBmp is not recycled.
		
		int w = newBmp.getWidth();
		int h = newBmp.getHeight();

		// This centers the bitmap. For example, a 320-wide view and a 300-wide bitmap give 10. A
		// larger bitmap gives a negative value, which is clamped to 0, so the image is pinned to
		// the left or top edge and cut off.
		int xOffset = (rcView.width() - w) / 2;
		int yOffset = (rcView.height() - h) / 2;

		canvas.drawBitmap(newBmp, xOffset > 0 ? xOffset : 0, yOffset > 0 ? yOffset : 0, null);
	}
	
	/**
	 * Drawing process, processing the Android system will use function without 
	 * actively calling. 
	 * 
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);

		if (null == mPaint) {
			mPaint = new Paint();
		}
		
		Rect rcView = new Rect();
		getHitRect(rcView);

		if (EMaterialType.EIMG == mType) {
			// Image mode always clears to black; mBackgroundColor is used only for text.
			mPaint.setColor(0xFF000000); // Black
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rcView, mPaint);

			if (null != mBmp) {
				onDrawBitmap(canvas, mBmp);
			}
		}
		else
		if (EMaterialType.EGIF == mType) {

			// Each redraw advances the frame here, and the timer in handleMessage advances it too.
			// A redraw therefore moves the GIF on by one frame beyond the timer's pace.
			mGifEngine.nextFrame();
			Bitmap bmp = mGifEngine.getImage();
			if (null != bmp) {
				onDrawBitmap(canvas, bmp);
			}
			else {
				AdLog.writeLog("onDraw, Gif bmp is null");
			}
		}
		else
		if (EMaterialType.ETXT == mType) {
			mPaint.setColor(mBackgroundColor);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rcView, mPaint);
			
			// draw text only.
			mPaint.setColor(mPenColor);
			mPaint.setTypeface(mFont);
			// The y value is the text baseline, so glyphs sit above the vertical middle, starting
			// at x = 0.
			canvas.drawText(mTxtLnkText.toString(), 0, rcView.height() / 2, mPaint);
		}
	}

	/**
	 * Create the GIF frame timer, which advances the animation every 2000 ms.
	 */
	public void createGifUpdateTimer() {
		
		int period = 2 * 1000;
		mGifTimer = new Timer();
		mGifTimer.schedule(new GifTimerTask(), 0, period);
	}
	
	/**
	 * Cancel the timer, to clear the resources, when switching the advertising mode, for example, 
	 * from GIF to TXT, must clear the timer course 
	 */
	public void cancelGifUpdateTimer() {

		// A cancelled Timer cannot be rescheduled, which is why createGifUpdateTimer always builds
		// a new one. The stale reference is kept but is harmless to cancel again. A frame message
		// the timer has already queued is removed too, so it cannot replace the new content.
		if (null != mGifTimer) {
			mGifTimer.cancel();
		}
		mGifMsgHandler.removeMessages(1);
	}

	/**
	 * GIF animation cycle timer for synchronization 
	 */
	public class GifTimerTask extends TimerTask {

		@Override
		public void run() {
			
			Message msg = new Message();
			// The handler ignores this value; any message triggers a frame update.
			msg.what = 1;
		   // send msg, then do it in handleMessage
		   mGifMsgHandler.sendMessage(msg);
		}
    }

	@Override
	public boolean handleMessage(Message msg) {
		
		// This runs on the thread that built mGifMsgHandler, which is the view's thread, so
		// touching mImageView here is allowed even though the timer fires on its own thread.
		// msg.what is not checked.
		mBmp = mGifEngine.getImage();
		if (null != mBmp) {
			mImageView.setImageBitmap( mBmp );
			mGifEngine.nextFrame();
		}

		return true;
	}
	
	
	private final class DisplayNextImage implements Animation.AnimationListener {

		private final Bitmap mNewBmp;
		
		private DisplayNextImage(Bitmap bmp) {
			mNewBmp = bmp;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			post(new SwapImage( mNewBmp ));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapImage implements Runnable {
		
		private final Bitmap mNewBmp;
		
		public SwapImage(Bitmap bmp) {
			mNewBmp = bmp;
		}
		
		public void run() {
			final float centerX = getWidth() / 2.0f;
			final float centerY = getHeight() / 2.0f;
			final Rotate3dAnimation rotation;

			mImageView.setVisibility(View.VISIBLE);
			mImageView.requestFocus();

			if ( null != mNewBmp ) {
				mImageView.setImageBitmap( mNewBmp );
			}

			// The -90 start continues the first half's 90-degree turn, so the new image comes in
			// edge-on.
			rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);

			rotation.setDuration(KDURATION);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			startAnimation(rotation);
		}
	}
	
	private static final int KDURATION = 750;  // ms
	/**
	 * Performs the rotation
	 */
	protected void applyRotation(Bitmap bmp) {
		// Before layout getWidth and getHeight are 0, so the pivot falls at the top-left corner.
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;

		// This is the first half of the flip, 0 to 90 degrees over 750 ms. DisplayNextImage then
		// swaps the bitmap and SwapImage turns -90 to 0, so a full change takes 1500 ms.
		final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, true);
		rotation.setDuration(KDURATION);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextImage( bmp ));
		startAnimation(rotation);
	}
}
