/*
 * Shows the about dialog layout with the app icon as its left window icon. Its send-email button
 * opens a mail composer addressed to the myemail string resource.
 */
package org.kc.silvereye;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The left-icon feature must be requested before setContentView, and its drawable can be
		// set only once the content exists.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		setContentView(R.layout.dialog);
		Button btnSendEmail=(Button)findViewById(R.id.btnSendEmail);
		btnSendEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("mailto:"+getResources().getString(R.string.myemail));  
				Intent it = new Intent(Intent.ACTION_SENDTO, uri); 
				startActivity(it);
			}
		});
		getWindow().setFeatureDrawableResource(
				Window.FEATURE_LEFT_ICON, R.drawable.icon);  
	}

}
