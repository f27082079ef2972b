/*
 * Shows the user's own fund page: a round avatar with a red border, name, ratio and two money
 * totals, plus two clickable rows. onCreateView inflates the layout, keeps the views in fields,
 * styles the avatar and wires the rows. Each row opens FundSecondaryPageActivity with a FLAG extra
 * of "person" or "guarantee". A getData runnable and a handlegetData handler sit alongside, and
 * the handler reads status and message from a JSON response string.
 */
package com.minelio.vinuxcow.fund.fragment;

import android.content.Intent;
import android.graphics.Color;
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
import com.minelio.vinuxcow.kitchen.adaputil.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FundMyFragment extends Fragment {
	
	private CircleImageView civ ;
	private TextView my_name,my_ratio,my_cost_totalmoney,my_reimburse_totalmoney;
	private LinearLayout personll,guaranteell;
	
	/**
	 * When run, builds an empty String-to-String map and returns.
	 */
	Runnable getData = new Runnable(){
		public void run() {
			HashMap<String,String> map = new HashMap<String,String>();
		}
	};
	
	/**
	 * Bound to the Looper of the thread that constructs the fragment. A null msg.obj is skipped,
	 * and a JSON parse failure is only printed.
	 */
	Handler handlegetData = new Handler(){
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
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
		// A null parent means the root element's layout_* attributes are ignored.
		View view = inflater.inflate(R.layout.fundmyfragmentlayout, null);
		civ = (CircleImageView) view.findViewById(R.id.my_head_image);
		personll = (LinearLayout) view.findViewById(R.id.my_personal_details);
		guaranteell = (LinearLayout) view.findViewById(R.id.my_guarantee_ratio);
		my_name = (TextView) view.findViewById(R.id.my_name);
		my_ratio = (TextView) view.findViewById(R.id.my_ratio);
		my_cost_totalmoney = (TextView) view.findViewById(R.id.my_cost_totalmoney);
		my_reimburse_totalmoney = (TextView) view.findViewById(R.id.my_reimburse_totalmoney);
		
		// Sets the avatar's border to pure red, width 1, before any image is shown.
		civ.setBorderColor(Color.parseColor("#ff0000"));
		civ.setBorderWidth(1);
		
		personll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The "person" and "guarantee" rows share the target activity and differ only in
				// FLAG.
				Intent intent = new Intent(getActivity(),FundSecondaryPageActivity.class);
				intent.putExtra("FLAG", "person");
				startActivity(intent);
			}
		});
		guaranteell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),FundSecondaryPageActivity.class);
				intent.putExtra("FLAG", "guarantee");
				startActivity(intent);
			}
		});
		return view;
	}
}
