/*
 * One list screen serves four fund lists, chosen by the "FLAG" intent extra: "check", "reimburse",
 * "person" or "guarantee". Each mode pairs its own adapter with its own list and sets the title;
 * "check" keeps the layout's title. Only "check" and "reimburse" rows open a detail activity, and
 * they pass no extras. getData and handlegetData form a request and reply pair, and the handler
 * expects a response string in msg.obj.
 */
package com.minelio.vinuxcow.fund;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.fund.adapter.FundCountryCheckListViewAdapter;
import com.minelio.vinuxcow.fund.adapter.FundCountryReimburseListViewAdapter;
import com.minelio.vinuxcow.fund.adapter.FundMyGuaranteeListViewAdapter;
import com.minelio.vinuxcow.fund.adapter.FundMyPersonListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FundSecondaryPageActivity extends Activity
{
	private ImageView image;
	private TextView title;
	private ListView listview;
	private FundCountryReimburseListViewAdapter Radapter;
	private FundCountryCheckListViewAdapter Cadapter;
	private FundMyPersonListViewAdapter Padapter;
	private FundMyGuaranteeListViewAdapter Gadapter;
	/**
	 * Each list starts empty and is passed to its adapter in onCreate.
	 */
	private List<String> Clist = new ArrayList<String>();
	private List<String> Rlist = new ArrayList<String>();
	private List<String> Plist = new ArrayList<String>();
	private List<String> Glist = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fundsecondarypageactivitylayout);
		// The caller must supply FLAG; a null value makes the first equals call throw a
		// NullPointerException.
		String flag = getIntent().getStringExtra("FLAG");
		image = (ImageView)findViewById(R.id.back_image);
		title = (TextView)findViewById(R.id.title);
		listview = (ListView)findViewById(R.id.listview);
		image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Any other value matches no branch, so the list gets no adapter and the title stays
		// unchanged.
		if(flag.equals("check"))
		{
			Cadapter = new FundCountryCheckListViewAdapter(Clist,this);
			listview.setAdapter(Cadapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The clicked position is not passed on, so every row opens the same detail
					// screen.
					startActivity(new Intent(FundSecondaryPageActivity.this,FundCountryCheckDetailActivity.class));
				}
				
			});
			
		}else if(flag.equals("reimburse"))
		{
			title.setText("成功报销");
			Radapter = new FundCountryReimburseListViewAdapter(Rlist,this);
			listview.setAdapter(Radapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// As with check rows, the detail screen gets no extras about the chosen row.
					startActivity(new Intent(FundSecondaryPageActivity.this,FundCountryReimburseDetailActivity.class));
				}
				
			});
		}else if(flag.equals("person"))
		{
			title.setText("个人基金缴纳明细");
			Padapter = new FundMyPersonListViewAdapter(Plist,this);
			listview.setAdapter(Padapter);
		}else if(flag.equals("guarantee"))
		{
			title.setText("保障比例动态");
			Gadapter = new FundMyGuaranteeListViewAdapter(Glist,this);
			listview.setAdapter(Gadapter);
		}
	}
	/**
	 * Builds an empty parameter map on whichever thread runs it.
	 */
	Runnable getData = new Runnable() {
		public void run() {
			Map<String, String> params = new HashMap<String, String>();//上送参数包
			
			
		}};
	/**
	 * Bound to the main thread. A null reply is skipped and malformed JSON is only logged, while
	 * optInt and optString give 0 and an empty string for missing keys.
	 */
	Handler handlegetData = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String resbody  = (String)msg.obj;
			if(resbody!=null){
				JSONObject obj;
				try {
					obj = new JSONObject(resbody);
					int status = obj.optInt("status");
					String message = obj.optString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
			}
		}
	};
}
