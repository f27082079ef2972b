/*
 * Shows a country-level fund summary screen. onCreateView inflates the layout, keeps its text
 * views and its two clickable rows in fields, and makes each row open FundSecondaryPageActivity.
 * The rows differ only in the FLAG extra they send, "check" or "reimburse". Next to that flow sit
 * a getData runnable and a handlegetData handler, which reads status and message from a JSON
 * response string.
 */
package com.minelio.vinuxcow.fund.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.fund.FundSecondaryPageActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FundCountryFragment extends Fragment {
	
	private TextView country_remain_money,country_total_money,country_reimburse_totalmoney,country_check_person,country_reimburse_person;
	private LinearLayout checkll,reimbursell;
	
	/**
	 * When run, builds an empty String-to-String map and returns.
	 */
	Runnable getData = new Runnable(){
		public void run() {
			HashMap<String,String> map = new HashMap<String,String>();
		}
	};
	
	/**
	 * Created with no Looper argument, so messages are handled on the thread that constructs this
	 * fragment.
	 */
	Handler handlegetData = new Handler(){
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			// A null body is skipped. Text that is not valid JSON goes to the catch, which only
			// prints the stack trace.
			if(resbody != null){
				try {
					JSONObject json = new JSONObject(resbody);
					int status = json.optInt("status");
					String message = json.optString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout_* attributes on the layout's root element are not
		// applied.
		View view = inflater.inflate(R.layout.fundcountryfragmentlayout, null);
		checkll = (LinearLayout) view.findViewById(R.id.country_check);
		reimbursell = (LinearLayout) view.findViewById(R.id.country_reimburse);
		country_remain_money = (TextView) view.findViewById(R.id.country_remain_money);
		country_total_money = (TextView) view.findViewById(R.id.country_total_money);
		country_reimburse_totalmoney = (TextView) view.findViewById(R.id.country_reimburse_totalmoney);
		country_check_person = (TextView) view.findViewById(R.id.country_check_person);
		country_reimburse_person = (TextView) view.findViewById(R.id.country_reimburse_person);
		checkll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same target activity as the reimburse row. Only the FLAG value "check" tells the
				// two apart.
				Intent intent = new Intent(getActivity(),FundSecondaryPageActivity.class);
				intent.putExtra("FLAG", "check");
				startActivity(intent);
			}
		});
		reimbursell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),FundSecondaryPageActivity.class);
				intent.putExtra("FLAG", "reimburse");
				startActivity(intent);
			}
		});
		return view;
	}
}
