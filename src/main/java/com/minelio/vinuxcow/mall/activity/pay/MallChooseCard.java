/*
 * Lets the user pick a bank for a new card payment, with a savings tab (card type "1") and a
 * credit tab ("2"). Each fetch calls MallUtil.getbanklist on a worker thread and posts the raw
 * reply to handleCard. handleCard runs on the main thread, rebuilds listBank from the "gateways"
 * array and installs a new BankListAdapter. Tapping a row opens MallPaySaveCardFirst or
 * MallPayCreditCardFirst according to isSaveCard. Either screen gets the bank name, the gateway
 * id, and the dealId and cherryId that came in the launching Intent.
 */
package com.minelio.vinuxcow.mall.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.mall.entity.ProvAndCity;
import com.minelio.vinuxcow.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallChooseCard extends Activity implements View.OnClickListener {
	
	/**
	 * Underlines for the two tabs; onClick shows the one for the selected tab and hides the other.
	 */
	private ImageView saveline;
	private ImageView creditline;
	private ListView listview;
	private BankListAdapter adapter;
	
	/**
	 * Rows shown by the list. Each handled reply replaces this list rather than clearing it, and
	 * the item click listener reads it to build the next screen's extras.
	 */
	private List<ProvAndCity> listBank;
	/**
	 * Changes together with cardType in onClick: true goes with "1", false with "2".
	 */
	private boolean isSaveCard = true;
	/**
	 * Sent as the request type and compared with each reply's what in handleCard; it starts at "1"
	 * to match the savings tab selected on open.
	 */
	private String cardType = "1";
	private String dealId;
	private String cherryId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, so the title is removed first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );//固定竖屏
		setContentView(R.layout.mall_choose_card);
		initView();
		initData();
		ActivityUtil.getInstance().addActivity(this);
		// The first fetch starts only after initData has read dealId and cherryId, which the
		// request sends; it uses the default type "1".
		new Thread(getbanklist).start();
	}
	
	/**
	 * dealId and cherryId are null if the launching Intent lacks them; they pass unchanged to the
	 * request and to the next screen.
	 */
	private void initData(){
		listBank = new ArrayList<ProvAndCity>();
		dealId = getIntent().getStringExtra("dealId");
		cherryId = getIntent().getStringExtra("cherryId");
	}
	
	/**
	 * Called after every reply, so each fetch builds a new adapter over the current listBank and
	 * sets the click listener again.
	 */
	private void initAdapter(){
		adapter = new BankListAdapter(this, listBank);
		listview.setAdapter(adapter);
		initPullView();
	}
	
	private void initPullView(){
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// isSaveCard is read at tap time to pick the screen; both branches pass the same
				// four extras.
				if(isSaveCard){
					Intent intent = new Intent(MallChooseCard.this,MallPaySaveCardFirst.class);
					intent.putExtra("bankName", listBank.get(position).getName());
					intent.putExtra("gatewayId", listBank.get(position).getId());
					intent.putExtra("dealId", dealId);
					intent.putExtra("cherryId", cherryId);
					startActivity(intent);
				}else{
					Intent intent = new Intent(MallChooseCard.this,MallPayCreditCardFirst.class);
					intent.putExtra("bankName", listBank.get(position).getName());
					intent.putExtra("gatewayId", listBank.get(position).getId());
					intent.putExtra("dealId", dealId);
					intent.putExtra("cherryId", cherryId);
					startActivity(intent);
				}
			}
		});
	}
	
	private void initView(){
		ImageButton back = (ImageButton)findViewById(R.id.mall_choosecard_back);
		back.setOnClickListener(this);
		ImageButton test = (ImageButton)findViewById(R.id.test);
		test.setOnClickListener(this);
		
		LinearLayout saveCard = (LinearLayout)findViewById(R.id.ll_mall_choosecard_saving);
		saveCard.setOnClickListener(this);
		LinearLayout credit = (LinearLayout)findViewById(R.id.ll_mall_choosecard_credit);
		credit.setOnClickListener(this);
		
		saveline = (ImageView)findViewById(R.id.mall_choosecard_saveline);
		creditline = (ImageView)findViewById(R.id.mall_choosecard_creditline);
		
		listview = (ListView)findViewById(R.id.mall_choosecard_listview);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mall_choosecard_back:
			finish();
			break;
		// A tab click refetches even if that tab is already selected. The underline and type
		// switch at once; the list changes only when the reply arrives.
		case R.id.ll_mall_choosecard_saving:
			saveline.setVisibility(View.VISIBLE);
			creditline.setVisibility(View.INVISIBLE);
			isSaveCard = true;
			cardType = "1";
			new Thread(getbanklist).start();
			break;
		case R.id.ll_mall_choosecard_credit:
			saveline.setVisibility(View.INVISIBLE);
			creditline.setVisibility(View.VISIBLE);
			isSaveCard = false;
			cardType = "2";
			new Thread(getbanklist).start();
			break;
		}
	}
	/**
	 * Keeps the list object handed to its constructor without copying it, so its rows follow that
	 * object.
	 */
	class BankListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<ProvAndCity> list;// 表示列表项的列表
		
		public BankListAdapter(Context context,List<ProvAndCity> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}
		
		@Override
		public int getCount() {
			// A null list shows as empty rather than failing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is and only a missing one is inflated; attachToRoot
			// is false so the ListView adds the row itself.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.mall_pay_banklist_item,
						parent, false);
			}

			TextView name = (TextView) convertView
					.findViewById(R.id.mall_pay_bank_name);
			ImageView thumb = (ImageView) convertView
					.findViewById(R.id.mall_pay_bank_thumb);
			
			//根据网关ID设置银行图标
			String id = list.get(position).getId();
			// Gateway ids are matched as strings, and several ids share one icon, e.g. "63" and
			// "69" both show mall_bank_gongshang.
			if("63".equals(id) || "69".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_gongshang);
			}else if("61".equals(id) || "71".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_jianshe);
			}else if("62".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_nongye);
			}else if("64".equals(id) || "70".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_zhongguo);
			}else if("65".equals(id) || "78".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_pufa);
			}else if("66".equals(id) || "74".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_guangda);
			}else if("67".equals(id) || "79".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_pingan);
			}else if("68".equals(id) || "77".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_xingye);
			}else if("72".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_youzheng);
			}else if("73".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_zhongxin);
			}else if("75".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_huaxia);
			}else if("76".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_zhaoshang);
			}else if("80".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_guangfa);
			}else if("81".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_beijing);
			}else if("82".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_shanghai);
			}else if("83".equals(id)){
				thumb.setBackgroundResource(R.drawable.mall_bank_minsheng);
			}else{
				// An unknown id clears the background, so a recycled row does not keep the
				// previous bank's icon.
				thumb.setBackgroundResource(0);
			}
			name.setText(list.get(position).getName());
			
			return convertView;
		}
		
	}
	
	Runnable getbanklist = new Runnable(){
		@Override
		public void run() {
			// cardType is copied once, so the request and the reply's what use the same value even
			// if the tab changes while the request runs.
			String type = cardType;
			String resbody = MallUtil.getbanklist(getString(R.string.getbanklist),type,dealId,cherryId);
			Message msg = new Message();
			msg.obj = resbody;
			// The card type asked for, so that a late answer for the other tab can be told apart.
			msg.what = Integer.parseInt(type);
			// The message is queued, not handled here, so handleCard takes replies one at a time
			// on the main thread.
			handleCard.sendMessage(msg);
		}
		
	};
	
	/**
	 * Created with the no-argument constructor while the activity is constructed on the main
	 * thread, so it is bound to the main Looper and may touch views.
	 */
	Handler handleCard = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String)msg.obj;
			// An answer for the tab no longer selected is dropped; the fetch of the selected tab
			// answers too.
			if(!cardType.equals(msg.what + "")){
				return;
			}
			// A fresh list replaces the old one, also when the request fails. If parsing fails
			// midway, it keeps the entries read so far.
			listBank = new ArrayList<ProvAndCity>();
			if(resbody != null){
				try {
					JSONObject obj = new JSONObject(resbody);
					// Only "gateways" fills the list; "cardlist" is read just to log its length.
					JSONArray array = obj.optJSONArray("gateways");
					JSONArray arrays = obj.optJSONArray("cardlist");
					if(array != null){
						int len = array.length();
						Log.v("test", "gateways:" + len);
						for (int i=0; i<len; i++) {  
							JSONObject job = array.getJSONObject(i);
							ProvAndCity bank = new ProvAndCity();
							bank.setName(job.getString("name"));
							// A numeric id such as 63 becomes "63", the form getView compares
							// against.
							bank.setId(job.getInt("id")+"");
							listBank.add(bank);  
						}
					}
					
					if(arrays != null){
						int lens = arrays.length();
						Log.v("test", "listCard:" + lens);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				for(int j=0;j<listBank.size();j++){
					Log.v("test","新银行："+listBank.get(j).getName()+" ID"+listBank.get(j).getId());
				}
			}
			
			// Runs even for a null response. In that case listBank is empty and so is the list.
			initAdapter();
		}
		
	};
}
