/*
 * Draws the home-screen widget as one bitmap showing the latest price, its time and the change
 * since the day's open, and ties the background update service to the widget's lifetime. Enabling
 * the first widget records the widget as on and starts AdapterService. Disabling the last one
 * records it as off and stops the service. Both onUpdate and the custom update broadcast, which
 * the service sends after a fetch, read the cached record set for the time section chosen in
 * preferences. They pass it to bmibWidgetMain and push the resulting views to every instance of
 * this provider.
 */
package org.kc.silvereye;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Timer;

import org.kc.lib.ServiceUtil;
import org.kc.lib.SharedPreferencesUtil;
import org.kc.silvereye.core.Adapter;
import org.kc.silvereye.core.AdapterService;
import org.kc.silvereye.core.CacheSet;
import org.kc.silvereye.core.Log;
import org.kc.silvereye.core.RecordSet;

public class ViewerWidgetProvider extends AppWidgetProvider {
	
	private static String WIDGET_UPDATE_ACTION = "org.kc.silvereye.APPWIDGET_UPDATE";
	private static String SERVICE_NAME = "org.kc.silvereye.core.AdapterService";
	/**
	 * Grams in a troy ounce; it turns a per-ounce dollar change into a per-gram yuan change in
	 * bmibWidgetMain.
	 */
	private static Double GramsPerOunce = 31.1034768; //克/盎司
      
	SharedPreferences.Editor editor;
	SharedPreferences settings;
	
	private String Symbol = "AG";
    private String DataSource = "http://data.example/gold/";
    
	Timer timer = new Timer();
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d("Widget", "Deleted");
		timer.cancel();
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		Log.d("Widget", "Disabled");
		
		//停止服务
		timer.cancel();
		// Records the widget as off, the counterpart of the 1 written in onEnabled and onUpdate.
		setWidgetState(context, 0);
		Intent it = new Intent(context, AdapterService.class);
        context.stopService(it);
		
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		Log.d("Widget", "Enabled");
		
		//设置全局变量，给程序宿主判断用
		setWidgetState(context, 1);
		
		//启动服务
		if (!ServiceUtil.isServiceRunning(context, SERVICE_NAME)) {
			// The service is started only if it is not already running, and it is named by an
			// action string rather than by class; AdapterService.onStart also guards its thread
			// and timer against a repeated start.
			Intent it = new Intent(SERVICE_NAME);
			Log.d("Widget", "StartService");
			context.startService(it);
             
		}

		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Widget", "Receive");
		// Only the service's update broadcast is handled here, but every intent, this one
		// included, still reaches super.onReceive, which dispatches the standard widget actions to
		// onUpdate, onEnabled, onDisabled and onDeleted.
		if (WIDGET_UPDATE_ACTION.equals(intent.getAction())) {
			
			DisplayMetrics displayMetrics = new DisplayMetrics();
	        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	        // The screen size sets the scale of the bitmap drawn in bmibWidgetMain.
	        wm.getDefaultDisplay().getMetrics(displayMetrics);
	        
	        CacheSet cs = new CacheSet(context);
	        settings = PreferenceManager.getDefaultSharedPreferences(context);
	        // As in onUpdate, an empty cache leaves the image as it was.
	        RecordSet rs = cs.ReadCache(settings.getInt("timesection_id", 0));	       
	       
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.viewerwidget);		    
			// The full update replaces the views of onUpdate, so it carries the same click intent.
			remoteViews.setOnClickPendingIntent(R.id.ibWidgetMain, PendingIntent.getActivity(context, 0, new Intent(context, ViewerActivity.class), 0));
			if (rs != null)
			    remoteViews.setImageViewBitmap(R.id.ivWidgetMain, bmibWidgetMain(rs, displayMetrics, context)); 
		    		     
	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);	    	
	    	// Updating by ComponentName redraws every placed instance of this widget with the same
	    	// views, so no widget ids are needed here.
	    	ComponentName cn = new ComponentName(context, ViewerWidgetProvider.class);     
	    	appWidgetManager.updateAppWidget(cn, remoteViews);	    	
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.d("Widget", "Update");
		
		// Written on every update as well as in onEnabled, so the flag is back at 1 whenever a
		// widget exists and is refreshed.
		setWidgetState(context, 1);
		
		Intent it = new Intent(context, ViewerActivity.class);
        PendingIntent pit = PendingIntent.getActivity(context, 0, it, 0);
		
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.viewerwidget);
        rv.setOnClickPendingIntent(R.id.ibWidgetMain, pit);           
		// As in onReceive, all instances are updated through the ComponentName rather than the ids
		// passed in.
		ComponentName cn = new ComponentName(context, ViewerWidgetProvider.class); 
		
       DisplayMetrics displayMetrics = new DisplayMetrics();
       WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
       wm.getDefaultDisplay().getMetrics(displayMetrics);
       
       CacheSet cs = new CacheSet(context);
       settings = PreferenceManager.getDefaultSharedPreferences(context);
       RecordSet rs = cs.ReadCache(settings.getInt("timesection_id", 0));
       
       if(rs != null){
    	   rv.setImageViewBitmap(R.id.ivWidgetMain, bmibWidgetMain(rs,displayMetrics,context));
       }
		
        appWidgetManager.updateAppWidget(cn,rv);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Renders the widget image from a 220×90 frame laid out for a 480×854 screen (854×480 in
	 * landscape), scaled to the real screen, with three right-aligned lines: update time in white,
	 * price, and change since the open with its percentage. For example, a 720×1280 portrait
	 * screen gives ratios 1.5 and about 1.499, so the bitmap is 330×134.
	 */
	Bitmap bmibWidgetMain(RecordSet rs, DisplayMetrics displayMetrics, Context context)
	{
		double ratioFrameX, ratioFrameY;    
		int ScreenWidth, ScreenHeight;
		ScreenWidth = displayMetrics.widthPixels;
        ScreenHeight = displayMetrics.heightPixels;
       
        // Equal width and height are treated as landscape.
        if(ScreenWidth < ScreenHeight) //portrait
        {
       	 ratioFrameX = (double)ScreenWidth / 480;
       	 ratioFrameY = (double)ScreenHeight / 854;
        }
        else //landscape
        {
       	 ratioFrameX = (double)ScreenWidth / 854;
       	 ratioFrameY = (double)ScreenHeight / 480;
        }
               
        // The two size variables hold the bitmap size from here on, and every text position and
        // size below is scaled by the same two ratios.
        ScreenWidth =  (int)(220 * ratioFrameX);
        ScreenHeight = (int)(90 * ratioFrameY);
        
   	  Log.d("Widget", "ScreenWidth:" + ScreenWidth);
      Log.d("Widget", "ScreenHeight:" + ScreenHeight);
	    
   	  Bitmap mBitmapFrame = Bitmap.createBitmap(ScreenWidth, ScreenHeight, Bitmap.Config.ARGB_8888);
      Canvas mCanvas = new Canvas(mBitmapFrame);
      
      Paint pRed = new Paint();
      pRed.setColor(Color.RED);
    	    
      Paint pGreen = new Paint();
      pGreen.setColor(Color.GREEN);
    	    
      Paint pWhite = new Paint();
      pWhite.setColor(Color.WHITE);                                 
                                
      //画文本框
      Paint paint = pWhite;
      // paint is the same object as pWhite, so anti-aliasing set here stays on pWhite; the red and
      // green paints get it at the price step.
      paint.setAntiAlias(true);
                      
      String icoCur = "￥";
      // By default the price is in yuan, converted with the rate carried in the record set and
      // shown to three decimals; currency_id 1 switches to dollars with two.
      String Last = String.valueOf(Adapter.USD2CNY(rs.Last, rs.CNY2USD));
      DecimalFormat dcmFmt = new DecimalFormat("0.000");
                      
      if (SharedPreferencesUtil.getInt(context,"currency_id",0) == 1)
      {
             icoCur = "$";
        	 Last = String.valueOf(rs.Last);
        	 dcmFmt = new DecimalFormat("0.00");
      }
                      
	  //画日期         
	  paint.setTextAlign(Paint.Align.RIGHT);
	  paint.setTextSize((int)(13 * ratioFrameY));
	  mCanvas.drawText(rs.LastTime, ScreenWidth - (int)(20 * ratioFrameX), (int)(20 * ratioFrameY), paint);                          
                      
	  //画价格                                            
	  if (rs.Rising)
      {
          // The price colour follows the record set's Rising flag, while the change line is
          // coloured by comparing Last with DayOpen, so the two colours can differ.
          paint = pRed;
      }
      else
      {
          paint = pGreen;
      }
	  
	  paint.setAntiAlias(true);
	  // Last was built as a string above, so it is parsed back to a double to apply the chosen
	  // number of decimals.
	  Last = dcmFmt.format(Double.parseDouble(Last));                        
	  paint.setTextAlign(Paint.Align.RIGHT);
	  paint.setTextSize((int)(36 * ratioFrameY));
	          
	  mCanvas.drawText(icoCur + Last, ScreenWidth - (int)(20 * ratioFrameX), (int)(57 * ratioFrameY), paint);

	  
	  //计算并画涨跌 
	  if (rs.Last > rs.DayOpen)
      {
          paint = pRed;
      }
      else
      {
          paint = pGreen;
      }
      
	  paint.setTextAlign(Paint.Align.RIGHT);
	  paint.setTextSize((int)(15 * ratioFrameY));

	  // Equal prices keep the plus sign and a green zero such as +0.000; a fall drops the prefix
	  // because the formatted negative values carry their own minus sign.
	  String icoRising = "+";
	  
	  if (rs.Last < rs.DayOpen)
      {
          icoRising = "";
      }

	  // The change is in the price's currency: in dollars as it is, in yuan converted with the
	  // per-gram formula; for example a difference of 3.11 with a rate of 6.465 gives
	  // 3.11/31.1034768*6.465 ≈ 0.646.
	  String Increase = dcmFmt.format("$".equals(icoCur) ? rs.Last - rs.DayOpen : (rs.Last - rs.DayOpen) / GramsPerOunce * rs.CNY2USD);                            
	  // The percentage is relative to the day's open: Last 25.00 and DayOpen 24.50 give 100 × 0.5
	  // / 24.5 ≈ 2.0408, printed as 2.041, or 2.04 in dollars.
	  String IncreasePercent = dcmFmt.format(100.0 * (rs.Last - rs.DayOpen) / rs.DayOpen);
	          
	  // The sign prefix precedes both the amount and the percentage, e.g. +0.50(+2.04%) for the
	  // dollar case above.
	  mCanvas.drawText(icoRising + Increase + "(" + icoRising + IncreasePercent + "%)", ScreenWidth - (int)(20 * ratioFrameX), (int)(75 * ratioFrameY), paint);   
	  return mBitmapFrame;
	}
	
	 /**
	  * Stores the flag under appwidget_on through the shared preference helper: 1 while a widget
	  * is present, 0 once the last one is removed.
	  */
	 private void setWidgetState(Context context, int state)
	 {
        SharedPreferencesUtil.set(context, "appwidget_on", state);   
        Log.d("Widget", "WidgetState Set to" + state);
	 }
}
