/*
 * Keeps one gold price RecordSet and renders it as three bitmaps sized to the screen: a wide,
 * scrollable candlestick strip with one column per record, an opaque frame with the latest price,
 * the day change, grid, axis labels and the section and currency boxes, and a transparent overlay
 * with the touched record's details or a hint. Data flows through the handler: Init posts message
 * 2, and Load reads the cache for TimeSectionId. A cache hit sets rs and calls ReDraw. A miss
 * starts UpdateThread, which downloads, writes the cache and posts message 1 so Load runs again,
 * or posts message 3 to retry. Bitmaps are drawn only while Running is true, and ScreenWidth and
 * ScreenHeight must be set before ReDraw.
 */
package org.kc.silvereye.core;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.kc.lib.NetUtils;
import org.kc.lib.SharedPreferencesUtil;
import org.kc.silvereye.R;
import org.kc.silvereye.SEApp;

/**
 * 适配类，所有步骤在该类中执行
 */
public class Adapter {
	// 黄金每盎司克数
	private static Double Oz2G = 31.1034768;

	/** 屏幕尺寸 ***/

	public int ScreenHeight;
	/**
	 * Set from outside; ReDraw derives every scale factor and margin from these two, so they must
	 * hold the real size before the first ReDraw.
	 */
	public int ScreenWidth;

	/** 所有位图 ***/

	public Bitmap mBitmapData;
	/**
	 * Built only by BitmapData, BitmapFrame and BitmapState; Finish sets them to null and they
	 * stay null until the next ReDraw with records present.
	 */
	public Bitmap mBitmapFrame;
	public Bitmap mBitmapState;

	/*** !!! 唯一的数据源 !!! ****/

	// 数据源RecordSet(从文件或网络取得)
	public RecordSet rs;

	// 程序参数

	/** 数据来源 链接 ****/
	private String DataSource = "http://service.goldquote.example/gold/";

	/** 默认查询的品种 ***/
	private String Symbol = "AG";

	/** 图片边框空白参数 逻辑解释: Margin--I--Bitmap--I--Margin ***/
	public int MarginTop = 0;
	public int MarginBottom = 0;
	public int MarginLeft = 0;
	public int MarginRight = 0;
	/**
	 * Height reserved under the chart for the ad; it is 0 while adOff is true and is subtracted
	 * from every plot-height calculation.
	 */
	private int adHeight = 0;

	/*** 最后重画的时间 ***/
	public Date LastUpdate = new Date();

	/*** 触屏事件参数 ***/
	// 当前起始点X坐标
	private int NowStart = 0;
	// 最后按下位置的X坐标
	public int NowX = 0;

	/*** 定时器 ***/
	private Timer timer = new Timer();

	/****** 运行与加载状态 ******/

	// 是否正在运行
	public Boolean Running = false;

	/*** 初始化时间结束 可以开始加载 ***/
	public Boolean StartLoading = false;
	// 是否正在加载过程中
	private Boolean isLoading = false;

	/**** 拉伸系数 ****/
	// 屏幕宽系数
	double ratioFrameX = 1.0;
	// 屏幕高系数
	double ratioFrameY = 1.0;
	// 每条数据宽度
	public int unitWidth = 6;

	/**
	 * Starts true, so no ad space is reserved until InitAD is called.
	 */
	private Boolean adOff = true;

	/***** 图表界面元素 *******/

	// 是否可查看详细状态
	public Boolean bSelectable = false;

	// 图表中标签排版参数
	private int labelPadding = 10;
	private int labelTextSize = 13;
	private int labelWidth = 90;
	private int labelHeight = 90;

	// 当前时间段
	public int TimeSectionId = 0;
	/**
	 * Width of the time-section box drawn at the top left; the currency box starts one
	 * labelPadding to its right.
	 */
	private int TSLabelWidth = 90;

	// 当前币种
	public int CurrencyId = 0;
	private int CurrencyLabelWidth = 90;

	/*** 更新线程 ***/
	private UpdateThread ut = new UpdateThread();
	// 上下文
	private SEApp seapp;

	// 所有时间段
	private String[] TimeSectionLabels;
	/**
	 * Indexed by TimeSectionId, like TimeSectionLabels. The labels go into log lines and the
	 * download URL, and these texts are drawn in the top-left box.
	 */
	private String[] TimeSectionTexts;

	// 所有币种
	private String[] CurrencyTexts;

	// 时间段与币种标签图片
	private Bitmap[] TSLabels;
	private Bitmap[] CurrencyLabels;

	// 每单位价格占的象素点
	double ratioUnit = 0.0;

	/**
	 * Assigned only in Init. ReDraw reads it only when the ad is on, so InitAD relies on Init
	 * having run first.
	 */
	private SharedPreferences settings;

	// 状态区域排版参数
	private int stateHeight;
	/**
	 * Recomputed on each BitmapState call from labelPadding and labelHeight, so they follow the
	 * latest ReDraw scaling.
	 */
	private int stateLeft;
	private int statePadding;
	private int stateTop;
	private int stateUnselectableTipHeight;
	private int stateWidth;

	public int State = 0;

	/**
	 * Only the resource arrays are read here; preferences, Running and data loading wait for Init.
	 */
	public Adapter(SEApp _seapp) {
		// 1,保存上下文
		this.seapp = _seapp;

		// 2,编码参数初始化
		TimeSectionLabels = seapp.getResources().getStringArray(R.array.TimeSectionLabel);
		TimeSectionTexts = seapp.getResources().getStringArray(R.array.TimeSectionText);
		CurrencyTexts = seapp.getResources().getStringArray(R.array.CurrencyText);

		// 3,图片初始化
		TSLabels = new Bitmap[this.TimeSectionTexts.length];
		CurrencyLabels = new Bitmap[this.TimeSectionTexts.length];

	}

	/** 初始化 ***/
	public void Init() {
		// 1,获得首选项参数
		settings = PreferenceManager.getDefaultSharedPreferences(seapp);

		// 2,状态已经初始化
		Log.d("Adapter", "Inited");

		// Message 2 makes the handler call Load from its own looper, so the first cache read and
		// drawing do not run inside Init itself.
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);

		// 3,标记为运行中
		this.Running = true;
	}

	/** 唤醒 ***/
	public void Start() {
		Log.d("Adapter", "Start");
	}

	/** 休眠,释放位图 ***/
	public void Finish() {
		Log.d("Adapter", "Finish");
		

		// Dropping the references is all that is done here. With Running false, the Bitmap*
		// builders skip drawing and return these fields as they are.
		mBitmapData = null;
		this.mBitmapFrame = null;
		this.mBitmapState = null;

		this.Running = false;
	}

	/** 图表类型切换 ***/
	public void ResetTimeSection(int _TimeSectionId) {

		// 设置更新用TimeSection
		this.TimeSectionId = _TimeSectionId;

		// 执行更新
		Message msg = new Message();
		// Posts message 1 instead of calling Load directly, so the cache read for the new section
		// runs on the handler's thread.
		msg.what = 1;
		handler.sendMessage(msg);

	}

	/** 币种切换 ***/
	public void ResetCurrency(int _CurrencyId) {
		this.CurrencyId = _CurrencyId;
		// Only the labels and price conversion change with the currency, so a redraw of the
		// records already in rs is enough.
		ReDraw();
	}

	/** 显示广告 ***/
	public void InitAD() {
		this.adOff = false;
		this.ReDraw();
	}

	/** 关闭广告 ***/
	public void CloseAD() {
		this.adOff = true;
		this.ReDraw();
	}

	/**
	 * Recomputes every scale factor and layout size from the screen, then rebuilds the data, frame
	 * and state bitmaps in that order. The order matters because BitmapState draws the average
	 * line with the ratioUnit that BitmapData has just set.
	 */
	public void ReDraw() {

		Log.d("Adapter", "ReDraw");

		// 重画状态由加载事件中重画时无效
		if (!isLoading) {

			// 屏幕方向适应
			if (this.ScreenWidth < this.ScreenHeight) {
				// Layout is designed for a 320x480 screen in portrait and 480x320 in landscape.
				// For example, 640x960 portrait and 960x640 landscape both give ratioFrameX =
				// ratioFrameY = 2.0.
				ratioFrameX = this.ScreenWidth / 320.0;
				ratioFrameY = this.ScreenHeight / 480.0;
			} else {
				ratioFrameX = this.ScreenWidth / 480.0;
				ratioFrameY = this.ScreenHeight / 320.0;
			}

			// 边界处理
			this.MarginLeft = 40;
			this.MarginRight = (int) (0 * this.ratioFrameX);

			// 控制上边界和下边界
			this.MarginTop = (int) (90 * this.ratioFrameY);
			// With ratioFrameY 2.0 this gives MarginTop 180 and MarginBottom 60, leaving
			// ScreenHeight - 240 - adHeight pixels for the plot.
			this.MarginBottom = (int) (30 * this.ratioFrameY);

			// 添加广告之后更新
			if (adOff) {
				this.adHeight = 0;
			} else {
				Boolean isFullscreen = settings.getBoolean("isfullscreen", false);

				// 判断是否全屏
				if (isFullscreen) {
					// With ratioFrameY 2.0 the ad takes 100 px when fullscreen and 120 px
					// otherwise; the extra 20 px applies only outside fullscreen.
					this.adHeight = (int) (50 * this.ratioFrameY);
				} else {
					this.adHeight = (int) (50 * this.ratioFrameY) + 20;
				}
			}

			// 图表上标签的
			this.TSLabelWidth = (int) (70 * this.ratioFrameX);
			this.CurrencyLabelWidth = (int) (70 * this.ratioFrameX);
			
			this.labelWidth = (int) (70 * this.ratioFrameX);
			this.labelHeight = (int) (20 * this.ratioFrameY);

			// 状态标签参数
			this.labelPadding = (int) (10 * this.ratioFrameX);
			// Text size and padding scale with the screen height; with ratio 2.0 the state text is
			// 24 px and rows are 6 px apart.
			this.labelTextSize = (int) (12 * this.ratioFrameY);
			this.statePadding = (int) (3 * this.ratioFrameY);
			this.stateWidth = (int) (70 * this.ratioFrameX);
			this.stateHeight = (int) (30 * this.ratioFrameY);
			this.stateUnselectableTipHeight = (int) (40 * this.ratioFrameY);

			// Bitmaps are rebuilt only when there are records (none before the first cache or
			// download sets rs), because the data bitmap width is records*unitWidth and
			// createBitmap rejects a width of 0.
			if (rs != null && rs.records.size()>0){
			// 重置图片
			mBitmapData = BitmapData();
			mBitmapFrame = BitmapFrame();
			mBitmapState = BitmapState();
			
			// Updated only when the bitmaps are actually rebuilt, so it keeps the time of the last
			// real draw.
			LastUpdate = new Date();
			}
		}
	}

	/** 第一次加载 ***/
	public void Load() {
		// 数据加载主要在UpdateThead中进行
		// Load读取Cache而不执行网络存取

		Log.d("Adapter", "Load " + TimeSectionLabels[this.TimeSectionId]);

		// Reads only the cache for the current section; any network access happens through Update
		// and UpdateThread.
		RecordSet _rs = seapp.cs.ReadCache(this.TimeSectionId);

		if (_rs != null) {
			this.rs = _rs;
			
			// The shared latest quote is filled from the cache only while its DayOpen is still
			// exactly 0, so values already set elsewhere are never overwritten by older cached
			// data.
			if (seapp.latest.DayOpen==0.00){
				
				seapp.latest.CNY2USD = this.rs.CNY2USD;
				seapp.latest.DayOpen = this.rs.DayOpen;
				seapp.latest.Price = this.rs.Last;
				seapp.latest.UpdateTime = this.rs.LastTime;
				
			}


			this.ReDraw();
		} else {
			// With no cache, the download is started in the background. Its success posts message
			// 1, which calls Load again and now finds the cache just written.
			Toast.makeText(this.seapp, R.string.adapter_firstrun, Toast.LENGTH_SHORT).show();
			Update();
		}
	}

	/** 更新 ***/
	public void Update() {
		Log.d("Adapter", "Update " + TimeSectionLabels[this.TimeSectionId]);

		// Each call creates a new thread. The old one is not stopped here; only the network-error
		// path in the handler interrupts it.
		ut = new UpdateThread();
		ut.seapp = seapp;
		ut.start();
	}

	/** 生成数据图片 ***/
	public Bitmap BitmapData() {

		// When not running, nothing is drawn and the current field is returned, which is null
		// after Finish.
		if (this.Running) {

			Log.d("Adapter", "BitmapData");

			// 每单位价格占的象素点 , 初始化为0

			ratioUnit = 0;

			// One unitWidth column per record, so the strip is wider than the screen and is
			// scrolled by the caller. For example, 100 records at 6 px give a 600 px strip.
			// Requires at least one record, which ReDraw checks.
			this.mBitmapData = Bitmap.createBitmap(this.rs.records.size() * this.unitWidth, this.ScreenHeight,
					Bitmap.Config.ARGB_4444);

			Canvas mCanvas = new Canvas(this.mBitmapData);

			// 真实K线图(Real picture)
			int Height = this.ScreenHeight - this.MarginBottom - this.MarginTop - this.adHeight;
			// Plot height excludes both margins and the ad. Prices map to y as MarginTop +
			// ratioUnit * (Max - price), so higher prices are drawn higher.
			int counter = 0;

			Paint paintRed = new Paint();
			paintRed.setColor(Color.RED);
			paintRed.setStrokeWidth(1);

			Paint paintGreen = new Paint();
			paintGreen.setColor(Color.GREEN);
			paintGreen.setStrokeWidth(1);

			// 计算价格和象素点关系(重要)
			ratioUnit = Height / this.rs.MaxHeight;

			// Records are drawn in iteration order, left to right, so the order of rs.records is
			// the time axis.
			for (Record r : this.rs.records) {

				// 绘制的实体矩形参数
				int left = (counter) * this.unitWidth;
				// right stops one pixel short of the next column, leaving a gap. For example, with
				// unitWidth 6 and counter 2 the body spans x 12 to 17.
				int right = (counter + 1) * this.unitWidth - 1;
				// Body top comes from the open and bottom from the close. For example, ratioUnit
				// 10, Max 20 and open 18 put the top at MarginTop + 20. When close is above open
				// the rectangle is given with top below bottom.
				int top = this.MarginTop + (int) (ratioUnit * (this.rs.Max - r.open));
				int bottom = this.MarginTop + (Height - (int) (ratioUnit * (r.close - this.rs.Min)));
				Paint paint = null;

				// A record that closes at or above its open is red and one that closes lower is
				// green; an unchanged record counts as rising.
				if (r.open <= r.close) {
					paint = paintRed;
				} else {
					paint = paintGreen;
				}

				// 绘制矩形
				mCanvas.drawRect(left, top, right, bottom, paint);

				// 绘制的蜡烛线参数计算
				top = this.MarginTop + (int) (ratioUnit * (this.rs.Max - r.max));
				// The wick spans the record's max to min with the same price-to-y mapping as the
				// body.
				bottom = this.MarginTop + (Height - (int) (ratioUnit * (r.min - this.rs.Min)));

				// Wick x is the column centre shifted left by one pixel; with unitWidth 6 and left
				// 12 it is x 14.
				mCanvas.drawLine((this.unitWidth / 2) + left - 1, top, (this.unitWidth / 2) + left - 1, bottom, paint);

				counter++;
			}
		}

		return this.mBitmapData;
	}

	/**  生成Frame信息 触屏时生成 ***/
	public Bitmap BitmapFrame(int _NowStart, int _NowX) {
		// 记录当前坐标
		this.NowStart = _NowStart;
		// The touch position is stored before drawing, so BitmapState later uses the same NowStart
		// and NowX.
		this.NowX = _NowX;
		Bitmap bmpData2Show = null;
		// While isLoading is set, the last frame is reused instead of redrawing from data.
		if (this.isLoading)
			bmpData2Show = mBitmapFrame;
		else
			bmpData2Show = this.BitmapFrame();

		return bmpData2Show;
	}

	/*** 绘制框架:价格、涨跌、坐标线和标签 */
	public Bitmap BitmapFrame() {

		if (this.Running) {

			Log.d("Adapter", "BitmapFrame");

			// Full-screen opaque bitmap; it is redrawn from scratch each time, including the white
			// background.
			this.mBitmapFrame = Bitmap.createBitmap(this.ScreenWidth, this.ScreenHeight, Bitmap.Config.ARGB_4444);

			Canvas mCanvas = new Canvas(this.mBitmapFrame);

			// 画布白色背景
			mCanvas.drawColor(Color.WHITE);
			Paint pRed = new Paint(); // 设置画笔
			pRed.setColor(Color.RED);
			Paint pGreen = new Paint(); // 设置画笔

			pGreen.setColor(Color.GREEN);
			Paint pGray = new Paint(); // 设置画笔

			pGray.setColor(Color.GRAY);
			Paint pLightGray = new Paint();

			pLightGray.setColor(0xffeeeeee);

			Paint paint = null;

			paint = pGray;

			paint.setAntiAlias(true);
			// Currency 0 shows the latest price converted to yuan with three decimals; currency 1
			// shows the raw price in dollars with two decimals.
			String icoCur = "￥";
			String Last = this.USD2CNY(this.seapp.latest.Price) + "";
			if (this.CurrencyId == 1) {
				icoCur = "$";
				Last = this.seapp.latest.Price + "";
			}
			// 有效位数
			DecimalFormat dcmFmt = new DecimalFormat("0.000");
			if (this.CurrencyId == 1) {
				dcmFmt = new DecimalFormat("0.00");
			}
			// 时间

			paint.setTextAlign(Align.RIGHT);
			paint.setTextSize((int) (13.0 * this.ratioFrameY));
			// Right-aligned 10*ratioFrameY from the right edge, on a baseline at 20*ratioFrameY;
			// the price and change lines below follow the same right edge.
			mCanvas.drawText(this.seapp.latest.UpdateTime, mCanvas.getWidth() - (int) (10.0 * this.ratioFrameY),
					(int) (20.0 * this.ratioFrameY), paint);

			// 金额
			if (this.seapp.latest.Rising) {
				// Rising decides the colour of the big price only; the change line below is
				// coloured by comparing Price with DayOpen.
				paint = pRed;
			} else {
				paint = pGreen;
			}

			// 直接在图上绘制LABLE
			paint.setAntiAlias(true);
			// The converted price was turned into a string and is parsed back here so it can be
			// rounded by dcmFmt.
			Last = dcmFmt.format(Double.parseDouble(Last));
			paint.setTextAlign(Align.RIGHT);
			paint.setTextSize((int) (35.0 * this.ratioFrameY));
			mCanvas.drawText(icoCur + Last, mCanvas.getWidth() - (int) (10.0 * this.ratioFrameY),
					(int) (60.0 * this.ratioFrameY), paint);

			// 涨跌
			if (this.seapp.latest.Price > this.seapp.latest.DayOpen) {
				paint = pRed;
			} else {
				paint = pGreen;
			}

			// 直接在图上绘制LABLE

			paint.setTextAlign(Align.RIGHT);
			paint.setTextSize((int) (15.0 * this.ratioFrameY));
			// "+" is shown unless the price is below the open; negative numbers bring their own
			// minus. An unchanged price shows as +0.000.
			String icoRising = "+";
			if (this.seapp.latest.Price < this.seapp.latest.DayOpen) {
				icoRising = "";
			}
			// In yuan, the change is converted like USD2CNY, per ounce to per gram and then by
			// rate, but with the latest quote's rate instead of rs's. In dollars it is the plain
			// difference.
			String Increase = (this.seapp.latest.Price - this.seapp.latest.DayOpen) / Adapter.Oz2G * this.seapp.latest.CNY2USD
					+ "";

			if (this.CurrencyId == 1) {
				Increase = (this.seapp.latest.Price - this.seapp.latest.DayOpen) + "";
			}

			// 有效位数
			Increase = dcmFmt.format(Double.parseDouble(Increase));

			// 涨跌百分比
			String IncreasePercent = 100 * (this.seapp.latest.Price - this.seapp.latest.DayOpen) / this.seapp.latest.DayOpen + "";

			// 有效位数
			IncreasePercent = dcmFmt.format(Double.parseDouble(IncreasePercent));

			mCanvas.drawText(icoRising + Increase + "(" + icoRising + IncreasePercent + "%" + ")",
					mCanvas.getWidth() - (int) (10.0 * this.ratioFrameY), (int) (80.0 * this.ratioFrameY), paint);

			// 2,绘制时间

			// 图中标签（时间)
			Paint paintLine = pLightGray;

			// 设置当前字起始位置
			paint = pGray;
			paint.setTextAlign(Align.CENTER); // 设置字的对齐方式
			paint.setTextSize((int) (10 * this.ratioFrameX)); // 设置字体大小

			int LabelCountY = 5;
			for (int i = 0; i < LabelCountY; i++) {

				// 按当前起点取对应位置的Record
				int nowI = (int) (this.NowStart / this.unitWidth + (i + 0.5) * (this.ScreenWidth / LabelCountY / this.unitWidth));

				if (nowI < 0)
					nowI = 0;
				if (nowI >= this.rs.records.size()) {
					nowI = this.rs.records.size() - 1;
				}

				// Indexes the collection by position through its array form; the clamps above keep
				// nowI inside the list.
				Record rcdSelected = (Record) this.rs.records.toArray()[nowI];
				// 利用" "分割datestamp
				String TempDate = rcdSelected.datestamp.substring(0, rcdSelected.datestamp.indexOf(" ")).trim();
				// The datestamp must contain a space: the part before it is drawn as the date line
				// and the rest as the time line beneath it.
				String TempTime = rcdSelected.datestamp.substring(rcdSelected.datestamp.indexOf(" ")).trim();

				mCanvas.drawText(TempDate, (int) ((i + 0.5) * (this.ScreenWidth / LabelCountY)), this.ScreenHeight
						- this.MarginBottom - this.adHeight + (int) (10 * this.ratioFrameY), paint);
				mCanvas.drawText(TempTime, (int) ((i + 0.5) * (this.ScreenWidth / LabelCountY)), this.ScreenHeight
						- this.MarginBottom - this.adHeight + (int) (20 * this.ratioFrameY), paint);

				// Vertical grid lines split the width between the margins into fifths; with width
				// 480, MarginLeft 40 and MarginRight 0 they fall at x 40, 128, 216, 304 and 392.
				mCanvas.drawLine(this.MarginLeft + (this.ScreenWidth - this.MarginLeft - this.MarginRight) / LabelCountY * (i + 0),
						this.MarginTop, this.MarginLeft + (this.ScreenWidth - this.MarginLeft - this.MarginRight) / LabelCountY * i,
						this.ScreenHeight - this.MarginBottom - this.adHeight, paintLine);
			}

			// 3,绘制价格

			int LabelCountX = 6;
			paint.setTextAlign(Align.LEFT);
			DecimalFormat dcmFmT = new DecimalFormat("0.000");
			if (this.CurrencyId == 1) {
				dcmFmT = new DecimalFormat("0.00");
			}
			for (int i = 0; i < LabelCountX; i++) {
				// Row i lies i/6 down the plot and is labelled with Min + (Max - Min) * (6 - i) /
				// 6. For example, Min 10 and Max 16 give labels from 16 at the top down to 11; the
				// Min line is drawn separately below.
				int nowY = this.MarginTop + (this.ScreenHeight - this.MarginTop - this.MarginBottom - this.adHeight) / LabelCountX * i;
				// In yuan, both ends are converted first and then divided, so the labels are
				// spaced evenly in the converted unit.
				String nowPrice = dcmFmT.format(this.USD2CNY(this.rs.Min) + (this.USD2CNY(this.rs.Max) - this.USD2CNY(this.rs.Min))
						/ LabelCountX * (LabelCountX - i));
				if (this.CurrencyId == 1) {
					nowPrice = dcmFmT.format((this.rs.Min + (this.rs.Max - this.rs.Min) / LabelCountX * (LabelCountX - i)));
				}
				// Text is drawn left-aligned at x 0, 13 px below its line, with a fixed offset
				// that does not scale.
				mCanvas.drawText(nowPrice, 0, nowY + 13, paint);

				mCanvas.drawLine(0, nowY, this.ScreenWidth, nowY, paintLine);
			}

			// 最下方基准线
			int nowY = this.ScreenHeight - this.MarginBottom - this.adHeight;

			String nowPrice = dcmFmT.format(this.USD2CNY(this.rs.Min));
			if (this.CurrencyId == 1) {
				nowPrice = dcmFmT.format((this.rs.Min));
			}
			mCanvas.drawLine(0, nowY, 0 + this.ScreenWidth, nowY, paintLine);
			mCanvas.drawText(nowPrice, 0, nowY - 2, paint);

			// 时间段与币种标签边框
			paint = pRed;
			paint.setStrokeWidth(1);

			// Four lines outline the time-section box. With ratio 2.0 it spans x 20 to 160 and y
			// 20 to 60, and the currency box drawn next spans x 180 to 320.
			mCanvas.drawLine(this.labelPadding, this.labelPadding, this.labelPadding + this.TSLabelWidth, this.labelPadding, paint);
			mCanvas.drawLine(this.labelPadding + this.TSLabelWidth, this.labelPadding, this.labelPadding + this.TSLabelWidth, this.labelPadding
					+ this.labelHeight, paint);
			mCanvas.drawLine(this.labelPadding + this.TSLabelWidth, this.labelPadding + this.labelHeight, this.labelPadding, this.labelPadding
					+ this.labelHeight, paint);
			mCanvas.drawLine(this.labelPadding, this.labelPadding + this.labelHeight, this.labelPadding, this.labelPadding, paint);

			mCanvas.drawLine(this.labelPadding * 2 + this.TSLabelWidth, this.labelPadding, this.labelPadding * 2 + this.TSLabelWidth
					+ this.CurrencyLabelWidth, this.labelPadding, paint);
			mCanvas.drawLine(this.labelPadding * 2 + this.TSLabelWidth + this.CurrencyLabelWidth, this.labelPadding, this.labelPadding * 2
					+ this.TSLabelWidth + this.CurrencyLabelWidth, this.labelPadding + this.labelHeight, paint);
			mCanvas.drawLine(this.labelPadding * 2 + this.TSLabelWidth + this.CurrencyLabelWidth, this.labelPadding + this.labelHeight,
					this.labelPadding * 2 + this.TSLabelWidth, this.labelPadding + this.labelHeight, paint);
			mCanvas.drawLine(this.labelPadding * 2 + this.TSLabelWidth, this.labelPadding + this.labelHeight,
					this.labelPadding * 2 + this.TSLabelWidth, this.labelPadding, paint);

			paint.setAntiAlias(true);
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize((int) (13 * this.ratioFrameY));
			// Texts are centred in their boxes with the baseline at three quarters of the box
			// height; both arrays are indexed directly, so the ids must be in range.
			mCanvas.drawText(this.TimeSectionTexts[this.TimeSectionId], this.labelPadding + (this.TSLabelWidth / 2), this.labelPadding
					+ (int) (this.labelHeight * 0.75), paint); // 绘制文字信息
			mCanvas.drawText(this.CurrencyTexts[this.CurrencyId], this.labelPadding * 2 + this.TSLabelWidth + (this.CurrencyLabelWidth / 2),
					this.labelPadding + (int) (this.labelHeight * 0.75), paint); // 绘制文字信息

		}

		return this.mBitmapFrame;

	}

	/**  生成状态信息信息 触屏时生成 ***/
	public Bitmap BitmapState(int _NowStart, int _NowX) {
		// 记录当前坐标
		this.NowStart = _NowStart;
		// Same caching rule as BitmapFrame(int, int): the coordinates are stored, then the last
		// overlay is reused while loading.
		this.NowX = _NowX;
		Bitmap bmpData2Show = null;

		if (this.isLoading)
			bmpData2Show = this.mBitmapState;
		else
			bmpData2Show = this.BitmapState();

		return bmpData2Show;
	}

	/*** 根据bSelectable展示选中点的详细信息或提示文字 */
	public Bitmap BitmapState() {

		if (this.Running) {

			Log.d("Adapter", "BitmapState");

			// Transparent overlay, so it can be drawn over the frame and data strip.
			this.mBitmapState = Bitmap.createBitmap(this.ScreenWidth, this.ScreenHeight, Bitmap.Config.ARGB_4444);

			Canvas mCanvas = new Canvas(this.mBitmapState);

			// 画布透明背景
			mCanvas.drawColor(Color.TRANSPARENT);

			Paint pRed = new Paint(); // 设置画笔
			pRed.setColor(Color.RED);
			Paint pGreen = new Paint(); // 设置画笔

			pGreen.setColor(Color.GREEN);
			Paint pGray = new Paint(); // 设置画笔

			pGray.setColor(Color.GRAY);
			Paint pLightGray = new Paint();

			pLightGray.setColor(0xffeeeeee);

			Paint paint = null;

			paint = pGray;

			paint.setAntiAlias(true);

			Paint paintLine = pLightGray;

			// 有效位数
			DecimalFormat dcmFmt = new DecimalFormat("0.000");

			// 左边距
			this.stateLeft = (int) (this.labelPadding * 0.75);

			// 上边距
			this.stateTop = this.labelPadding * 2 + (int) (this.labelHeight * 1.5);

			if (this.bSelectable) {

				paintLine = pGray;

				// 利用记录起始位置和触点位置查找当前点的数据
				if (this.NowX < 0) {
					this.NowX = 0;
				}
				// Maps the touch x plus scroll offset to a record index. NowX is first clamped to
				// 0, so a negative touch selects from the scroll start, and a touch right of the
				// last candle selects the last record.
				int nowI = (this.NowX + this.NowStart) / this.unitWidth;
				if (nowI >= this.rs.records.size()) {
					nowI = this.rs.records.size() - 1;
				}

				// Same positional lookup as in BitmapFrame; the index is at least 0 because NowX
				// was clamped and NowStart is assumed non-negative.
				Record rcdSelected = (Record) this.rs.records.toArray()[nowI];

				// 描述X当前值的竖线
				mCanvas.drawLine(this.MarginLeft + (this.NowX), this.MarginTop, this.MarginLeft + (this.NowX), this.ScreenHeight
						- this.MarginBottom - this.adHeight, paintLine);

				// 描述平均值的横线
				mCanvas.drawLine(this.MarginLeft, this.MarginTop + (int) ((this.rs.Max - rcdSelected.avg) * ratioUnit), this.ScreenWidth,
						this.MarginTop + (int) ((this.rs.Max - rcdSelected.avg) * ratioUnit), paintLine);

				paint = pRed;
				paint.setAntiAlias(true);
				paint.setTextAlign(Align.LEFT); // 设置字的对齐方式
				paint.setTextSize(this.labelTextSize); // 设置字体大小

				mCanvas.drawText(rcdSelected.datestamp + "", this.stateLeft + this.labelPadding, this.stateTop,
						paint); // 绘制文字信息

				// By default the raw record values are printed unformatted; for currency 0 they
				// are replaced by yuan values with three decimals.
				String open = rcdSelected.open + "";
				String close = rcdSelected.close + "";
				String max = rcdSelected.max + "";
				String min = rcdSelected.min + "";

				if (this.CurrencyId == 0) {
					open = dcmFmt.format(this.USD2CNY(rcdSelected.open)) + "";
					close = dcmFmt.format(this.USD2CNY(rcdSelected.close)) + "";
					max = dcmFmt.format(this.USD2CNY(rcdSelected.max)) + "";
					min = dcmFmt.format(this.USD2CNY(rcdSelected.min)) + "";
				}

				// Two columns, low and open on the left and high and close on the right, one
				// labelWidth plus a padding apart; rows step down by statePadding + labelTextSize.
				mCanvas.drawText("低:" + min, this.stateLeft + this.labelPadding, this.stateTop + this.statePadding + this.labelTextSize, paint);
				mCanvas.drawText("高:" + max, this.stateLeft + this.labelPadding * 2 + this.labelWidth, this.stateTop + this.statePadding
						+ this.labelTextSize, paint);

				mCanvas.drawText("开:" + open, this.stateLeft + this.labelPadding, this.stateTop + this.statePadding * 2 + this.labelTextSize * 2,
						paint);
				mCanvas.drawText("收:" + close, this.stateLeft + this.labelPadding * 2 + this.labelWidth, this.stateTop + this.statePadding * 2
						+ this.labelTextSize * 2, paint);

			} else {

				// 画提示性文字
				this.stateTop -= (int) (this.labelHeight * 0.5);
				mCanvas.drawRect(this.stateLeft, this.stateTop, this.stateLeft + this.labelWidth * 2 + this.labelPadding + this.statePadding * 2,
						this.stateTop + this.stateUnselectableTipHeight, paintLine);

				paint = pGray;

				paint.setTextAlign(Align.CENTER); // 设置字的对齐方式
				paint.setTextSize(this.labelTextSize); // 设置字体大小

				// Both hint lines are centred on the box, with baselines at 40% and 80% of its
				// height.
				mCanvas.drawText(this.seapp.getResources().getString(R.string.msg_unselectable_1), this.stateLeft + this.labelWidth + this.labelPadding,
						this.stateTop + (int) (this.stateUnselectableTipHeight * 0.4),
						paint); // 绘制文字信息
				mCanvas.drawText(this.seapp.getResources().getString(R.string.msg_unselectable_2), this.stateLeft + this.labelWidth + this.labelPadding,
						this.stateTop + (int) (this.stateUnselectableTipHeight * 0.8),
						paint); // 绘制文字信息
			}

		}

		return this.mBitmapState;

	}

	/** 根据当前汇率把美元价格转换成人名币价格 ***/
	public double USD2CNY(double USDPrice) {

		// Uses the rate stored in rs, so rs must be set before any price is converted.
		return Adapter.USD2CNY(USDPrice, this.rs.CNY2USD);
	}

	/** 根据当前汇率把人名币价格转换成美元价格 ***/
	public double CNY2USD(double CNYPrice) {

		return Adapter.CNY2USD(CNYPrice, this.rs.CNY2USD);
	}

	/** 根据当前汇率把人名币价格转换成美元价格 ***/
	public static double CNY2USD(double CNYPrice, double CNY2USD) {
		DecimalFormat dcmFmT = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

		// Per gram in yuan back to per ounce in dollars, rounded to two decimals. For example, 65
		// at rate 6.5 gives 65 * 31.1034768 / 6.5 = 311.034768, which becomes 311.03.
		return Double.parseDouble(dcmFmT.format(Adapter.Oz2G * CNYPrice / CNY2USD));
	}

	/** 根据当前汇率把美元价格转换成人名币价格 ***/
	public static double USD2CNY(double USDPrice, double CNY2USD) {
		// Locale.US fixes '.' as the decimal separator, so parseDouble can read back what format
		// wrote.
		DecimalFormat dcmFmT = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

		// Per ounce divided by grams per ounce, times the rate, rounded to three decimals. For
		// example, 311.034768 at rate 6.5 gives 10 * 6.5 = 65.000.
		return Double.parseDouble(dcmFmT.format((USDPrice / Adapter.Oz2G * CNY2USD)));
	}

	/**
	 * 更新线程 从服务器下载数据并更新缓存
	 */
	private class UpdateThread extends Thread {

		SEApp seapp;

		/**
		 * The thread's own flag, separate from the Adapter's isLoading; each Update call creates a
		 * new thread with it false.
		 */
		public Boolean isLoading = false;
		public int workingTime = 0;

		@Override
		public void run() {

			// A Looper of this worker thread's own; on success Load is handed to the handler
			// (message 1), so rs and the bitmaps change only on the handler's thread.
			Looper.prepare();
			super.run();

			Log.d("Adapter", "Update " + TimeSectionLabels[this.seapp.adptr.TimeSectionId]);
			// The section asked for is the one cached, even if the user switches meanwhile.
			int TimeSectionId = this.seapp.adptr.TimeSectionId;

			if (!isLoading) {

				// 调整状态为正在更新
				isLoading = true;

				SimpleDateFormat nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				// Current time formatted and URL-encoded, sent as the tm parameter so each request
				// URL differs.
				String timeMark = URLEncoder.encode(nowDate.format(new Date()));

				// 从服务器获取数据
				String url = Adapter.this.DataSource + "?s=" + Adapter.this.Symbol + "&ts=" + Adapter.this.TimeSectionLabels[TimeSectionId]
						+ "&tm=" + timeMark;

				String Result = NetUtils.getText(url);

				Log.d("Adapter", "Load Result:" + Result);

				// Success requires a '#' after the first character; a response without one, or one
				// that starts with it, goes to the retry path.
				if (Result.indexOf("#") > 0) {
					Log.d("Service", "Update Result:" + TimeSectionLabels[this.seapp.adptr.TimeSectionId] + " " + Result.length());

					// 更新缓存
					seapp.cs.UpdateCache(TimeSectionId, Result);

					// 更新结束
					isLoading = false;
					
					// Parsed into a local set only; the Adapter's rs is replaced when message 1
					// makes Load read the cache just written.
					RecordSet rs = new RecordSet();
					rs.Load(Result);

					// Marks the tip as shown so later failures do not toast about a missing
					// network.
					SharedPreferencesUtil.set(this.seapp, "neterrortipsshowed", 1);
					// 重新读取缓存
					seapp.adptr.handler.sendEmptyMessage(1);
				} else {

					Message msg = new Message();
					msg.what = 3;
					// Failure is reported to the Adapter's handler, which stops this thread and
					// schedules another attempt.
					handler.sendMessage(msg);

				}

			}

		}

	}

	TimerTask task = new TimerTask() {

		// 当Timer到达时间的时候，执行run方法
		@Override
		public void run() {

			// Reloads from cache through message 1, but only once StartLoading has been set.
			if (Adapter.this.StartLoading) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}

		}
	};

	/**
	 * Built with no Looper argument, so it runs on the thread that created the Adapter; every Load
	 * and ReDraw triggered by messages happens there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Message 1 comes from a finished download, the timer task or a section change;
			// message 2 comes from Init. Both just reread the cache.
			case 1:

				Adapter.this.Load();

				break;

			case 2:
				Adapter.this.Load();
				break;
			case 3:
				// 1，关闭原来的线程
				Adapter.this.ut.interrupt();
				// The toast is shown at most once while the stored flag is 0, then the flag is set
				// to 1 here or by a later successful download.
				ut = null;

				// 2，提示网络不通 没有缓存
				if (SharedPreferencesUtil.getInt(Adapter.this.seapp, "neterrortipsshowed") == 0) {
					Toast.makeText(Adapter.this.seapp, R.string.adapter_service_networkerror_nocache, Toast.LENGTH_SHORT).show();
					SharedPreferencesUtil.set(Adapter.this.seapp, "neterrortipsshowed", 1);
				}

				try {
					// The pause blocks the handler's own thread for half a second before Update
					// starts a new download thread, so failures repeat at least that far apart.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 重新更新
				Adapter.this.Update();

				break;
			case 0:

				break;
			}

			super.handleMessage(msg);
		}

	};
}
