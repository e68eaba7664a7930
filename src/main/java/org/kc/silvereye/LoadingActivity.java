/*
 * A splash screen that runs a chain of startup steps, driven by a 500 ms timer. The timer thread
 * posts message 1 to a main-thread Handler. On each tick the Handler redraws a dot progress strip
 * and shows the current step title. It starts the step on the step's first tick, then waits until
 * that step is marked Finished before moving StepNow on. Step 0 fetches update text on a
 * background thread, which reports back as message 2 (text received) or message 3 (empty reply).
 * Step 1 may show an update dialog, and its buttons either resume loading or leave the app. The
 * Handler, the dialogs and the network thread share ls, StepNow, NetworkFail and updateInfo.
 */
package org.kc.silvereye;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.kc.lib.NetUtils;
import org.kc.lib.ServiceUtil;
import org.kc.lib.kcActivity;
import org.kc.silvereye.core.Log;

public class LoadingActivity extends kcActivity 
{
    /**
     * Ids passed to showDialog and switched on in onCreateDialog.
     */
    private static final int DIALOG_NETWORK_TEST_FAIL_MESSAGE = 1;
	private static final int DIALOG_GOTUPDATE_MESSAGE = 2;
	private static final int DIALOG_GOTFORCEUPDATE_MESSAGE = 3;
    /**
     * Used both as the Intent action that starts the service and as the name checked by
     * ServiceUtil.isServiceRunning.
     */
    private static String SERVICE_NAME = "org.kc.silvereye.core.AdapterService";
	long startTime = 0;
	public Timer timer = new Timer();
	/**
	 * Index into ls of the step in progress. It moves forward only after that step's Finished flag
	 * is true.
	 */
	int StepNow = 0;
	LoadingStep[] ls;
	int aniLoadingCounter = 0;
	/**
	 * Index of the dot that gets the red halo. It cycles over the real steps on each tick,
	 * independent of StepNow.
	 */
	int aniLoadingNow = 0;
	/**
	 * Set when the update fetch returns empty text, so that step 1 is skipped instead of reading
	 * updateInfo.
	 */
	Boolean NetworkFail = false;
    private String DataSource = "https://service.silvereye.example/gold/";
	ImageView ivAniLoading;
	TextView tvNowLoading;
	public SEApp seapp;
	
	/**
	 * Runs on the Timer's own thread, so it only posts message 1 and leaves all view and step work
	 * to the Handler on the main thread.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			
			Log.d("LoadingActivity","TimerTicked " + StepNow);
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	private SharedPreferences.Editor editor;
	private SharedPreferences settings;
	/**
	 * Fields of the server reply split on '#': version, update notes, download URL, force flag.
	 * Stays null if the reply was empty.
	 */
	private String[] updateInfo;
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			Log.d("LoadingActivity","TimerTicked " + StepNow + " Started:" + ls[StepNow].Started + " Finished:" + ls[StepNow].Finished);
			
			switch (msg.what) {
			case 1:
				AniLoading();
				
				tvNowLoading.setText(ls[StepNow].Title);
				//第一次中
				if(!ls[StepNow].Started)
		    	{
					// Started is set before dispatching, so each step's action runs only once even
					// though the tick repeats.
					ls[StepNow].Started = true;
					//处理与加载对应的方法
					switch(StepNow)
					{
					case 0:
						//看看启动网络能否成功
						NetworkCheckThread nct = new NetworkCheckThread();
						// The thread's reply arrives as message 2 or 3, and both mark step 0
						// Finished.
						nct.start();
						break;
					case 1:
						//检查更新，Network是如果失败当作已经完成，而不是阻塞在这种情况
						if(!NetworkFail)
						{
							boolean chkUpdate = settings.getBoolean("checkupdate",true);
							try {
							// A reply with fewer than four fields or non-numeric parts throws
							// here, and the catch below treats it as no update.
							if(CompareVersion(updateInfo[0]))
							{
								//有更新：强制更新直接弹窗，否则按用户设置决定是否提示
								if(Integer.parseInt(updateInfo[3]) == 1)
								{
									// The forced dialog has only an OK button that leaves the app,
									// so loading never passes this step.
									showDialog(DIALOG_GOTFORCEUPDATE_MESSAGE);
								}else
								{
									// The user's "checkupdate" preference, default true, decides
									// whether an optional update is offered or skipped silently.
									if(chkUpdate)
										showDialog(DIALOG_GOTUPDATE_MESSAGE);
									else
										ls[StepNow].Finished=true;
								}
							}else
								ls[StepNow].Finished = true;
							} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
								//回复不是 版本号#更新说明#下载地址#是否强制更新 时当作没有更新
								ls[StepNow].Finished = true;
							}
						}
						else
							ls[StepNow].Finished = true;
						break;
					case 2:
						//初始化默认参数
				        int currency_id = Integer.parseInt(settings.getString("default_currency_id","0"));
				        int timesection_id = Integer.parseInt(settings.getString("default_timesection_id","0"));
				        
				        editor = settings.edit(); 
				        editor.putInt("currency_id", currency_id);
				        editor.putInt("timesection_id", timesection_id);
				        editor.commit();
				        
						DisplayMetrics displayMetrics = new DisplayMetrics();
				        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
						// Init gets the display metrics. Step 2 counts as done later, once
						// seapp.adptr and seapp.cs are both non-null.
						seapp = (SEApp)getApplicationContext();
				        seapp.Init(displayMetrics);
						break;
					case 3:
						//启动服务
						if(!ServiceUtil.isServiceRunning(LoadingActivity.this,SERVICE_NAME)) 
				        {
				            // The service is started only when it is not already running, so a
				            // relaunch does not start a second one.
				            Intent it = new Intent(SERVICE_NAME); 
				            Log.d("Widget", "StartService");
				            startService(it);
				        }
						break;
					case 4:
						// Opening the viewer is delayed 800 ms. Finishing this activity triggers
						// onDestroy, which cancels the timer.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								Intent intent=new Intent();
						        intent.setClass(LoadingActivity.this, ViewerActivity.class);
						        startActivity(intent);
						        finish();
							}
						}, 800);
						break;
					case 5:
						timer.cancel();
						break;
					}
		    	}
				else //已经开始但未完成时等待完成，完成后进入下一步
				{
					// Waiting branch. Steps 2, 3 and 4 are completed here, while steps 0 and 1 are
					// completed by messages and dialog buttons. Example for step 3: tick A starts
					// it, tick B sets Finished, tick C increments StepNow, and tick D starts step
					// 4, so it takes about 1.5 s.
					if(!ls[StepNow].Finished)
					{	
						switch(StepNow)
						{
							case 2:
								if(seapp.adptr!=null && seapp.cs!=null)
									ls[StepNow].Finished = true;
								break;
							case 3:
								ls[StepNow].Finished = true;
								break;
							case 4:
								ls[StepNow].Finished = true;
								break;
						}
					}
					else
						StepNow++;
				}
				break;
			// Message 2 means the network thread got non-empty text and has already filled
			// updateInfo.
			case 2:
				ls[StepNow].Finished=true;
				break;
			case 3:
				// Message 3 means the reply was empty. The loading continues with NetworkFail set,
				// so step 1 passes through.
				Toast.makeText(LoadingActivity.this, R.string.loading_networkcheckfail_dialog_msg,Toast.LENGTH_LONG).show();
				NetworkFail = true;
				ls[StepNow].Finished=true;
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	/**
	 * Android calls this once per dialog id and reuses the result, so each message is read from
	 * updateInfo when the dialog is first shown.
	 */
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
        switch (id) {

            case DIALOG_NETWORK_TEST_FAIL_MESSAGE:
            	dialog = new AlertDialog.Builder(LoadingActivity.this)
    			.setTitle(R.string.loading_networkcheckfail_dialog_title)
    			.setMessage(R.string.loading_networkcheckfail_dialog_msg)
    			.setPositiveButton(R.string.ok,
    					new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog,
    								int whichButton) { //完成
    							ls[StepNow].Finished=true;
    							NetworkFail = true;
    						}
    					})
    			.setNegativeButton(R.string.cancel,
    			new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog,
    								int whichButton) { //取消
    							finish();
    						}
    					}).create();
            	break;
			case DIALOG_GOTUPDATE_MESSAGE:
				dialog = new AlertDialog.Builder(LoadingActivity.this)
				.setTitle(R.string.loading_updategot_dialog_title)
				.setMessage(updateInfo[1])
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) { //完成
								// Opens the download URL from the reply in a viewer app and closes
								// the loader.
								Uri uri = Uri.parse(updateInfo[2]);  
				                Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				                startActivity(it);
				                finish();
							}
						})
				.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) { //完成
								// Declining the update lets the next tick advance past step 1.
								ls[StepNow].Finished = true;
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) { //返回键同取消
								// Dismissing with Back counts the same as declining.
								ls[StepNow].Finished = true;
							}
						}).create();
				break;
			case DIALOG_GOTFORCEUPDATE_MESSAGE:
				dialog = new AlertDialog.Builder(LoadingActivity.this)
				.setTitle(R.string.loading_forceupdategot_dialog_title)
				.setMessage(updateInfo[1])
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) { //完成
								Uri uri = Uri.parse(updateInfo[2]);  
				                Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				                startActivity(it);
				                finish();
							}
						}).create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;

        }
		return dialog;
	}
	/**
	 * Network I/O runs off the main thread. Its only channel back is the handler message, which is
	 * sent after updateInfo is written.
	 */
	private class NetworkCheckThread extends Thread {
		//检测网络并且返回是否有新的版本
		public void run() {
			super.run();
			SimpleDateFormat nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");          
			// The current time is added to the query so that each request URL differs.
			String timeMark = URLEncoder.encode(nowDate.format(new Date()));
			String url = DataSource+"update.asp?tm="+timeMark;
			
			Message message = new Message();
			
			String Result = NetUtils.getText(url);
			Log.d("LoadingActivity","Result " + Result);
			// An empty result is taken as network failure.
			if(!Result.equals(""))
			{
				updateInfo = Result.split("#");
				for(int i=0;i<updateInfo.length;i++)
				{
					Log.d("LoadingActivity","updateInfo "+  i + updateInfo[i]);
				}
				//版本号#更新说明#下载地址#是否强制更新
				message.what = 2;
			}else
			{
				message.what = 3;
			}
			handler.sendMessage(message);
		}
	}
	
	/**
	 * One startup step. Started and Finished together form the state the Handler polls on every
	 * tick.
	 */
	private class LoadingStep{
		public String Title = "";
		public Boolean Finished = false;
		public Boolean Started = false;
		
		public LoadingStep( String _title)
		{
			Title = _title;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("LoadingActivity","Destroied");
		// Stops the ticks so the Handler no longer runs steps after the activity is gone.
		timer.cancel();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ 
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		String[] aryLoadingSteps = getResources().getStringArray(R.array.LoadingSteps);
		
		
		// One extra untitled step follows the real ones. AniLoading draws dots only for the first
		// ls.length-1 entries, so this step never shows a dot.
		ls = new LoadingStep[aryLoadingSteps.length+1];
		for(int i = 0;i < aryLoadingSteps.length;i++)
		{
			ls[i] = new LoadingStep(aryLoadingSteps[i]);
		}
		ls[aryLoadingSteps.length] = new LoadingStep("");
		// requestWindowFeature must come before setContentView, or the window feature cannot be
		// applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		seapp = (SEApp)getApplicationContext();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		startTime = new Date().getTime();
		//设定计时器
		Log.d("LoadingActivity","TimerScheduled");
		tvNowLoading = (TextView)findViewById(R.id.tvNowLoading);
		TextView tvVer = (TextView)findViewById(R.id.tvVer);
		ivAniLoading = (ImageView)findViewById(R.id.ivAniLoading);
		ivAniLoading.setBackgroundColor(Color.TRANSPARENT);
		
		try {
			tvVer.setText("Ver:" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
		
		// The first tick runs immediately, then one every 500 ms.
		timer.schedule(task, 0,500);
	}
	
	//是否按照版本号返回
	/**
	 * @param String strVerCode
	 * @return Boolean 是否Update
	 * 
	 * 逐位比较版本号，如果strVerCode比SysCode高则return true
	 */
	private Boolean CompareVersion (String strVerCode)
	{
		// If the lookup fails, the string stays empty and "".split gives one empty part. parseInt
		// then throws NumberFormatException, which the caller treats as no update.
		String strSysCode = "";
		try {
			strSysCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String[] SysCode  = strSysCode.split("[.]");
		String[] VerCode = strVerCode.split("[.]");
	
		// Compares the versions part by part as integers. Example: installed 1.10 against server
		// 1.9 returns false at the second part, because 10 > 9. Installed 1.0 against server 1
		// returns false when the server parts run out.
		for (int i = 0;i < SysCode.length; i++)
		{
			if(i >= VerCode.length)
			{
				return false;
			}else
			{
				Log.d("LoadingActivity", "SysCode " + SysCode[i] + "VerCode " + VerCode[i]);
				if(Integer.parseInt(SysCode[i]) > Integer.parseInt(VerCode[i]))
				{
					return false;
					
				}else if(Integer.parseInt(SysCode[i]) < Integer.parseInt(VerCode[i]))
				{
					return true;
					
				}
			}
		}
		
		// All shared parts are equal, so a longer server version is newer. Example: installed 1.2
		// against server 1.2.1 returns true.
		return (VerCode.length > SysCode.length)?true:false;
		
	}
	
	
	/**
	 * Repaints the whole progress strip into a fresh bitmap on each tick.
	 */
	private void AniLoading()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
       
		// Density scaling turns the sizes into pixels: a 5 dp dot radius and 40 dp spacing.
		int dotWidth = (int)(5* displayMetrics.density);
		int dotMargin = (int)(40* displayMetrics.density);
		
		aniLoadingCounter ++;
		aniLoadingNow ++;
		// The red halo wraps back to the first dot after the last real step.
		if(aniLoadingNow >= ls.length-1)
		{
			aniLoadingNow = 0;
		}
		aniLoadingCounter = 0;
		
		Bitmap bm = Bitmap.createBitmap(displayMetrics.widthPixels ,(int)(60* displayMetrics.density),Bitmap.Config.ARGB_4444);
		Canvas mCanvas = new Canvas(bm);
		mCanvas.drawColor(Color.TRANSPARENT);
		
		Paint paintGray = new Paint();
		paintGray.setColor(Color.GRAY);
		Paint paintRed = new Paint();
		paintRed.setColor(Color.rgb(255,100,0));
		Paint paintWhite = new Paint();
		paintWhite.setColor(Color.WHITE);
		Paint paintYellow = new Paint();
		paintYellow.setColor(Color.YELLOW);
		
		for(int i = 0;i<ls.length-1;i++)
		{
			if(aniLoadingNow == i)
			{
				// Dots are centred on the screen. Example with ls.length 6: i=0 sits 2 spacings
				// left of centre, i=2 sits at the centre and i=4 sits 2 spacings right.
				mCanvas.drawCircle((int)(displayMetrics.widthPixels/2+( i-ls.length/2.0+1)*dotMargin),dotWidth*2 ,dotWidth*2, paintRed);
			}
			// A gray circle one pixel larger than the white or yellow dot drawn over it leaves a
			// thin outline. The red halo is drawn first at twice the radius.
			mCanvas.drawCircle((int)(displayMetrics.widthPixels/2+(i-ls.length/2.0+1)*dotMargin),dotWidth*2 , dotWidth+1, paintGray);
			
			// The yellow dot marks the step now running.
			if(i==StepNow)
			{
				mCanvas.drawCircle((int)(displayMetrics.widthPixels/2+(i-ls.length/2.0+1)*dotMargin),dotWidth*2 , dotWidth, paintYellow);
			}
			else
			{
				mCanvas.drawCircle((int)(displayMetrics.widthPixels/2+(i-ls.length/2.0+1)*dotMargin),dotWidth*2 , dotWidth, paintWhite);
			}
			
		}
		
		ivAniLoading.setImageBitmap(bm);
	}
}
