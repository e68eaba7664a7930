/*
 * Lets the user create a price alert, with the field filled in from the latest price in the
 * selected currency. On OK the entered price is parsed, converted with CNY2USD when CurrencyId is
 * 0, and compared with seapp.latest.Price: a higher alert may not be below it and a lower alert
 * may not be above it. A rejected entry resets the field and shows a toast through the handler. An
 * accepted one is appended to seapp.alerts and saved, and the activity finishes with RESULT_OK.
 */
package org.kc.silvereye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.Date;

import org.kc.silvereye.core.Alert;

public class AddAlertActivity extends Activity {
	SEApp seapp;
	EditText etPrice;
	RadioButton rbLower;
	/**
	 * Message what 1 shows the bundle's msg string as a long toast; what 2 is accepted and does
	 * nothing.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				Bundle data = msg.getData();
				Toast.makeText(AddAlertActivity.this, data.getString("msg"), Toast.LENGTH_LONG).show();
				break;
			case 2:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		seapp = (SEApp)getApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addalert);
		etPrice=(EditText)findViewById(R.id.etPrice);
		// CurrencyId 0 shows the latest price passed through USD2CNY; any other id shows it
		// unchanged.
		if (seapp.adptr.CurrencyId==0)
		{
			etPrice.setText(""+seapp.adptr.USD2CNY(seapp.latest.Price));
		}
		else
		{
			etPrice.setText(""+seapp.latest.Price);
		}
		rbLower=(RadioButton)findViewById(R.id.rbLower);

		Button btnCancel=(Button)findViewById(R.id.btnAddAlertCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {		
				finish();				
			}  
		});
		Button btnOK=(Button)findViewById(R.id.btnAddAlertOK);
		btnOK.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				Alert alert = new Alert();
				if (rbLower.isChecked())
					alert.Higher=false;
				else
					alert.Higher=true;
				// An empty or non-numeric field adds nothing and leaves the screen open.
				try {
					alert.Price=Double.parseDouble(etPrice.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				String curPrice;
				// curPrice is built before the entered price is converted, so the error toast
				// quotes the current price in the displayed currency.
				if (seapp.adptr.CurrencyId == 0)
					curPrice="￥"+seapp.adptr.USD2CNY(seapp.latest.Price);
				else
					curPrice="$"+seapp.latest.Price;
				// alert prices are stored in USD
				if (seapp.adptr.CurrencyId == 0)
					alert.Price=seapp.adptr.CNY2USD(alert.Price);
				if (alert.Higher)
				{
					// Equal prices pass both checks, so with latest at 20.0 a higher alert at 20.0
					// is accepted.
					if (alert.Price<seapp.latest.Price)
					{
						if (seapp.adptr.CurrencyId == 0)
							etPrice.setText(""+seapp.adptr.USD2CNY(seapp.latest.Price));
						else
							etPrice.setText(""+seapp.latest.Price);
						Message message = new Message();
						message.what = 1;
						Bundle data = new Bundle();
						data.putString("msg", getText(R.string.addalert_highererror)+curPrice);
						message.setData(data);
						handler.sendMessage(message);
						return;
					}
				}
				else
				{
					if (alert.Price>seapp.latest.Price)
					{
						if (seapp.adptr.CurrencyId == 0)
							etPrice.setText(""+seapp.adptr.USD2CNY(seapp.latest.Price));
						else
							etPrice.setText(""+seapp.latest.Price);
						Message message = new Message();
						message.what = 1;
						Bundle data = new Bundle();
						data.putString("msg", getText(R.string.addalert_lowererror)+curPrice);
						message.setData(data);
						handler.sendMessage(message);
						return;
					}
				}
				// endTime is set to one second after the current time.
				alert.endTime=new Date();
				alert.endTime.setTime(new Date().getTime()+1000);
				seapp.alerts.add(alert);
				seapp.SaveAlerts();
				setResult(RESULT_OK, (new Intent()).setAction(""));
				finish();
			}
		});
	}
}
