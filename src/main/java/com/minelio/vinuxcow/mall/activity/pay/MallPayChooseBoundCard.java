/*
 * Lets the user pick a saved card and pay with it. onCreate parses the resbody extra's bindlist
 * into display rows plus a bindIds list filled in the same loop. Tapping a row records that card's
 * bindId, starts payBoundCard on a worker thread and shows the loading dialog. The worker sends
 * dealId, cherryId and bindId to the payByBoundCard URL and posts the reply to handlePay, which
 * passes it to MallPayResult.show.
 */
package com.minelio.vinuxcow.mall.activity.pay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.entity.HttpClientUtils;
import com.minelio.vinuxcow.util.ActivityUtil;
import com.minelio.vinuxcow.util.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已绑定的银行卡：列出快捷支付应答中的bindlist，选一张卡支付
 */
public class MallPayChooseBoundCard extends Activity {

	private String cherryId;
	private String dealId;
	/**
	 * Written on the main thread before the worker starts. Thread.start makes the tapped value
	 * visible to the Runnable.
	 */
	private String bindId;
	/**
	 * Entry i belongs to row i of the list adapter, so a tap's position indexes straight into it.
	 */
	private List<String> bindIds = new ArrayList<String>();
	private LoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mall_pay_choose_bound_card);
		cherryId = getIntent().getStringExtra("cherryId");
		dealId = getIntent().getStringExtra("dealId");
		List<String> cards = new ArrayList<String>();
		try {
			// A missing key or malformed reply throws JSONException and ends the loop. Rows added
			// before that point are still shown.
			JSONArray bindlist = new JSONObject(getIntent().getStringExtra("resbody")).getJSONArray("bindlist");
			for (int i = 0; i < bindlist.length(); i++) {
				JSONObject card = bindlist.getJSONObject(i);
				// Bank name and card number are joined with two spaces: a bankName of A and cardNo
				// of 1234 shows as "A  1234".
				cards.add(card.getString("bankName") + "  " + card.getString("cardNo"));
				bindIds.add(card.getString("bindId"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView list = (ListView) findViewById(R.id.mall_boundcard_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cards));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 用选中的卡支付
				bindId = bindIds.get(position);
				new Thread(payBoundCard).start();
				loadDialog = new LoadingDialog(MallPayChooseBoundCard.this);
				loadDialog.setCanceledOnTouchOutside(false);
				loadDialog.show();
			}
		});
		ImageButton back = (ImageButton) findViewById(R.id.mall_boundcard_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ActivityUtil.getInstance().addActivity(this);
	}

	/**
	 * One Runnable serves every tap. Each start reads the current bindId at the moment it runs.
	 */
	Runnable payBoundCard = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("dealId", dealId);
			params.put("cherryId", cherryId);
			params.put("bindId", bindId);
			Message msg = new Message();
			msg.obj = HttpClientUtils.execute(params, getString(R.string.payByBoundCard));
			handlePay.sendMessage(msg);
		}
	};

	/**
	 * Created on the main thread during construction, so it may dismiss the dialog and show the
	 * toast.
	 */
	Handler handlePay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadDialog.dismiss();
			MallPayResult.show(MallPayChooseBoundCard.this, (String) msg.obj);
		}
	};
}
