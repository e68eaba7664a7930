/*
 * Lists the alerts held in seapp.alerts and lets the user add, delete or toggle them. refreshList
 * rebuilds mData from seapp.alerts with getData and installs a new AlertListAdapter, so each row
 * index matches the same index in seapp.alerts. Adding goes through AddAlertActivity, and any
 * return from it refreshes the list. Deleting or toggling a row changes seapp.alerts directly and
 * then refreshes again.
 */
package org.kc.silvereye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kc.silvereye.core.Alert;

public class AlertsActivity extends Activity {
	/**
	 * Holds a copy of seapp.alerts as row maps; getCount and getView read it, so it must be
	 * rebuilt after every change to the alerts.
	 */
	private List<Map<String, Object>> mData;
	private SEApp seapp;
	ListView lvAlerts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		seapp = (SEApp)getApplication();
		setContentView(R.layout.alerts);
		lvAlerts=(ListView) findViewById(R.id.lvAlerts);
		Button btnAddAlert=(Button)findViewById(R.id.btnAdd);	   
		btnAddAlert.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {		
				Intent it = new Intent();
				it.setClass(AlertsActivity.this,AddAlertActivity.class);
				startActivityForResult(it, 1);
			}
		});
		refreshList();
		super.onCreate(savedInstanceState);
	}
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// HH is the 24-hour field, so 14:00 and 02:00 display apart.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The Higher key picks one of four drawables: the direction comes from Higher, and the
		// underscored variant is used when the alert is off.
		for (Alert alert : seapp.alerts) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (alert.On)
			{
				if (alert.Higher)
					map.put("Higher", R.drawable.higher);
				else
					map.put("Higher", R.drawable.lower);
			}
			else
			{
				if (alert.Higher)
					map.put("Higher", R.drawable.higher_);
				else
					map.put("Higher", R.drawable.lower_);
			}
			// Price holds the stored value; it is converted for display in getView.
			map.put("Price", alert.Price);
			map.put("endTime", df.format(alert.endTime));
			map.put("imgDel", android.R.drawable.ic_delete);
			list.add(map);
		}

		return list;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		refreshList();
	}
	private void refreshList()
	{
		mData = getData();
		AlertListAdapter adapter = new AlertListAdapter(this); 
		lvAlerts.setAdapter(adapter);
	}
	/**
	 * Keeps a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder{
		public ImageButton ivHigher;
		public TextView tvPrice;
		public TextView tvEndTime;
		public ImageButton ibDel;
	}
	public class AlertListAdapter extends BaseAdapter{ 
		private LayoutInflater mInflater;
		public AlertListAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder=new ViewHolder();
				convertView = mInflater.inflate(R.layout.alertlist, null);
				holder.ivHigher=(ImageButton)convertView.findViewById(R.id.ivHigher);
				holder.tvPrice=(TextView)convertView.findViewById(R.id.tvPrice);
				holder.tvEndTime=(TextView)convertView.findViewById(R.id.tvEndTime);
				holder.ibDel=(ImageButton)convertView.findViewById(R.id.ibDel);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// The row's listeners are replaced on every bind, so a recycled row always acts on its
			// current position.
			holder.ivHigher.setBackgroundResource((Integer)mData.get(position).get("Higher"));
			if (seapp.adptr.CurrencyId==0)
			{
				// The stored price is turned into a string and back into a double, then passed
				// through USD2CNY and shown with ￥ when CurrencyId is 0.
				holder.tvPrice.setText("￥"+seapp.adptr.USD2CNY(Double.parseDouble(""+mData.get(position).get("Price"))));
			}
			else
			{
				holder.tvPrice.setText("$"+mData.get(position).get("Price"));
			}
			holder.tvEndTime.setText((String)mData.get(position).get("endTime"));
			holder.ibDel.setImageDrawable(getResources().getDrawable(((Integer)mData.get(position).get("imgDel")).intValue()));
			holder.ibDel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Removing shifts later alerts down one index; refreshList rebuilds the rows
					// so positions line up with seapp.alerts again.
					seapp.alerts.remove(position);
					refreshList();
				}
			});
			holder.ivHigher.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Indexing the toArray copy gives the alert at the same position that the row
					// shows.
					Alert alert = (Alert)seapp.alerts.toArray()[position];
					if (alert.On)
					{
						alert.On=false;
					}
					else
					{
						// re-enable only while the target price has not been reached yet
						if ((alert.Higher&&alert.Price>seapp.latest.Price)||(!alert.Higher&&alert.Price<seapp.latest.Price))
						{
							alert.On=true;
						}
						else
						{
							// Otherwise the alert stays off and a toast gives the reason, for
							// example for a higher alert at 20.0 while the latest price is 21.0.
							if (alert.Higher)
							{
								Toast.makeText(AlertsActivity.this, getResources().getString(R.string.alert_restore_higher), Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(AlertsActivity.this, getResources().getString(R.string.alert_restore_lower), Toast.LENGTH_SHORT).show();
							}
						}
					}
					refreshList();
				}
			});
			return convertView;
		}

	} 
}
