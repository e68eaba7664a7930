/*
 * Runs an ad client that fetches an XML ad description, downloads its material, shows it in the
 * supplied views and reports impressions and clicks. A background receive thread does the network
 * work and posts results to a Handler on the thread that built the engine. That Handler calls the
 * listener, updates the view and sets the next state. Control passes between the two sides only
 * through the volatile mRunState and mClickStatus fields, which two worker threads poll every 50
 * ms. Most steps first set their field to EIdle, then to the next state when done. The parsed
 * response lives in shared StringBuffer fields and track lists that are cleared and refilled on
 * each fetch. start() or startFullScreenAd() must be called to launch the threads, and stop() ends
 * both loops.
 */
package com.ixrilix.android.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements Handler.Callback so that results posted by the worker threads come back through
 * handleMessage on the thread that constructed the engine.
 */
public class AdEngine implements Handler.Callback
{
    private Context mContext;

    /**
     * States of RecvAdThread's loop: each value selects one step method run on the next 50 ms
     * pass, and EIdle makes the loop do nothing until some thread sets a new state.
     */
    public enum ERecvAdStatus
    {
        EReceiveAd,
        EGetFullScreenImgMaterial,
		EGetImgMaterial,
        ESendImpTrack,
		ESendThdImpTrack,
        ERefreshAd,
		ESendFullScreenImpTrack,
        ESendFullScreenThdImpTrack,
        EIdle
    }
    /**
     * Written by both RecvAdThread and the Handler thread and read by RecvAdThread, hence
     * volatile; it starts at EReceiveAd so the first loop pass fetches an ad.
     */
    private volatile ERecvAdStatus mRunState = ERecvAdStatus.EReceiveAd;

    /**
     * States of ClkTrackThread's loop: each kind of click sends the ad's own report first, then
     * its third-party URLs one per pass.
     */
    public enum EClkTrack
    {
        ESendClkTrack,
        ESendThdClkTrack,
        ESendBtnClkTrack,
        ESendBtnThdClkTrack,
        ESendFullScreenClkTrack,
        ESendFullScreenThdClkTrack,
        EIdle
    }
    /**
     * Set to a send state by the click and touch methods and read by ClkTrackThread; it stays idle
     * until the first click.
     */
    private volatile EClkTrack mClickStatus = EClkTrack.EIdle;

    /**
     * Set from the response's ad type in readAdserverInfo and used to choose how material is
     * fetched, decoded and shown.
     */
    private Common.EAdModel mAdModel = Common.EAdModel.EAdNONE;
    private AdView      mAdView;
    private ContentView mContentView;
    private FullScreenAdView mFullScreenView;

    /**
     * Response fields filled in place by XmlEngine.readXmlInfo, which receives each buffer as an
     * output argument; the worker threads and the Handler thread all read them.
     */
    private StringBuffer mXmlVer    = new StringBuffer();
    private StringBuffer mAdType    = new StringBuffer();
    private StringBuffer mAdClickUrl= new StringBuffer();
    /**
     * Prefix of the ad's own report URLs; each report method appends its code, ",0,0,0" and the ma
     * suffix.
     */
    private StringBuffer mReportBaseUrl = new StringBuffer();
    /**
     * Raw third-party track strings, split into the matching lists by Utils.splitTrackUrl after
     * each fetch.
     */
    private StringBuffer mThdImpTrack   = new StringBuffer();
    private StringBuffer mThdClkTrack   = new StringBuffer();
    /**
     * Saved to the private file ixrilixFC.fc after each parse and sent back as the fc parameter of
     * the next request.
     */
    private StringBuffer mFC        = new StringBuffer();
    /**
     * Refresh interval text parsed by onRefreshAd.
     */
    private StringBuffer mRefTime   = new StringBuffer();
    private StringBuffer mSmsAddr   = new StringBuffer();
    private StringBuffer mSmsContent= new StringBuffer();
    /**
     * Only its emptiness is tested here: onClickBackground acts only when it is non-empty.
     */
    private StringBuffer mSmsType   = new StringBuffer();
    private StringBuffer mImgAddr   = new StringBuffer();
    private StringBuffer mTxtLnkText= new StringBuffer();
    /**
     * Describe an optional button area inside the banner; onTouchEvent parses X, Y, W and H as
     * integers whenever mBtnType is non-empty.
     */
    private StringBuffer mBtnType   = new StringBuffer();
    private StringBuffer mBtnX      = new StringBuffer();
    private StringBuffer mBtnY      = new StringBuffer();
    private StringBuffer mBtnW      = new StringBuffer();
    private StringBuffer mBtnH      = new StringBuffer();
    private StringBuffer mBtnThdClkTrack    = new StringBuffer();
    private StringBuffer mBtnDownloadUrl    = new StringBuffer();
    private StringBuffer mBtnSmsNumber  = new StringBuffer();
    private StringBuffer mBtnSmsContent = new StringBuffer();
    private StringBuffer mBtnCallNumber = new StringBuffer();
    private StringBuffer mFullScreenImgAddr = new StringBuffer();
    private StringBuffer mFullScreenClkUrl = new StringBuffer();
	private StringBuffer mFullScreenThdImpTrack = new StringBuffer();
    private StringBuffer mFullScreenThdClkTrack = new StringBuffer();

    /**
     * Current adspace id, switched between the banner id and the full-screen id; onReceiveAd
     * compares it with the full-screen id to choose the flow, and it also names the log files.
     */
    private StringBuffer mAdspaceId = new StringBuffer();
    /**
     * Appended once per start call and sent in the request URL and in the ma suffix.
     */
    private StringBuffer mIMEI      = new StringBuffer();
    private StringBuffer mPhoneModel= new StringBuffer();

    private HttpEngine mHttpEngine  = null;
    private AdListener mAdListener  = null;
    private GifEngine  mGifEngine   = null;

    /**
     * Bound to the Looper of the constructing thread; every sendMessage call from the workers is
     * handled there.
     */
    private Handler mMsgHandler;
    /**
     * Keeps start from launching its threads more than once; mFullScreenStart does the same for
     * startFullScreenAd.
     */
    private boolean mStart = false;
    /**
     * Volatile so that stop, called from another thread, is seen by both polling loops.
     */
    private volatile boolean mStop = false;
    private boolean mHasAd = false;
    /**
     * Becomes true with the first displayed ad and is never reset, so later listener calls report
     * refreshes instead of first receipts.
     */
    private boolean mRefreshAd = false;
    private boolean mFullScreenStart = false;

    /**
     * Pending third-party URLs; the senders take them from the end, one per loop pass, until the
     * list is empty.
     */
    private LinkedList<String> mThdClkTrackList	= new LinkedList<String>();
    private LinkedList<String> mThdImpTrackList	= new LinkedList<String>();
    private LinkedList<String> mBtnThdClkTrackList	= new LinkedList<String>();
    private LinkedList<String> mFullScreenThdImpTrackList = new LinkedList<String>();
    private LinkedList<String> mFullScreenThdClkTrackList = new LinkedList<String>();
    
    /**
     * When true, onReceiveAd reads the request URL from a config file on external storage instead
     * of building it.
     */
    private boolean mDebugMode = false;

    /**
     * Only stores the views and creates the HTTP engine and Handler; no thread runs until start or
     * startFullScreenAd is called.
     */
    public AdEngine(Context context, AdView adView, ContentView contentView)
    {
        mContext        = context;
        mAdView         = adView;
        mContentView    = contentView;
        initView(context);
    }

    public void setFullScreenAdView(FullScreenAdView fsAdView)
    {
        mFullScreenView = fsAdView;
    }

    

    /**
     * Closes both logs when the engine is garbage-collected, and only if the collector finalizes
     * it.
     */
    @Override
    protected void finalize()
    {
        AdLog.uninitLog();
        AdLog.uninitDebugLog();
    }

    /**
     * The Handler constructor takes the current thread's Looper, so the engine must be built on a
     * thread that has one, such as the UI thread, or the Handler constructor throws.
     */
    private void initView(Context context)
    {
        mHttpEngine = new HttpEngine(context);
        mMsgHandler = new Handler(this);
    }

    public void setAdListener(AdListener adListener)
    {
        mAdListener = adListener;
    }

    /**
     * This setter and the three like it below pass straight through to the content view and are
     * ignored when it is null.
     */
    public void setPenColor(int aColor)
    {
        if (mContentView != null)
        {
            mContentView.setPenColor(aColor);
        }
    }

    public void setBackgroundColor(int aColor)
    {
        if (mContentView != null)
        {
            mContentView.setBackgroundColor(aColor);
        }
    }

    public void setDefaultImage(Bitmap aDefImage)
    {
        if (mContentView != null)
        {
            mContentView.setDefaultImage(aDefImage);
        }
    }

    /**
     * Gives a click target before any ad arrives: a non-empty mSmsType lets onClickBackground open
     * this URL. The next fetch's resetAdserverInfo clears both buffers.
     */
    public void setDefaultUrl(String aUrl)
    {
        mAdClickUrl.setLength(0);
        mAdClickUrl.append(aUrl);
        mSmsType.setLength(0);
        mSmsType.append("2");
    }

    public void setFont(Typeface aFont)
    {
        if (mContentView != null)
        {
            mContentView.setFont(aFont);
        }
    }

    /**
     * Starts the engine on the full-screen adspace. The id set here makes onReceiveAd take the
     * full-screen branch, and RecvAdThread switches back to the banner id after the full-screen
     * image step. Later calls do nothing once mFullScreenStart is set.
     */
    public void startFullScreenAd()
    {
		if (!mFullScreenStart)
		{
			setAdSpaceIdAsFullScreen(true);
			TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// A null device id leaves mIMEI empty, so the request's muid parameter is sent blank.
			String deviceId = tm.getDeviceId(); 
			if (deviceId != null)
			{
				mIMEI.append(deviceId);
			}
			// Spaces become underscores so the model fits in the URL and the comma-separated ma
			// list; for example "A B 2" becomes "A_B_2".
			mPhoneModel.append(Build.MODEL.replaceAll(" ", "_"));

			// Log file names carry the adspace id, so banner and full-screen runs write separate
			// files.
			AdLog.initLog("IxriLix_" + mAdspaceId + ".txt");
			AdLog.initDebugLog("IxriLixOutput_" + mAdspaceId + ".txt");

			// Both threads poll the shared state fields; the receive thread begins in EReceiveAd
			// and so fetches at once.
			new RecvAdThread().start();
			new ClkTrackThread().start();
			mFullScreenStart = true;
		}
    }

	/**
	 * Replaces the whole buffer with the id read from AdManager; true picks the full-screen id,
	 * false the banner id.
	 */
	private void setAdSpaceIdAsFullScreen(boolean isFullScreenAd)
	{
		mAdspaceId.setLength(0);
		if (isFullScreenAd)
		{
			mAdspaceId.append(AdManager.getFullScreenAdspaceId());
		}
		else
		{
			mAdspaceId.append(AdManager.getAdspaceId());
		}
	}
    /**
     * Same setup as startFullScreenAd but with the banner id, so the first fetch follows the
     * banner flow. After stop, mStop and mStart both stay true, so calling start again launches
     * nothing.
     */
    public void start()
    {
		if (!mStart)
		{
			setAdSpaceIdAsFullScreen(false);
			TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId(); 
			if (deviceId != null)
			{
				mIMEI.append(deviceId);
			}
			mPhoneModel.append(Build.MODEL.replaceAll(" ", "_"));

			AdLog.initLog("IxriLix_" + mAdspaceId + ".txt");
			AdLog.initDebugLog("IxriLixOutput_" + mAdspaceId + ".txt");

			new RecvAdThread().start();
			new ClkTrackThread().start();
			mStart = true;
		}
    }

    /**
     * Only sets the flag; each loop exits after its current step and 50 ms sleep, so a wait inside
     * onRefreshAd can delay exit by up to the refresh interval.
     */
    public void stop()
    {
        mStop = true;
    }

    /**
     * True after an ad has been displayed, false after a banner failure message.
     */
    public boolean hasAd()
    {
        return mHasAd;
    }

    /**
     * Each step's last call to this decides what RecvAdThread runs on its next pass.
     */
    private void setRecvAdStatus(ERecvAdStatus status)
    {
        mRunState = status;
    }
    private void setClkTrackStatus(EClkTrack status)
    {
        mClickStatus = status;
    }
    /**
     * Posts to mMsgHandler so that view updates and listener calls run on the Handler's thread,
     * not on the worker.
     */
    private void sendMessage(int what, Object obj)
    {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
		mMsgHandler.sendMessage(msg);
    }
    /**
     * Clears the previous ad's response values and pending track lists before the next parse fills
     * them.
     */
    private void resetAdserverInfo()
    {
        mXmlVer.setLength(0);
        mAdType.setLength(0);
        mImgAddr.setLength(0);
        mAdClickUrl.setLength(0);
        mReportBaseUrl.setLength(0);
        mThdImpTrack.setLength(0);
        mThdClkTrack.setLength(0);
        mFC.setLength(0);
        mRefTime.setLength(0);

        mTxtLnkText.setLength(0);
        mSmsType.setLength(0);

        mThdClkTrackList.clear();
        mThdImpTrackList.clear();
		mBtnThdClkTrackList.clear();
        mBtnType.setLength(0);
        mBtnX.setLength(0);
        mBtnY.setLength(0);
        mBtnW.setLength(0);
        mBtnH.setLength(0);
        mBtnThdClkTrack.setLength(0);
        mBtnDownloadUrl.setLength(0);
        mBtnSmsNumber.setLength(0);
        mBtnSmsContent.setLength(0);
        mBtnCallNumber.setLength(0);
        mFullScreenThdImpTrackList.clear();
        mFullScreenThdClkTrackList.clear();
        mFullScreenImgAddr.setLength(0);
        mFullScreenClkUrl.setLength(0);
        mFullScreenThdImpTrack.setLength(0);
        mFullScreenThdClkTrack.setLength(0);
    }

    /**
     * Parses the response into the buffers, maps the ad type to mAdModel and stores the fc value
     * for the next request. The type match ignores case: "JPG" gives EAdJPG, while "bmp" or an
     * empty type gives EAdNONE.
     */
    private void readAdserverInfo(InputStream is) throws XmlPullParserException, IOException
    {
        AdLog.writeLog("++ readAdserverInfo");
        XmlEngine xmlEngine = new XmlEngine();
        xmlEngine.parseXmlStream(is);
        xmlEngine.readXmlInfo(mXmlVer,
                              mAdType,
                              mAdClickUrl,
                              mReportBaseUrl,
                              mThdImpTrack,
                              mThdClkTrack,
                              mFC,
                              mRefTime,
                              mSmsAddr,
                              mSmsContent,
                              mSmsType,
                              mImgAddr,
                              mTxtLnkText,
                              mBtnType,
                              mBtnX,
                              mBtnY,
                              mBtnW,
                              mBtnH,
                              mBtnThdClkTrack,
                              mBtnDownloadUrl,
                              mBtnSmsNumber,
                              mBtnSmsContent,
                              mBtnCallNumber, 
                              mFullScreenImgAddr, 
                              mFullScreenClkUrl,
                              mFullScreenThdImpTrack,
                              mFullScreenThdClkTrack);

        if (mAdType.toString().compareToIgnoreCase("txt") == 0)
        {
            mAdModel = Common.EAdModel.EAdTXT;
        }
        else if (mAdType.toString().compareToIgnoreCase("jpg") == 0)
        {
            mAdModel = Common.EAdModel.EAdJPG;
        }
        else if (mAdType.toString().compareToIgnoreCase("png") == 0)
        {
            mAdModel = Common.EAdModel.EAdPNG;
        }
        else if (mAdType.toString().compareToIgnoreCase("gif") == 0)
        {
            mAdModel = Common.EAdModel.EAdGIF;
        }
        else
        {
            mAdModel = Common.EAdModel.EAdNONE;
        }

        // Saved even when empty, overwriting the file, so an empty fc is sent on the next request.
        writeFcParams(mFC.toString());

        AdLog.writeLog(mAdType + " : ");
        AdLog.writeLog("ImpUrl:" + mThdImpTrack.toString());
        AdLog.writeLog("ClkUrl:" + mAdClickUrl.toString());
        AdLog.writeLog("FC:" + mFC.toString());
        AdLog.writeLog("FullScreenImgAddr:" + mFullScreenImgAddr.toString());
        // The image address is logged only for image models.
        if (Common.EAdModel.EAdTXT != mAdModel && Common.EAdModel.EAdNONE != mAdModel )
            AdLog.writeLog("ImgAddr:" + mImgAddr.toString());
        AdLog.writeLog("-- readAdserverInfo");
    }

    /**
     * Builds the "&ma=" suffix added to the ad request and to each own report: eight
     * comma-separated fields, with asp always empty. Any exception yields an empty string, so
     * callers still send their URL without the suffix.
     */
    private String setupMaParams()
    {
        String maParams = "";
        try {
            String osInfo       = "Android_" + Build.VERSION.RELEASE;
            String ixriLixVer   = "2.1.1";
            String asp          = "";
            String phoneModel   = mPhoneModel.toString();
            String resolution   = AdManager.getResolution();
            // Any gender other than female, including none set, is sent as "1".
            String sex          = (AdManager.getGender() == AdManager.EGender.EFemale) ? "2" : "1";
            String postalCode   = AdManager.getPostalCode();
            String birthday     = AdManager.getBirthday();
            maParams = maParams + String.format("&ma=%s,%s,%s,%s,%s,%s,%s,%s",
                                                ixriLixVer, 
                                                osInfo, 
                                                asp, 
                                                phoneModel, 
                                                resolution, 
                                                sex, 
                                                postalCode, 
                                                birthday);
        }
        catch (Exception e) {
            String err = "Failed to getMaParams, err = " + e.toString();
			AdLog.writeLog(err);
            Log.e("IxriLixError", err);
        }
        return maParams;
    }

	/**
	 * Returns the saved fc text, or null when it cannot be read; a missing file has length 0 and
	 * openFileInput throws, which lands in the catch. The buffer is sized from the file length and
	 * filled by a single read.
	 */
	private String readFcParams()
	{
		String fcStr = null;
		FileInputStream fis = null;
		InputStreamReader isr = null;
		try
		{
			File fcFile = mContext.getFileStreamPath("ixrilixFC.fc");
				char[] inputBuffer = new char[(int)fcFile.length()];
                fis = mContext.openFileInput("ixrilixFC.fc");
				isr = new InputStreamReader(fis);
				isr.read(inputBuffer);
				fcStr = new String(inputBuffer);
		}
		catch (Exception e)
		{
            AdLog.writeLog("Exceptions in getFcParams 1, err = " + e.toString());
		}
		finally
		{
			try
			{
				if (isr != null)
				{
					isr.close();
				}
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException ioex)
			{
                AdLog.writeLog("Exceptions in getFcParams 2, err = " + ioex.toString());
			}
		}
		return fcStr;
	}

	/**
	 * Overwrites ixrilixFC.fc in private mode. Failures are only logged, so the next request sends
	 * whatever the file held before, or nothing.
	 */
	private void writeFcParams(String strFc)
	{
        AdLog.writeLog("saveFcParams : " + strFc);

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try
		{
            fos = mContext.openFileOutput("ixrilixFC.fc", Context.MODE_PRIVATE);		
            osw = new OutputStreamWriter(fos);
			osw.write(strFc);
            osw.flush();
		}
		catch (Exception e)
		{
            AdLog.writeLog("Exceptions in saveFcParams, err = " + e.toString());
		}
		finally
		{
			try
			{
				if (osw != null)
				{
					osw.close();
				}
				if (fos != null)
				{
					fos.close();
				}
			}
            catch (IOException iex)
            {
            }
		}

	}

    /**
     * Builds the request URL for the current adspace. The saved fc is dropped when it is null or
     * holds a space, so "a b" is sent as an empty fc. The cb value is a fresh random number each
     * call, and the ma suffix goes last.
     */
    private String setupAdserverUrl()
    {
        String fcStr = readFcParams();
		if (fcStr == null || -1 != fcStr.indexOf(" "))
		{
			fcStr = "";
		}
        AdLog.writeLog("FC:" + fcStr);

        // Re-reads the id from AdManager for whichever kind the current id matches, so a changed
        // id there takes effect on the next fetch.
        boolean isFullScreenAd = mAdspaceId.toString().equals(AdManager.getFullScreenAdspaceId());
		setAdSpaceIdAsFullScreen(isFullScreenAd);
        String  maxx = "0,0,0,0,1,1,10";
        String  adserverUrl = String.format("https://adserver.example/a.htm?pv=1&sp=%s,%s&ec=utf-8&cb=%d&fc=%s&ts=1262152690.23&stt=4&mpid=100&muid=%s", 
                mAdspaceId, maxx, Utils.GetRandomNumber(), fcStr, mIMEI.toString());
        adserverUrl = adserverUrl + setupMaParams();
        return adserverUrl;
    } 

    /**
     * Debug-mode source of the request URL: the whole content of IxriLixConfig.txt on external
     * storage, or null if it cannot be read. Errors are swallowed.
     */
    private String setupAdserverUrlFromConfig()
    {
        String url = null;
		FileInputStream fis = null;
		InputStreamReader isr = null;
		try
		{
			File configFile;
            configFile = new File("/sdcard/" + "IxriLixConfig.txt");
            char[] inputBuffer = new char[(int)configFile.length()];
            fis = new FileInputStream(configFile);
            isr = new InputStreamReader(fis);
            isr.read(inputBuffer);
            url = new String(inputBuffer);
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (isr != null)
				{
					isr.close();
				}
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (Exception ioex)
			{
			}
		}
		return url;
    } 
 
    /**
     * First step of each cycle. It sets EIdle at once, so nothing more runs until this method or
     * the Handler picks the next state. Text ads go straight to the Handler, image ads move to
     * EGetImgMaterial, and a full-screen adspace id moves to EGetFullScreenImgMaterial whatever
     * the ad type.
     */
    private void onReceiveAd()
    {
        AdLog.writeLog("++ onReceiveAd");
        setRecvAdStatus(ERecvAdStatus.EIdle);
        InputStream is = null;
        try {
            if (mDebugMode)
            {
                String adserverUrl = setupAdserverUrlFromConfig();
                // In debug mode with no readable config file, is stays null and is still handed to
                // the parser.
                if (adserverUrl != null)
                {
                    is = mHttpEngine.requestGet(adserverUrl, mAdspaceId.toString());
                }
            }
            else
            {
                String adserverUrl = setupAdserverUrl();
                AdLog.writeLog("AdserverUlr:" + adserverUrl);
                is = mHttpEngine.requestGet(adserverUrl, mAdspaceId.toString());
            }
            // The reset must come before parsing, which fills the shared buffers.
            resetAdserverInfo();
            readAdserverInfo(is);

            String fsAdspaceId = AdManager.getFullScreenAdspaceId();
            if (mAdspaceId.toString().equals(fsAdspaceId))
            {
                setRecvAdStatus(ERecvAdStatus.EGetFullScreenImgMaterial);
            }
            else
            {
                if (Common.EAdModel.EAdTXT == mAdModel)
                {
                    sendMessage(AdEngine.EVT_SHOWAD_TEXT, mTxtLnkText.toString());
                }
                else if (Common.EAdModel.EAdJPG == mAdModel
                         || Common.EAdModel.EAdPNG == mAdModel
                         || Common.EAdModel.EAdGIF == mAdModel)
                {
                    setRecvAdStatus(ERecvAdStatus.EGetImgMaterial);
                }
                else
                {
                    // On the banner flow an unknown ad type is thrown, so the catch below reports
                    // failure and the cycle goes on to a refresh wait.
                    throw new XmlPullParserException("Invalidate mAdModel");
                }
            }

            // The impression lists are consumed only by RecvAdThread, which is still inside this
            // method, so they are filled before any impression step reads them.
            Utils.splitTrackUrl(mThdClkTrack.toString(), mThdClkTrackList);
            Utils.splitTrackUrl(mThdImpTrack.toString(), mThdImpTrackList);
            Utils.splitTrackUrl(mBtnThdClkTrack.toString(), mBtnThdClkTrackList);
            Utils.splitTrackUrl(mFullScreenThdImpTrack.toString(), mFullScreenThdImpTrackList);
            Utils.splitTrackUrl(mFullScreenThdClkTrack.toString(), mFullScreenThdClkTrackList);
        }
        catch(Exception e) {
            String err = "Exceptions in onReceiveAd, err = " + e.toString();
            // Failures route by adspace: in handleMessage a full-screen failure leads to the
            // banner material fetch, and a banner failure leads to a refresh wait.
            if (mAdspaceId.toString().equals(AdManager.getFullScreenAdspaceId()))
            {
                sendMessage(AdEngine.EVT_SHOWFAIL_FULLSCREENAD, err);
            }
            else
            {
                sendMessage(AdEngine.EVT_SHOWFAIL_AD, err);
            }
            AdLog.writeLog(err);
            Log.e("IxriLixError", err);
        }
        finally
        {
            // Runs on success and on failure, so the response stream is always handed back to the
            // HTTP engine.
            mHttpEngine.closeStream(is);
            AdLog.writeLog("-- onReceiveAd");
        }
    }

    /**
     * Downloads and decodes the full-screen image. The outcome is reported only by message, and
     * RecvAdThread switches back to the banner id right after this returns.
     */
    private void onGetFullScreenImgMaterial()
    {
        AdLog.writeLog("++ onGetFullScreenImgMaterial");
        setRecvAdStatus(ERecvAdStatus.EIdle);

        InputStream is = null;
        try
        {
            String imgUrl = mFullScreenImgAddr.toString();
            
            is = mHttpEngine.requestGet(imgUrl);
            Bitmap img =  Utils.convertStreamToBitmap(is);
            if (img != null)
            {
                sendMessage(AdEngine.EVT_SHOWAD_FULLSCREENAD, img);
            }
            else
            {
                sendMessage(AdEngine.EVT_SHOWFAIL_FULLSCREENAD, "Full Screen AdMaterial is null");
            }
        }
        catch(Exception e)
        {
            String err = "Failed to get full-screen ad material, err = " + e.toString();
            sendMessage(AdEngine.EVT_SHOWFAIL_FULLSCREENAD, err);
            AdLog.writeLog(err);
            Log.e("IxriLixError", err);
        }
        finally
        {
            mHttpEngine.closeStream(is);
            AdLog.writeLog("-- onGetFullScreenImgMaterial");
        }
    }

    /**
     * Fetches the banner material at mImgAddr. JPG and PNG are decoded the same way. GIF bytes are
     * collected in memory and handed to GifEngine, and the result is kept in mGifEngine and
     * posted.
     */
    private void onGetImgMaterial()
    {
        AdLog.writeLog("++ onGetImgMaterial");
        setRecvAdStatus(ERecvAdStatus.EIdle);

        InputStream is = null;
        try
        {
            String imgUrl = mImgAddr.toString();
            is = mHttpEngine.requestGet(imgUrl);
            if (Common.EAdModel.EAdJPG == mAdModel)
            {
                Bitmap img =  Utils.convertStreamToBitmap(is);
                if (img != null)
                    sendMessage(AdEngine.EVT_SHOWAD_IMAGE, img);
                else
                    sendMessage(AdEngine.EVT_SHOWFAIL_AD, "JPG AdMaterial is null");
            }
            else if (Common.EAdModel.EAdPNG == mAdModel)
            {
                Bitmap img =  Utils.convertStreamToBitmap(is);
                if (img != null)
                    sendMessage(AdEngine.EVT_SHOWAD_IMAGE, img);
                else
                    sendMessage(AdEngine.EVT_SHOWFAIL_AD, "PNG AdMaterial is null");
            }
            else if (Common.EAdModel.EAdGIF == mAdModel)
            {
                // Reads one byte at a time until read returns -1, so the whole GIF is held in
                // memory before decoding.
                ByteArrayOutputStream imgBuf = new ByteArrayOutputStream();
                int ch;
                while((ch = is.read()) != -1)
                {
                    imgBuf.write(ch);
                }
                byte[] imgData = imgBuf.toByteArray();
                mGifEngine = GifEngine.CreateGifImage(imgData);
                if (mGifEngine != null)
                    sendMessage(AdEngine.EVT_SHOWAD_IMAGE, mGifEngine);
                else
                    sendMessage(AdEngine.EVT_SHOWFAIL_AD, "GIF AdMaterial is null");
                imgBuf.close();
            }
        }
        catch(Exception e)
        {
            String err = "Failed to get ad material, err = " + e.toString();
            sendMessage(AdEngine.EVT_SHOWFAIL_AD, err);
            AdLog.writeLog(err);
            Log.e("IxriLixError", err);
        }
        finally
        {
            mHttpEngine.closeStream(is);
            AdLog.writeLog("-- onGetImgMaterial, AdModel = " + mAdModel);
        }
    }

    /**
     * Runs on the Handler thread: it shows the bitmap, then hands the full-screen impression
     * report to RecvAdThread.
     */
    private void onDisplayFullScreenAd(Message msg)
    {
        AdLog.writeLog("++ onDisplayFullScreenAd");
        Bitmap img = (Bitmap)msg.obj;
        mFullScreenView.setImageBitmap(img);
        setRecvAdStatus(ERecvAdStatus.ESendFullScreenImpTrack);
        AdLog.writeLog("-- onDisplayFullScreenAd");
    }

    /**
     * Runs on the Handler thread after the listener call. The model decides how msg.obj is cast; a
     * text ad ignores it and uses mTxtLnkText. Moving to ESendImpTrack starts the impression
     * chain.
     */
    private void onDisplayAd(Message msg)
    {
        AdLog.writeLog("++ onDisplayAd, mAdModel = " + mAdModel);
        mRefreshAd = true;

        if (Common.EAdModel.EAdTXT == mAdModel)
        {
            mContentView.setContent(mTxtLnkText.toString());
        }
        else if (Common.EAdModel.EAdJPG == mAdModel
                || Common.EAdModel.EAdPNG == mAdModel)
        {
            Bitmap img = (Bitmap)msg.obj;
            mContentView.setContent(img);
        }
        else if (Common.EAdModel.EAdGIF == mAdModel)
        {
            GifEngine gif = (GifEngine)msg.obj;
            mContentView.setContent(gif);
        }

        mHasAd = true;
        setRecvAdStatus(ERecvAdStatus.ESendImpTrack);
        AdLog.writeLog("-- onDisplayAd");
    }

    /**
     * Sends the full-screen own impression as base URL + "203,0,0,0" + ma suffix. The finally
     * moves on to third-party impressions even when the send fails.
     */
    private void onSendFullScreenImpTrack()
    {
        AdLog.writeLog("++ onSendFullScreenImpTrack");

        try
        {
            String url = mReportBaseUrl.toString();
            String rid = "203";
            url = url + rid + ",0,0,0" + setupMaParams();
            mHttpEngine.requestSend(url);
        }
        catch(Exception e)
        {
            String err = "Exceptions in onSendFullScreenImpTrack, err = " + e.toString();
            AdLog.writeLog(err);
            Log.e("IxriLixError", err);
        }
        finally
        {
            setRecvAdStatus(ERecvAdStatus.ESendFullScreenThdImpTrack);
            AdLog.writeLog("-- onSendFullScreenImpTrack");
        }
    }

    /**
     * Same pattern with code "2" for the banner; base "B" gives "B2,0,0,0&ma=...".
     */
    private void onSendImpTrack()
    {
        AdLog.writeLog("++ onSendImpTrack");

        try
        {
            String url = mReportBaseUrl.toString();
            String rid = "2";
            url = url + rid + ",0,0,0" + setupMaParams();
            mHttpEngine.requestSend(url);
        }
        catch(Exception e)
        {
            String err = "Exceptions in onSendImpTrack, err = " + e.toString();
            AdLog.writeLog(err);
            Log.e("IxriLixError", err);
        }
        finally
        {
            setRecvAdStatus(ERecvAdStatus.ESendThdImpTrack);
            AdLog.writeLog("-- onSendImpTrack");
        }
    }

    /**
     * Sends one third-party full-screen impression per loop pass, taken from the end of the list,
     * then re-enters this state. With the list empty it moves to EGetImgMaterial, so the banner
     * material from the same response is fetched next.
     */
    private void onSendFullScreenThdImpTrack()
    {
        setRecvAdStatus(ERecvAdStatus.EIdle);
        int listSize = mFullScreenThdImpTrackList.size();
        AdLog.writeLog("++ onSendFullScreenThdImpTrack, Size of list is " + listSize);

        if (listSize > 0)
        {
            try
            {
                String impTrackUrl = mFullScreenThdImpTrackList.get(listSize - 1);
                // Removed before sending, so a failed URL is not retried.
                mFullScreenThdImpTrackList.removeLast();
                mHttpEngine.requestSend(impTrackUrl);
            }
            catch(Exception e)
            {
                String err = "Failed to onSendFullScreenThdImpTrack, err = " + e.toString();
                AdLog.writeLog(err);
                Log.e("IxriLixError", err);
            }
            finally
            {
                setRecvAdStatus(ERecvAdStatus.ESendFullScreenThdImpTrack);
            }
        }
        else
        {
            setRecvAdStatus(ERecvAdStatus.EGetImgMaterial);
        }

        AdLog.writeLog("-- onSendFullScreenThdImpTrack");
    }

    /**
     * Drains the same way: for [a, b, c] it sends c, b and a on three passes. The fourth pass
     * finds the list empty and posts EVT_REFRESH_AD, which the Handler turns into ERefreshAd.
     */
    private void onSendThdImpTrack()
    {
        setRecvAdStatus(ERecvAdStatus.EIdle);
        int listSize = mThdImpTrackList.size();
        AdLog.writeLog("++ onSendThdImpTrack, Size of list is " + listSize);

        if (listSize > 0)
        {
            try
            {
                String impTrackUrl = mThdImpTrackList.get(listSize - 1);
                mThdImpTrackList.removeLast();
                mHttpEngine.requestSend(impTrackUrl);
            }
            catch(Exception e)
            {
                String err = "Failed to onSendThdImpTrack, err = " + e.toString();
                AdLog.writeLog(err);
                Log.e("IxriLixError", err);
            }
            finally
            {
                setRecvAdStatus(ERecvAdStatus.ESendThdImpTrack);
            }
        }
        else
        {
            sendMessage(AdEngine.EVT_REFRESH_AD, "RefreshAd");
        }
        AdLog.writeLog("-- onSendThdImpTrack");
    }


    /**
     * Own full-screen click report with code "204"; the full-screen third-party clicks follow
     * whether or not it was sent.
     */
    private void onSendFullScreenClkTrack()
    {
        AdLog.writeLog("++ onSendFullScreenClkTrack");
        setClkTrackStatus(EClkTrack.EIdle);

        try
        {
            String url = mReportBaseUrl.toString();
            String rid = "204";
            url = url + rid + ",0,0,0" + setupMaParams();
            mHttpEngine.requestSend(url);
        }
        catch(Exception e)
        {
            String err = "Exceptions in onSendFullScreenClkTrack, err = " + e.toString();
            AdLog.writeLog(err);
            Log.e("IxriLixError", err);
        }
        finally
        {
            setClkTrackStatus(EClkTrack.ESendFullScreenThdClkTrack);
            AdLog.writeLog("-- onSendFullScreenClkTrack");
        }
    }

    /**
     * Own banner click report with code "1"; the third-party click URLs follow whether or not this
     * send worked.
     */
    private void onSendClkTrack()
    {
        AdLog.writeLog("++ onSendClkTrack");
        setClkTrackStatus(EClkTrack.EIdle);

        try
        {
            String url = mReportBaseUrl.toString();
            String rid = "1";
            url = url + rid + ",0,0,0" + setupMaParams();
            mHttpEngine.requestSend(url);
        }
        catch(Exception e)
        {
            String err = "Exceptions in onSendClkTrack, err = " + e.toString();
            AdLog.writeLog(err);
            Log.e("IxriLixError", err);
        }
        finally
        {
            setClkTrackStatus(EClkTrack.ESendThdClkTrack);
            AdLog.writeLog("-- onSendClkTrack");
        }
    }
    /**
     * Drains one URL per pass from the end. When the list is empty the state is left at EIdle,
     * which ends the chain until the next click.
     */
    private void onSendFullScreenThdClkTrack()
    {
        setClkTrackStatus(EClkTrack.EIdle);
        int listSize = mFullScreenThdClkTrackList.size();
        AdLog.writeLog("++ onSendFullScreenThdClkTrack, Size of list is " + listSize);

        if (listSize > 0)
        {
            try
            {
                String clkTrackUrl = mFullScreenThdClkTrackList.get(listSize - 1);
                mFullScreenThdClkTrackList.removeLast();
                mHttpEngine.requestSend(clkTrackUrl);
            }
            catch(Exception e)
            {
                String err = "Failed to onSendFullScreenThdClkTrack, err = " + e.toString();
                AdLog.writeLog(err);
                Log.e("IxriLixError", err);
            }
            finally
            {
                setClkTrackStatus(EClkTrack.ESendFullScreenThdClkTrack);
                AdLog.writeLog("-- onSendFullScreenThdClkTrack");
            }
        }
    }

    /**
     * Ends the banner click chain the same way once mThdClkTrackList is empty.
     */
    private void onSendThdClkTrack()
    {
        setClkTrackStatus(EClkTrack.EIdle);
        int listSize = mThdClkTrackList.size();
        AdLog.writeLog("++ onSendThdClkTrack, Size of list is " + listSize);

        if (listSize > 0)
        {
            try
            {
                String clkTrackUrl = mThdClkTrackList.get(listSize - 1);
                mThdClkTrackList.removeLast();
                mHttpEngine.requestSend(clkTrackUrl);
            }
            catch(Exception e)
            {
                String err = "Failed to onSendThdClkTrack, err = " + e.toString();
                AdLog.writeLog(err);
                Log.e("IxriLixError", err);
            }
            finally
            {
                setClkTrackStatus(EClkTrack.ESendThdClkTrack);
                AdLog.writeLog("-- onSendThdClkTrack");
            }
        }
    }
    /**
     * Button click report with code "200", followed by the button's third-party URLs.
     */
    private void onSendBtnClkTrack()
    {
        AdLog.writeLog("++ onSendBtnClkTrack");
        setClkTrackStatus(EClkTrack.EIdle);

        try
        {
            String url = mReportBaseUrl.toString();
            String rid = "200";
            url = url + rid + ",0,0,0" + setupMaParams();
            mHttpEngine.requestSend(url);
        }
        catch(Exception e)
        {
            String err = "Exceptions in onSendBtnClkTrack, err = " + e.toString();
            AdLog.writeLog(err);
            Log.e("IxriLixError", err);
        }
        finally
        {
            setClkTrackStatus(EClkTrack.ESendBtnThdClkTrack);
            AdLog.writeLog("-- onSendBtnClkTrack");
        }
    }
    /**
     * Drains mBtnThdClkTrackList one URL per pass and stays idle once it is empty.
     */
    private void onSendBtnThdClkTrack()
    {
        setClkTrackStatus(EClkTrack.EIdle);
        int listSize = mBtnThdClkTrackList.size();
        AdLog.writeLog("++ onSendBtnThdClkTrack, Size of list is " + listSize);

        if (listSize > 0)
        {
            try
            {
                String clkTrackUrl = mBtnThdClkTrackList.get(listSize - 1);
                mBtnThdClkTrackList.removeLast();
                mHttpEngine.requestSend(clkTrackUrl);
            }
            catch(Exception e)
            {
                String err = "Failed to onSendBtnThdClkTrack, err = " + e.toString();
                AdLog.writeLog(err);
                Log.e("IxriLixError", err);
            }
            finally
            {
                setClkTrackStatus(EClkTrack.ESendBtnThdClkTrack);
                AdLog.writeLog("-- onSendBtnThdClkTrack");
            }
        }
    }

    /**
     * Waits the refresh interval on RecvAdThread, then starts a new fetch.
     */
    private void onRefreshAd()
    {
        AdLog.writeLog("++ onRefreshAd");
        // refresh interval in seconds, 15 when the server gives none
        int delay = 15;
        try {
            // An empty or non-numeric value throws and keeps 15; "30" gives 30.
            delay = Integer.valueOf(mRefTime.toString());
        }
        catch(Exception e) {
        }
        try {
            // Seconds become milliseconds, so 30 gives 30000. A negative value, or one that
            // overflows int such as 3000000, whose product wraps negative, makes sleep throw. The
            // finally still sets EReceiveAd, so the next fetch then starts at once.
            Thread.sleep(delay * 1000);
        }
        catch(Exception e) {
        }
        finally
        {
            setRecvAdStatus(ERecvAdStatus.EReceiveAd);
            AdLog.writeLog("-- onRefreshAd, delay = " + delay);
        }
    }
    /**
     * Message codes for mMsgHandler: the workers post them, and handleMessage maps each one to a
     * listener call and a next state.
     */
    public static final int EVT_SHOWAD_TEXT = 1;
    public static final int EVT_SHOWAD_IMAGE = 1;
    public static final int EVT_SHOWFAIL_AD = 2;
    public static final int EVT_REFRESH_AD = 3;
    public static final int EVT_SHOWAD_FULLSCREENAD = 4;
    public static final int EVT_SHOWFAIL_FULLSCREENAD = 5;
    /**
     * Runs on the Handler's thread, and the listener is told before the view changes. A banner
     * failure sets ERefreshAd, while a full-screen failure sets EGetImgMaterial, so the banner
     * material is still tried.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        switch(msg.what)
        {
            // text and image ads share the same message
            case EVT_SHOWAD_TEXT:
            {
                    // mRefreshAd tells a first ad from later ones; onDisplayAd sets it only after
                    // this call.
                    if (mAdListener != null)
                    {
                        if (mRefreshAd)
                            mAdListener.onRefreshAd(mAdView);
                        else
                            mAdListener.onReceiveAd(mAdView);
                    }
                    onDisplayAd(msg);
                }
                break;
            case EVT_SHOWFAIL_AD:
                {
                    if (mAdListener != null)
                    {
                        if (mRefreshAd)
                            mAdListener.onFailedToRefreshAd(mAdView);
                        else
                            mAdListener.onFailedToReceiveAd(mAdView);
                    }
                    // Marks that there is no ad and waits the refresh interval before fetching
                    // again.
                    mHasAd = false;
                    setRecvAdStatus(ERecvAdStatus.ERefreshAd);
                }
                break;
            case EVT_REFRESH_AD:
                {
                    setRecvAdStatus(ERecvAdStatus.ERefreshAd);
                }
                break;
            case EVT_SHOWAD_FULLSCREENAD:
                {
                    if (mAdListener != null)
                    {
                        // The full-screen callbacks also receive the banner view.
                        mAdListener.onReceiveFullScreenAd(mAdView);
                    }
                    onDisplayFullScreenAd(msg);
                }
                break;
            case EVT_SHOWFAIL_FULLSCREENAD:
                {
                    if (mAdListener != null)
                    {
                        mAdListener.onFailedToReceiveFullScreenAd(mAdView);    
                    }
                    setRecvAdStatus(ERecvAdStatus.EGetImgMaterial);
                }
                break;
        }
        // Every message counts as handled, unknown codes included.
        return true;
    }

	/**
	 * Opens the click URL and queues the banner click reports, but only when mSmsType is
	 * non-empty; otherwise the click does nothing.
	 */
	public void onClickBackground()
	{
		AdLog.writeLog("++ onClick");
		if (mSmsType.length() > 0)
		{
			openBrowser(mAdClickUrl.toString());
			setClkTrackStatus(EClkTrack.ESendClkTrack);
			AdLog.writeLog("-- onClick");
		}
	}
    /**
     * Polls mClickStatus every 50 ms until stop; each case method sets the next state itself.
     */
    class ClkTrackThread extends Thread
    {
        public ClkTrackThread() { }

        public void run()
        {
            while (!mStop)
            {
                switch(mClickStatus)
                {
                    case ESendClkTrack:
                        {
                            onSendClkTrack();
                            break;
                        }
                    case ESendThdClkTrack:
                        {
                            onSendThdClkTrack();
                            break;
                        }
                    case ESendBtnClkTrack:
                        {
                            onSendBtnClkTrack();
                            break;
                        }
                    case ESendBtnThdClkTrack:
                        {
                            onSendBtnThdClkTrack();
                            break;
                        }
                    case ESendFullScreenClkTrack:
                        {
                            onSendFullScreenClkTrack();
                            break;
                        }
                    case ESendFullScreenThdClkTrack:
                        {
                            onSendFullScreenThdClkTrack();
                            break;
                        }
                    case EIdle:
                    default:
                        break;
                }
                try {
                    Thread.sleep(50);
                }
                catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Polls mRunState every 50 ms until stop and runs the step it names.
     */
    class RecvAdThread extends Thread
    {
        public RecvAdThread() { }

        public void run()
        {
            while (!mStop)
            {
                switch(mRunState)
                {
                    case EReceiveAd:
                        {
                            onReceiveAd();
                            break;
                        }
                    case EGetFullScreenImgMaterial:
                        {
                            onGetFullScreenImgMaterial();
                            // Switches back to the banner id once the full-screen image step ends,
                            // so the banner material and later fetches use the banner adspace.
                            setAdSpaceIdAsFullScreen(false); 
                            break;
                        }
                    case EGetImgMaterial:
                    {
                        onGetImgMaterial();
                        break;
                    }
                    case ESendImpTrack:
                    {
                        onSendImpTrack();
                        break;
                    }
                    case ESendThdImpTrack:
                    {
                        onSendThdImpTrack();
                        break;
                    }
                    case ERefreshAd: 
                    {
                        onRefreshAd();
                        break;
                    }
                    case ESendFullScreenImpTrack:
                    {
                        onSendFullScreenImpTrack();
                        break;
                    }
                    case ESendFullScreenThdImpTrack:
                    {
                        onSendFullScreenThdImpTrack();
                        break;
                    } 
                    case EIdle: 
                    default:
                        break;
                }
                try {
                    Thread.sleep(50);
                }
                catch (InterruptedException ie) {
                }
            }
        }
    }

	/**
	 * Opens the full-screen click URL, if one is set, and queues the full-screen click reports.
	 */
	public void onClickFullScreenAd()
	{
		AdLog.writeLog("++ onFullScreenClick");
        openBrowser(mFullScreenClkUrl.toString());
		setClkTrackStatus(EClkTrack.ESendFullScreenClkTrack);
        AdLog.writeLog("-- onFullScreenClick");
	}

    /**
     * Splits a touch between the button area and the rest of the banner, truncating the
     * coordinates to int. With x=10, y=5, w=40, h=20 the area covers 10..49 by 5..24, so (49,24)
     * hits the button and (50,24) counts as a background click.
     */
    public void onTouchEvent(MotionEvent event)
    {
        float fX = event.getX();
        float fY = event.getY();

        if (mBtnType.length() > 0)
        {
            // Any coordinate that is not an integer throws NumberFormatException out of this
            // method.
            int x = Integer.valueOf(mBtnX.toString());
            int y = Integer.valueOf(mBtnY.toString());
            int w = Integer.valueOf(mBtnW.toString());
            int h = Integer.valueOf(mBtnH.toString());
            Rect btnRect = new Rect(x, y, x + w, y + h);
            if (btnRect.contains((int)fX, (int)fY))
            {
                // The button report is queued before the action, so it is sent even for a button
                // type none of the branches below handles.
                setClkTrackStatus(EClkTrack.ESendBtnClkTrack);
                if (mBtnType.toString().equalsIgnoreCase("down"))
                {
                    openBrowser(mBtnDownloadUrl.toString());
                }
                else if (mBtnType.toString().equalsIgnoreCase("sms"))
                {
                    // The SMS screen opens only when a listener exists and its OnRecvSms returns
                    // true for the shown text.
                    if (mAdListener != null && mAdListener.OnRecvSms(mAdView, "SMS:" + mBtnSmsContent + " To:" + mBtnSmsNumber) == true)
                        sendSms(mBtnSmsNumber.toString(), mBtnSmsContent.toString());
                }
                else if (mBtnType.toString().equalsIgnoreCase("call"))
                {
                    makeCall(mBtnCallNumber.toString());
                }
            }
            else
            {
                onClickBackground();
            }
        }
        else
        {
            onClickBackground();
        }
    }

    /**
     * ACTION_SENDTO opens a messaging app with the number and body filled in; sending is left to
     * the user.
     */
    private void sendSms(String sAddr, String sMsg)
    {
        AdLog.writeLog("++ sendSms<" + sAddr + "," + sMsg + ">");
        Uri smsUri = Uri.parse("smsto:" + sAddr);
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        smsIntent.putExtra("sms_body", sMsg);
        mContext.startActivity(smsIntent);
        AdLog.writeLog("-- sendSms");
    }
    /**
     * ACTION_DIAL shows the number in the dialer without placing the call.
     */
    private void makeCall(String sCallNumber)
    {
        Uri callUri = Uri.parse("tel:" + sCallNumber);
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, callUri);
        mContext.startActivity(dialIntent);
    }
    /**
     * Empty URLs are skipped, so a click with no target launches nothing.
     */
    private void openBrowser(String sUrl)
    {
        if (sUrl.length() > 0)
        {
            Uri dstUrl = Uri.parse(sUrl);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, dstUrl);
            mContext.startActivity(viewIntent);
        }
    }
}
