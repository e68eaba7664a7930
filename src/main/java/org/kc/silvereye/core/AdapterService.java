/*
 * Polls a price feed in the background, caches the reply and passes it to the widget, the status
 * bar and the running app. A Timer ticks every second, and every refreshrate+1 ticks (refreshrate
 * at least 10) it starts an UpdateThread. If the previous thread is still busy, it counts an error
 * instead, and on reaching maxErrorCount it starts a fresh thread and shows a one-time network
 * tip. An UpdateThread fetches the feed, caches full replies, broadcasts the widget update action,
 * posts a price notification and, while the app runs, updates its latest values, fires price
 * alerts and signals its adapter. Toasts and the network check are posted to a handler that runs
 * on the main thread.
 */
package org.kc.silvereye.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.kc.lib.NetUtils;
import org.kc.lib.SharedPreferencesUtil;
import org.kc.silvereye.R;
import org.kc.silvereye.SEApp;
import org.kc.silvereye.ViewerActivity;

public class AdapterService extends Service {
	
	/**
	 * Must equal the action ViewerWidgetProvider.onReceive tests for, or the widget is not redrawn
	 * after a fetch.
	 */
	private static String WIDGET_UPDATE_ACTION = "org.kc.silvereye.APPWIDGET_UPDATE";
    private NotificationManager mNM;
    
    /**
     * Ticks once a second from the first start and is cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    private UpdateThread updateThread;
    
    private String DataSource = "http://data.example/gold/";
    private String Symbol = "AG";
    
    /**
     * Loaded in onStart and indexed by the timesection_id preference to build the ts parameter.
     */
    private String TimeSectionLabels[];
        
    SharedPreferences settings;
    
    /**
     * Set only around the network fetch in UpdateThread, so a thread started while another is
     * mid-fetch skips the fetch.
     */
    public Boolean isLoading = false;
    
    /**
     * Ticks counted since the last refresh started.
     */
    private int loopCounter = 0;
    
    //counts refresh ticks on which the update thread was still busy; at maxErrorCount the thread is restarted and reset to 0
    private int errCounter = 0;
    private int maxErrorCount = 2;
    
    /**
     * Refreshed by chkApp at the start of every UpdateThread run.
     */
    private Boolean isAppRunning = true; //whether the main app is running
    
    @Override
    public void onCreate() {
        Log.d("Service", "onCreate ");
        this.mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
    	Log.d("Service", "onStart ");
    	// onStart runs for every start request; only the first one starts the update thread and
    	// schedules the task on the Timer.
    	TimeSectionLabels = getResources().getStringArray(R.array.TimeSectionLabel);
    	if (updateThread == null) {
            updateThread =new UpdateThread();
            updateThread.start();
        
            //setup Timer. timer start with interval 1 seconds.
            timer.schedule(task, 0, 1000);  
    	}
                
        super.onStart(intent, startId);
    }


    /**
     * Zeroing the count pushes the next refresh a full period away, 11 ticks with the default
     * rate.
     */
    public void ResetTimer()
    {
    	 Log.d("Service", "ResetTimer ");
    	 loopCounter = 0;
    	 return;
    }
    
    public void WidgetNotify()
    {
    	Log.d("Service", "Widget Still Running ");
    	return;
    }
    
    @Override
    public void onDestroy() {
        Log.d("Service", "onDestroy ");
        //To stop Timer and UpdateThread
        timer.cancel();
        // The thread is interrupted only if one exists and is still running.
        if (updateThread != null && updateThread.isAlive()){
            updateThread.interrupt();
        }
        
        // Removes the price notification, which UpdateThread posts under this same id.
        this.mNM.cancel(R.string.adapter_service_started);
    }
    
	@Override//返回一个IBinder 对象，IBinder 是远程调用者用来与Service 进行通信的。
	public IBinder onBind(Intent intent) {
		// Binding hands out the local binder, so a client in this process gets the service object
		// itself.
		return iBinder;
	}
	/*
	 * 本类的远程接口
	*/
	private AdapterBinder iBinder = new AdapterBinder();
	
	/*
	 *实现自己的Binder
	*/
	public class AdapterBinder extends Binder {
		/**
		 * Returns the enclosing service so a bound client can call its public members such as
		 * ResetTimer or read isLoading.
		 */
		public AdapterService getService() {
			Log.d("Service", "Service Binded");
			return AdapterService.this;
		}
	}
	
	/**
	 * The app counts as running exactly when its application object holds an adapter; UpdateThread
	 * uses this to choose between the network check and the in-app updates.
	 */
	private void chkApp(){
    	SEApp seapp = (SEApp)getApplication();
		if (seapp.adptr!=null) {
			isAppRunning = true;
		}
		else {
			isAppRunning = false;
		}
		Log.d("Service", "isAppRunning:"+isAppRunning);
	}
	
	/** A device without a mobile radio has no mobile network info; its state counts as disconnected. */
	private static State mobileState(ConnectivityManager conMan)
	{
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobileInfo == null ? State.DISCONNECTED : mobileInfo.getState();
	}
	
	/**
	 * Runs on the main thread through handler message 2, which lets it show toasts. The tip shown
	 * depends on updatewhenuseradio and appears only while updatewhenuseradiotipsshowed is 0; the
	 * flag then stays 1 until the else branch writes 0 again.
	 */
	private void checkNetworkInfo()
	{
		Boolean updateWhenUseRadio = SharedPreferencesUtil.getBoolean(this,"updatewhenuseradio",false);
    	int updateWhenUseRadioTipsShowed = SharedPreferencesUtil.getInt(this,"updatewhenuseradiotipsshowed",0);
    	
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		State mobile = mobileState(conMan);//mobile
		State wifi   = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();//wifi
		Log.d("Service", "TYPE_WIFI" + wifi.toString());
		if(wifi.toString() != "CONNECTED"){
			Log.d("Service", "TYPE_MOBILE" + mobile.toString());
			if(mobile.toString() == "CONNECTED"){
								
				Log.d("Service", "updateWhenUseRadioTipsShowed" + updateWhenUseRadioTipsShowed);
				//显示使用RDO状态的提示信息
				if(updateWhenUseRadioTipsShowed == 0){					
					Log.d("Service", "updatewhenuseradio" + updateWhenUseRadio);
					if(updateWhenUseRadio){
						Toast.makeText(this, R.string.updatewhenuseradio_on_tip, Toast.LENGTH_LONG).show();						
					}
					else{
						Toast.makeText(this, R.string.updatewhenuseradio_off_tip, Toast.LENGTH_LONG).show();
					}
					SharedPreferencesUtil.set(this, "updatewhenuseradiotipsshowed", 1);
				}
											
				if(!updateWhenUseRadio){
				}
			}
		}
		else
		{
			//重置提示状态，以便将来使用Radio的时候能够再次显示
			SharedPreferencesUtil.set(this, "updatewhenuseradiotipsshowed", 0);
		}
	}
	
	private  TimerTask task = new TimerTask() {
        public void run() {
	  		 		
        	Log.d("Service", "TimerTicked "+loopCounter);
	  		 Message message;
	  		  
	  		  settings = PreferenceManager.getDefaultSharedPreferences(AdapterService.this);
	         // The rate is reread on every tick, so a changed setting takes effect without
	         // restarting the service.
	         int RefreshRate = Integer.parseInt(settings.getString("refreshrate","10"));

	         if (RefreshRate < 10){//less than 10 seconds will force to be 10 seconds
	        	 RefreshRate = 10;
	         }
	         
	  		// With a rate of 10, ticks raise loopCounter from 0 to 10, and the eleventh tick
	  		// resets it and starts a refresh, so a refresh comes about every 11 seconds.
	  		if (loopCounter < RefreshRate)
	  		{
	  			loopCounter++;	  			
	  		}
	  		else
	  		{
	  			loopCounter = 0;
                Log.d("Service", "errCounter "+errCounter);
                Log.d("Service", "ut.isAlive() : "+updateThread.isAlive());
                // A thread still alive at refresh time means the previous pass has not finished,
                // which counts as an error instead of starting a second pass.
                if (updateThread.isAlive()) {
	  				errCounter += 1;
	  			}
	  			else {
	  				errCounter = 0;
	  				updateThread = new UpdateThread();
	  				updateThread.start();
	  			}

				// With maxErrorCount at 2, this fires on the second refresh in a row that finds
				// the thread busy, and a new thread is started even though the old one is still
				// alive.
				if (errCounter == maxErrorCount) {
					
					//restart the update thread
					updateThread = new UpdateThread();
					updateThread.start();
					
					//show tips
					if(SharedPreferencesUtil.getInt(AdapterService.this,"neterrortipsshowed",0) == 0){
						// The tip goes through the handler because toasts need the main thread;
						// neterrortipsshowed limits it to once until a successful fetch writes 0
						// again.
						message = new Message();
	                    message.what = 1;
	                    Bundle data = new Bundle();
	                    data.putString("msg", "" + getText(R.string.adapter_service_networkerror));
	                    message.setData(data);
	                    handler.sendMessage(message);
	                    SharedPreferencesUtil.set(AdapterService.this, "neterrortipsshowed", 1);
					}
					
					//reset errCounter
					errCounter = 0;
 				}
	  		}	          		       		      
        }
	};
	
	/**
	 * Built when the service object is constructed on the main thread, so its messages run there:
	 * what 1 shows the bundle's msg string as a toast, and what 2 runs checkNetworkInfo.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	Bundle data = msg.getData();                
                Toast.makeText(AdapterService.this, data.getString("msg"), Toast.LENGTH_LONG).show();
                break;
            case 2:
            	checkNetworkInfo();
            	break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * One refresh pass; a new instance is made for every refresh because a Thread can be started
     * only once.
     */
    private class UpdateThread extends Thread {
    	public int workingTime = 0;
    	
    	SEApp seapp;
    	
		@Override
		public void run() {
			
			chkApp();
			
			settings = PreferenceManager.getDefaultSharedPreferences(AdapterService.this);
			
			Log.d("Service", "UpdateThread Started");
			
			Looper.prepare();
			
			// With the app closed, the network tip is posted to the main thread, and the pass can
			// end here without fetching when updatewhenuseradio is off.
			if(!isAppRunning){
				Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
				
				Boolean updateWhenUseRadio = SharedPreferencesUtil.getBoolean(AdapterService.this,"updatewhenuseradio",false);
		    	int updateWhenUseRadioTipsShowed = SharedPreferencesUtil.getInt(AdapterService.this,"updatewhenuseradiotipsshowed",0);				
				
				ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				
				android.net.NetworkInfo.State mobile = mobileState(conMan);//mobile
				android.net.NetworkInfo.State wifi   = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();//wifi
				Log.d("Service", "TYPE_WIFI" + wifi.toString());
				if(wifi.toString() != "CONNECTED"){
					Log.d("Service", "TYPE_MOBILE" + (mobile.toString() == "CONNECTED"));
					if(mobile.toString() == "CONNECTED"){
										
						Log.d("Service", "updateWhenUseRadioTipsShowed" + updateWhenUseRadioTipsShowed);
						
						//不允许使用Radio更新时，终止本次更新
						if(!updateWhenUseRadio){
							Log.d("Service", "update terminated");
							return;
						}
					}
				}
				else{
					//重置提示状态，以便将来使用Radio的时候能够再次显示
					SharedPreferencesUtil.set(AdapterService.this, "updatewhenuseradiotipsshowed", 0);
				}
			}
			
			super.run();
			
			CacheSet cs = new CacheSet(AdapterService.this);
			int TimeSectionId = settings.getInt("timesection_id", 0);
			int CurrencyId =  settings.getInt("currency_id", 0);
			
			Boolean ShowAlertWhenNoApp =  settings.getBoolean("showtoastwhennoapp", true);
			
			// The cached set is read before fetching only to find the last cached record for the
			// lt parameter.
			RecordSet rs = cs.ReadCache(TimeSectionId);
						
			// This is the rate saved by the previous pass, or 6.465 if none was saved; it converts
			// prices in this pass's notifications and alerts, while the rate just fetched is
			// stored for the next pass.
			double CNY2USD = settings.getFloat("USD2CNY", 6.465f);
																
			String Result;
				   									
			// A thread still in its fetch leaves isLoading true, and this run then ends with no
			// further work.
			if (!isLoading)
            {
                isLoading = true;

                SimpleDateFormat nowDate = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
                // The current time is sent URL-encoded as tm, so the space becomes a plus sign and
                // each colon becomes %3A.
                String timeMark = URLEncoder.encode(nowDate.format(new Date()));
                                
                String url = DataSource + "?s=" + Symbol + "&ts=" + TimeSectionLabels[TimeSectionId] + "&tm=" + timeMark;

                // With a non-empty cache, the datestamp of the last record in the set's array
                // order is sent as lt.
                if((rs!=null)&&(rs.records.size() > 0)){
                	url = url + "&lt=" + URLEncoder.encode(((Record)rs.records.toArray()[rs.records.size() - 1]).datestamp);
                }
                                
                Result = NetUtils.getText(url);
                
                Log.d("Service","Update Result:"+TimeSectionLabels[TimeSectionId]+" "+Result.length());
                // isLoading is cleared straight after the fetch, before parsing, so every early
                // return below leaves it false.
                isLoading = false;

                RecordSet rs1 =new RecordSet();
                rs1.Load(Result);
                
                boolean getFull = true;

                // A reply with no records and a Last of 0 counts as failed, raising errCounter and
                // updating nothing. No records with a nonzero Last is a partial reply: the cache
                // is not written, but the widget, rate, notification and alerts still run.
                if (rs1.records.size() == 0)
                {
                	if (rs1.Last  == 0)
                    {
                    	errCounter ++;
                        return;
                    }
                    else
                    {
                        getFull = false;
                        Log.d("Service","GET Part");
                    }
                }else Log.d("Service","GET FULL");

                // A full reply replaces the cached text for this time section with the raw result.
                if (getFull)
                {
                    cs.UpdateCache(TimeSectionId, Result);//FULL Update Cache 
                }
                
                //update widget-----------------------------------------                                
                Intent it = new Intent(WIDGET_UPDATE_ACTION);
        	    // The widget redraws from the cache, not from rs1, so after a partial reply it
        	    // still shows the last full data.
        	    sendBroadcast(it);
                
                // Saved under USD2CNY and read back as CNY2USD at the start of the next pass.
                SharedPreferences.Editor editor = settings.edit();
                editor.putFloat("USD2CNY", (float)rs1.CNY2USD);
                editor.commit();
                
                //显示Alert-----------------------------------------
                CharSequence text = "";
                //--重置提示状态，以便将来断网时候能够再次显示
                SharedPreferencesUtil.set(AdapterService.this, "neterrortipsshowed", 0);

                if(!isAppRunning&&ShowAlertWhenNoApp || isAppRunning)//show Notification while the App runs, or without it when allowed
                {              
                    // currency_id 0 shows yuan converted with the previous pass's rate; any other
                    // value shows dollars.
                    if (CurrencyId == 0) {
                        text = getText(R.string.lastprice) + "￥" + Adapter.USD2CNY(rs1.Last, CNY2USD);
                    }
                    else{
                        text = getText(R.string.lastprice) + "$" + rs1.Last;
                    }
                    
                    Notification notification;
                    if (rs1.Rising) {
                    	notification = new Notification(R.drawable.iconnotice_higher, text, System.currentTimeMillis());
                    }
                    else {
                        notification = new Notification(R.drawable.iconnotice_lower, text, System.currentTimeMillis());
                    }
                    PendingIntent contentIntent = PendingIntent.getActivity(AdapterService.this, 0, new Intent(AdapterService.this,ViewerActivity.class), 0);                    
                    notification.setLatestEventInfo(AdapterService.this, text, getText(R.string.lastupdatetime)+rs1.LastTime, contentIntent);                    
                    // Cancelling and then notifying under the same id replaces the earlier price
                    // notification with a fresh one.
                    mNM.cancel(R.string.adapter_service_started);                    
                    mNM.notify(R.string.adapter_service_started, notification);
                }
                
                // The app's latest values and the alerts are touched only if the app was found
                // running at the start of this pass.
                if (isAppRunning)
                {
                	seapp = (SEApp)AdapterService.this.getApplication();
                	
                	seapp.latest.CNY2USD = rs1.CNY2USD;
                    seapp.latest.DayOpen = rs1.DayOpen;
                    seapp.latest.Price = rs1.Last;
                    seapp.latest.UpdateTime = rs1.LastTime;

                    // Each alert is taken by position from a fresh array copy of the collection.
                    for (int i = 0; i < seapp.alerts.size(); i++)
                    {
                    	Boolean isAlertTriggered = false;
                        Alert alert = (Alert)seapp.alerts.toArray()[i];

                        // Only switched-on alerts are checked, and both comparisons are strict, so
                        // a price exactly at the alert level does not fire.
                        if (alert.On)
                        {
                            if (alert.Higher)
                            {
                                if (rs1.Last > alert.Price)
                                {
                                    isAlertTriggered = true;
                                    text = "" + getText(R.string.alert_noticetitle) + getText(R.string.addalert_higher);
                                }
                            }
                            else
                            {
                                if (rs1.Last < alert.Price)
                                {
                                    isAlertTriggered = true;
                                    text = "" + getText(R.string.alert_noticetitle) + getText(R.string.addalert_lower);
                                }
                            }

                            if (isAlertTriggered)
                            {                                
                            	// The app may have closed since the check at the top of the
                            	// thread; without its adapter the saved currency is used.
                            	if((seapp.adptr != null ? seapp.adptr.CurrencyId : CurrencyId)==0){
                                    text = text + "￥"+Adapter.USD2CNY(alert.Price, CNY2USD);
                                }
                                else{
                                    text = text + "$" + alert.Price;
                                }
                            	
                            	// The toast is posted to the main-thread handler because this code
                            	// runs on the update thread.
                            	Message message = new Message();
	                            message.what = 1;
	                            Bundle data = new Bundle();
	                            data.putString("msg", "" + text);
	                            message.setData(data);
	                            handler.sendMessage(message);
	                                                                                        
                                Notification notification;                                
                                notification = new Notification(R.drawable.iconnotice_alert,text,System.currentTimeMillis());
                                PendingIntent contentIntent = PendingIntent.getActivity(AdapterService.this, 0, new Intent(AdapterService.this,ViewerActivity.class), 0);                    
                                notification.setLatestEventInfo(AdapterService.this, text, getText(R.string.alert_noticetime)+rs1.LastTime, contentIntent);
                                //Jingle                                                           
                                notification.vibrate = new long[]{100, 250, 100, 500};
                                // The pattern waits 100 ms, vibrates 250 ms, waits 100 ms and
                                // vibrates 500 ms, played with the default alarm sound.
                                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                                
                                // Every alert uses this one notification id, so an alert firing
                                // later in the same loop replaces the previous alert's
                                // notification.
                                mNM.notify(R.string.alert_noticetitle, notification);

                            	((Alert)seapp.alerts.toArray()[i]).On = false;
                            	// The alert was switched off just above, making it fire once, and
                            	// the list is saved so it stays off.
                            	seapp.SaveAlerts();
                            }
                        }
                    }

                    // The adapter is checked again because the app may have closed during the
                    // pass; it then gets an empty message 1 on its handler.
                    if (seapp.adptr != null) {
                        seapp.adptr.handler.sendEmptyMessage(1);
                    }

                    Log.d("Service","UpdateThread APP End");
                }
                
                Log.d("Service","UpdateThread End");
                
            }
			
		}	
    }
}
