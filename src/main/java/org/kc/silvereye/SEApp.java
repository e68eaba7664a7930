package org.kc.silvereye;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Date;

import org.kc.lib.IO;
import org.kc.silvereye.core.Adapter;
import org.kc.silvereye.core.Alert;
import org.kc.silvereye.core.CacheSet;
import org.kc.silvereye.core.Latest;

/**
 * The application: holds the chart adapter, the quote cache, the latest quote and the price
 * alerts that the screens and the service share.
 */
public class SEApp extends Application {
	private static String ALERTS_FILE = "alerts.tmp";

	public Adapter adptr;
	public CacheSet cs;
	public Latest latest = new Latest();
	public ArrayList<Alert> alerts = new ArrayList<Alert>();

	@Override
	public void onCreate() {
		super.onCreate();
		// each saved alert is a line "higher\tprice\ton\tendtime"
		String saved = new IO(this).ReadText(ALERTS_FILE);
		// A null read leaves the alert list empty.
		if (saved != null) {
			for (String line : saved.split("\n")) {
				String[] vals = line.split("\t");
				// Lines without exactly four fields are skipped; a field that does not parse as a
				// number or boolean throws.
				if (vals.length == 4) {
					Alert alert = new Alert(Boolean.parseBoolean(vals[0]), Double.parseDouble(vals[1]));
					alert.On = Boolean.parseBoolean(vals[2]);
					// Milliseconds since the epoch, as SaveAlerts writes them.
					alert.endTime = new Date(Long.parseLong(vals[3]));
					alerts.add(alert);
				}
			}
		}
	}

	/** Creates the cache and the adapter for the screen, with the saved time section and currency. */
	public void Init(DisplayMetrics displayMetrics) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		cs = new CacheSet(this);
		Adapter adapter = new Adapter(this);
		adapter.ScreenWidth = displayMetrics.widthPixels;
		adapter.ScreenHeight = displayMetrics.heightPixels;
		adapter.TimeSectionId = settings.getInt("timesection_id", 0);
		adapter.CurrencyId = settings.getInt("currency_id", 0);
		// adptr is set only once its fields are filled; Init then runs on the shared adapter.
		adptr = adapter;
		adptr.Init();
	}

	public void SaveAlerts() {
		StringBuilder text = new StringBuilder();
		// Writes the four tab-separated fields onCreate reads back; an empty list writes an empty
		// file.
		for (Alert alert : alerts) {
			// Double.toString output reads back through parseDouble to the same price.
			text.append(alert.Higher).append('\t').append(alert.Price).append('\t').append(alert.On)
					.append('\t').append(alert.endTime.getTime()).append('\n');
		}
		new IO(this).WriteText(ALERTS_FILE, text.toString());
	}
}
