/*
 * Shows a ranking screen: a header built from a round avatar, name, cost, ratio and an image, with
 * a ListView below it. onCreateView inflates the layout, keeps the header views in fields and
 * binds a FundRankListViewAdapter to the fragment's string list. A getData runnable and a
 * handlegetData handler sit alongside, and the handler reads status and message from a JSON
 * response.
 */
package com.minelio.vinuxcow.fund.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.fund.adapter.FundRankListViewAdapter;
import com.minelio.vinuxcow.kitchen.adaputil.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FundRankFragment extends Fragment {
	
	private CircleImageView civ;
	private TextView rank_name,rank_cost,rank_ratio;
	private ImageView rank_image;
	private FundRankListViewAdapter adapter;
	private ListView listview;
	/**
	 * Created at construction and empty until something adds to it. This same list object is
	 * handed to the adapter.
	 */
	private List<String> list = new ArrayList<String>();
	
	/**
	 * When run, builds an empty String-to-String map and returns.
	 */
	Runnable getData = new Runnable(){
		public void run() {
			HashMap<String,String> map = new HashMap<String,String>();
		}
	};
	
	Handler handlegetData = new Handler(){
		public void handleMessage(Message msg) {
			// A null obj is skipped. Invalid JSON is caught, and its stack trace is printed.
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
		View view = inflater.inflate(R.layout.fundrankfragmentlayout, null);
		
		civ = (CircleImageView) view.findViewById(R.id.rank_head_image);
		rank_name = (TextView) view.findViewById(R.id.rank_name);
		rank_cost = (TextView) view.findViewById(R.id.rank_cost);
		rank_ratio = (TextView) view.findViewById(R.id.rank_ratio);
		rank_image = (ImageView) view.findViewById(R.id.rank_image);
		listview = (ListView) view.findViewById(R.id.rank_listview);
		// getActivity() supplies the adapter's context, so this must run while the fragment is
		// attached, as onCreateView does.
		adapter = new FundRankListViewAdapter(list,getActivity());
		listview.setAdapter(adapter);
		return view;
	}
}
