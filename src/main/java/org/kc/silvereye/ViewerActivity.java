/*
 * Shows the silver chart and drives it from touches, menus and ad events; the application's shared
 * adapter does the drawing. While the screen is resumed, a runnable polls every 500 ms and shows
 * the adapter's bitmaps whenever its LastUpdate changes. Drags and taps change the scroll offset
 * NowStart and the selected point NowX, and both redraw through the adapter. Choosing a time
 * section or currency updates the adapter and saves the id under the keys SEApp.Init reads back.
 * Ad callbacks make the adapter open or close room for the banner.
 */
package org.kc.silvereye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Date;

import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdView;
import com.mt.airad.AirAD;

import org.kc.lib.SharedPreferencesUtil;
import org.kc.silvereye.core.Adapter;
import org.kc.silvereye.core.Alert;

/**
 * The chart screen: shows the adapter's frame, data and state bitmaps, scrolls the data by drag,
 * shows the touched record in selectable mode, and offers the time section, currency, settings
 * and exit from the menu.
 */
public class ViewerActivity extends Activity {
	/**
	 * Ids of the options menu items; onOptionsItemSelected switches on them.
	 */
	private static final int MENU_TIMESECTION = 1;
	private static final int MENU_CURRENCY = 2;
	private static final int MENU_PREFERENCE = 3;
	private static final int MENU_EXIT = 4;
	/**
	 * Request code of the currency picker, matched in onActivityResult.
	 */
	private static final int REQUEST_CURRENCY = 1;

	SEApp seapp;
	ImageView ivFrame;
	ImageView ivData;
	ImageView ivState;
	ImageButton ibAlert;
	ImageButton ibSelectable;
	LinearLayout adLayout;
	AirAD airAD;
	AdView adView;

	// the scroll offset of the data bitmap and the place of the last touch
	int NowStart = 0;
	/**
	 * Selected point in pixels from the data area's left margin, clamped in Touch.
	 */
	int NowX = 0;
	/**
	 * Touch-down x and the scroll offset at that moment; each move is measured from them, not from
	 * the previous move.
	 */
	private int downX;
	private int downStart;
	private Date shownUpdate;

	private Handler handler = new Handler();
	/** Picks up the adapter's bitmaps on the main thread whenever it has redrawn. */
	private Runnable updateChecker = new Runnable() {
		public void run() {
			Adapter adptr = seapp.adptr;
			// An adapter that is absent or has not drawn yet is skipped. shownUpdate starts null,
			// so the first drawn update always shows.
			if (adptr != null && adptr.mBitmapFrame != null && !adptr.LastUpdate.equals(shownUpdate)) {
				shownUpdate = adptr.LastUpdate;
				ShowBitmaps(adptr.mBitmapFrame, adptr.mBitmapState);
			}
			// Reposts itself every time; onPause removes it, so polling runs only while the screen
			// is resumed.
			handler.postDelayed(this, 500);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		seapp = (SEApp) getApplication();
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The settings screen's full-screen flag is read only here, so a change takes effect the
		// next time the screen is created.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isfullscreen", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.viewer);
		ivFrame = (ImageView) findViewById(R.id.ivFrame);
		ivData = (ImageView) findViewById(R.id.ivData);
		ivState = (ImageView) findViewById(R.id.ivState);
		ibAlert = (ImageButton) findViewById(R.id.ibAlert);
		ibSelectable = (ImageButton) findViewById(R.id.ibSelectable);
		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		// the banner in adLayout makes room on the chart while it shows an ad
		adView = new AdView(this);
		// Only banner outcomes matter here: a received or refreshed ad asks for room, and a
		// failure gives it back. OnRecvSms returns false, so no SMS is ever sent.
		adView.setAdListener(new AdListener() {
			public void onReceiveAd(AdView view) {
				ShowAD(true);
			}

			public void onRefreshAd(AdView view) {
				ShowAD(true);
			}

			public void onFailedToReceiveAd(AdView view) {
				ShowAD(false);
			}

			public void onFailedToRefreshAd(AdView view) {
				ShowAD(false);
			}

			public void onReceiveFullScreenAd(AdView view) {
			}

			public void onFailedToReceiveFullScreenAd(AdView view) {
			}

			public boolean OnRecvSms(AdView view, String smsInfo) {
				return false;
			}
		});
		adLayout.addView(adView);
		adView.start();
		// the AirAD banner adds itself to the screen
		airAD = new AirAD(this, AirAD.POSITION_BOTTOM, AirAD.ANIMATION_SCROLL_VERTICAL);

		ibAlert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ViewerActivity.this, AlertsActivity.class));
			}
		});
		ibSelectable.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggling the mode redraws the state bitmap at the current scroll and point.
				seapp.adptr.bSelectable = !seapp.adptr.bSelectable;
				ShowSelectable();
				ivState.setImageBitmap(seapp.adptr.BitmapState(NowStart, NowX));
			}
		});
		findViewById(R.id.absoluteLayoutMain).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return Touch(event);
			}
		});
		// Needs seapp.adptr already set, as SEApp.Init does, since the icon reads its flag.
		ShowSelectable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean alertOn = false;
		for (Alert alert : seapp.alerts) {
			// The alert icon is on if any alert is on; an empty list shows it off.
			alertOn |= alert.On;
		}
		ibAlert.setImageResource(alertOn ? R.drawable.icon_alerton : R.drawable.icon_alertoff);
		handler.post(updateChecker);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(updateChecker);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adView.stop();
		super.onDestroy();
	}

	private void ShowAD(boolean shown) {
		// The adapter is null after exit, and ad callbacks may still arrive.
		Adapter adptr = seapp.adptr;
		if (adptr != null) {
			if (shown) {
				adptr.InitAD();
			} else {
				adptr.CloseAD();
			}
		}
	}

	private void ShowSelectable() {
		ibSelectable.setImageResource(seapp.adptr.bSelectable ? R.drawable.icon_selectable : R.drawable.icon_unselectable);
	}

	/** Shows the bitmaps, with the data placed at MarginLeft less the scroll. */
	private void ShowBitmaps(Bitmap frame, Bitmap state) {
		Adapter adptr = seapp.adptr;
		ivFrame.setImageBitmap(frame);
		ivData.setImageBitmap(adptr.mBitmapData);
		ivData.setLayoutParams(new AbsoluteLayout.LayoutParams(adptr.mBitmapData.getWidth(), adptr.mBitmapData.getHeight(),
				adptr.MarginLeft - NowStart, 0));
		ivState.setImageBitmap(state);
		// the banner sits at the bottom, where the adapter leaves room for it
		AbsoluteLayout.LayoutParams adPlace = (AbsoluteLayout.LayoutParams) adLayout.getLayoutParams();
		// Pins the banner to the bottom edge; for example, a layout 480 high with a banner 50 high
		// gives y = 430.
		adPlace.y = findViewById(R.id.absoluteLayoutMain).getHeight() - adPlace.height;
		adLayout.setLayoutParams(adPlace);
	}

	/**
	 * A drag scrolls the data within its width and redraws the frame's labels; in selectable mode a
	 * touch shows the record under it instead.
	 */
	boolean Touch(MotionEvent event) {
		Adapter adptr = seapp.adptr;
		// Before data is loaded the touch is not consumed.
		if (adptr == null || adptr.rs == null || adptr.mBitmapData == null) {
			return false;
		}
		int x = (int) event.getX();
		// Full width of the data bitmap; for example, 200 records at 3 px each give 600.
		int dataWidth = adptr.rs.records.size() * adptr.unitWidth;
		if (adptr.bSelectable) {
			// For example, with MarginLeft 40, x 100 and NowStart 0, NowX is 60. The upper bound
			// keeps the point on the last record.
			NowX = Math.max(0, Math.min(x - adptr.MarginLeft, dataWidth - 1 - NowStart));
			ivState.setImageBitmap(adptr.BitmapState(NowStart, NowX));
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = x;
			downStart = NowStart;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Farthest scroll that still fills the visible width; for example, screen 320 and
			// margin 40 leave 280 visible, so data 600 wide gives 320.
			int maxStart = Math.max(0, dataWidth - (adptr.ScreenWidth - adptr.MarginLeft));
			// Dragging left scrolls forward: with downStart 100, moving from 200 to 150 gives 100
			// - (-50) = 150, clamped to 0..maxStart.
			NowStart = Math.max(0, Math.min(downStart - (x - downX), maxStart));
			// The frame is redrawn for its labels at the new scroll; the state bitmap is kept as
			// it is.
			ShowBitmaps(adptr.BitmapFrame(NowStart, NowX), adptr.mBitmapState);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_TIMESECTION, 0, R.string.timesection);
		menu.add(0, MENU_CURRENCY, 0, R.string.currency);
		menu.add(0, MENU_PREFERENCE, 0, R.string.preference);
		menu.add(0, MENU_EXIT, 0, R.string.exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_TIMESECTION:
			new AlertDialog.Builder(this).setTitle(R.string.timesection)
					.setItems(R.array.TimeSectionText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							seapp.adptr.ResetTimeSection(which);
							// Saved under the key SEApp.Init reads, so the choice survives a
							// restart.
							SharedPreferencesUtil.set(ViewerActivity.this, "timesection_id", which);
						}
					}).show();
			return true;
		case MENU_CURRENCY:
			startActivityForResult(new Intent(this, CurSelectorActivity.class), REQUEST_CURRENCY);
			return true;
		case MENU_PREFERENCE:
			startActivity(new Intent(this, PrefActivity.class));
			return true;
		case MENU_EXIT:
			new AlertDialog.Builder(this).setTitle(R.string.title_quit_confirm).setMessage(R.string.msg_quit_confirm)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							seapp.adptr.Finish();
							// Clearing the adapter makes ShowAD, Touch and the update poll see no
							// adapter after exit.
							seapp.adptr = null;
							finish();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CURRENCY && resultCode == RESULT_OK) {
			// The picker's result carries the currency id as the intent's action string; a
			// non-numeric action would throw here.
			int currencyId = Integer.parseInt(data.getAction());
			seapp.adptr.ResetCurrency(currencyId);
			SharedPreferencesUtil.set(this, "currency_id", currencyId);
		}
	}
}
