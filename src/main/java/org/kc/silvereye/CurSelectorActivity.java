/*
 * Shows the CurrencyText string array as a single-choice list and finishes with RESULT_OK on the
 * first tap, so the caller learns which currency was picked.
 */
package org.kc.silvereye;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.kc.silvereye.core.Log;

public class CurSelectorActivity extends ListActivity {
	public SEApp seapp;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		seapp=(SEApp)getApplicationContext();
		Log.d("Timesection View","Start");
		String[] CurrencyTexts=seapp.getResources().getStringArray(R.array.CurrencyText);
		// Row positions follow the array order, so position 0 is the array's first entry.
		setListAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice,CurrencyTexts));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// the selected index is returned as the result intent's action
		setResult(RESULT_OK, (new Intent()).setAction(""+position));
		finish();
	}
}
