/*
 * Detail screen for one reimbursement record. onCreate hides the title bar and looks up the header
 * image and the text views for the title, vote details, name, person, illness, cost, reimbursed
 * amount and time. It also makes the back image finish the activity. getData and handlegetData
 * form a request and reply pair, and the handler expects a response string in msg.obj.
 */
package com.minelio.vinuxcow.fund;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FundCountryReimburseDetailActivity extends Activity
{

	private ImageView backimage;
	private CircleImageView civ;
	private TextView country_reimburse_detail_title,country_reimburse_detail_vote_detail_1,country_reimburse_detail_vote_detail_2,
	country_reimburse_detail_name,country_reimburse_detail_person,country_reimburse_detail_ill_name,
	country_reimburse_detail_cost_money,country_reimburse_detail_reimburse_countrymoney,country_reimburse_detail_reimburse_time;
	private ImageView country_reimburse_detail_name_image;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fundcountryreimbursedetailactivitylayout);
		backimage = (ImageView)findViewById(R.id.country_reimburse_detail_back_image);
		civ = (CircleImageView)findViewById(R.id.country_reimburse_detail_head_image);
		country_reimburse_detail_title = (TextView)findViewById(R.id.country_reimburse_detail_title);
		country_reimburse_detail_vote_detail_1 = (TextView)findViewById(R.id.country_reimburse_detail_vote_detail_1);
		country_reimburse_detail_vote_detail_2 = (TextView)findViewById(R.id.country_reimburse_detail_vote_detail_2);
		country_reimburse_detail_name = (TextView)findViewById(R.id.country_reimburse_detail_name);
		country_reimburse_detail_person = (TextView)findViewById(R.id.country_reimburse_detail_person);
		country_reimburse_detail_ill_name = (TextView)findViewById(R.id.country_reimburse_detail_ill_name);
		country_reimburse_detail_cost_money = (TextView)findViewById(R.id.country_reimburse_detail_cost_money);
		country_reimburse_detail_reimburse_countrymoney = (TextView)findViewById(R.id.country_reimburse_detail_reimburse_countrymoney);
		country_reimburse_detail_reimburse_time = (TextView)findViewById(R.id.country_reimburse_detail_reimburse_time);
		country_reimburse_detail_name_image = (ImageView)findViewById(R.id.country_reimburse_detail_name_image);
		backimage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				finish();	
			}});
	}

	/**
	 * Builds an empty parameter map on whichever thread runs it.
	 */
	Runnable getData = new Runnable() {
		public void run() {
			Map<String, String> params = new HashMap<String, String>();//上送参数包
			
			
		}};
	/**
	 * Created during construction with no Looper argument, so it handles messages on the main
	 * thread.
	 */
	Handler handlegetData = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String resbody  = (String)msg.obj;
			// A null reply is skipped; malformed JSON is only logged.
			if(resbody!=null){
				JSONObject obj;
				try {
					obj = new JSONObject(resbody);
					// optInt and optString return 0 and an empty string for missing keys instead
					// of throwing.
					int status = obj.optInt("status");
					String message = obj.optString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
			}
		}
	};
}
