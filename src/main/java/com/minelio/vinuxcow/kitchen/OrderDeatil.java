/*
 * Shows one order's details on a portrait, title-less screen: the MyOrder passed as the courseInfo
 * extra supplies the ordersNo sent to the getOrderDetail service. The getOrderDetail handler turns
 * the answer's items into Course rows and fills the kitchen name, total, address and delivery
 * fields; initadapter then binds the rows to the ListView. The back layout finishes the activity.
 */
package com.minelio.vinuxcow.kitchen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.kitchen.adaputil.Course;
import com.minelio.vinuxcow.kitchen.adaputil.MyOrder;
import com.minelio.vinuxcow.kitchen.adaputil.MyOrderDetailAdapter;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.MeasureHeight;
import com.minelio.vinuxcow.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDeatil extends Activity implements View.OnClickListener {
	private ListView listview;
	private MyOrder order;
	private List<Course> list;
	private LoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
   		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 固定为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The content view is set only after the window feature request above, since window
		// features have to be requested before content is added.
		setContentView(R.layout.chicken_order_detail);
		initView();
	}

	private void initView() {
		listview=(ListView) findViewById(R.id.chicken_detail_lv);
		LinearLayout back=(LinearLayout) findViewById(R.id.chicken_orderdetail_back);
		back.setOnClickListener(this);
		list = new ArrayList<Course>();
		
		// The courseInfo extra has to be present: without it order is null and getOrdersNo throws
		// before any request is sent.
		order=(MyOrder) getIntent().getSerializableExtra("courseInfo");
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("ordersNo", order.getOrdersNo());
		// The dialog stays up until the getOrderDetail handler receives the answer.
		showWaitDialog();
		AsyncTastHttp task=new AsyncTastHttp(getOrderDetail,getString(R.string.getOrderDetail));
		task.execute(map);
	}

	Handler getOrderDetail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resbody=(String) msg.obj;
			Log.v("minelio","详情信息 "+resbody);
			// The dialog is closed before any check so it goes away on failure too; a null body
			// means no answer and shows the network toast.
			loadDialog.dismiss();
			if(resbody==null){
				ToastUtil.showToast(OrderDeatil.this, "请您检查您的网络设置");
				return;
			}
			try {
				JSONObject json=new JSONObject(resbody);
				int status=json.getInt("status");
				String message=json.optString("message");
				if(200==status){
					JSONObject jos=json.getJSONObject("result");
					JSONObject job=jos.getJSONObject("order");
					String saleName = job.getString("saleName");
					String totalPrice = job.getString("total");


					JSONArray arays = job.getJSONArray("ordersItemList");

					// Each ordersItemList entry becomes a Course with its title, price and number,
					// added to the field list that initadapter binds afterwards.
					for(int i=0;i<arays.length();i++){
						JSONObject jobs = arays.getJSONObject(i);
						Course course = new Course();
						course.setName(jobs.getString("title"));
						course.setPrice(jobs.getDouble("price"));
						course.setSelectNum(jobs.getInt("number"));
						list.add(course);
					}
					JSONObject jobAddress=job.getJSONObject("ordersAddress");
					String addr = jobAddress.getString("detailsAddress");//地址信息

					JSONObject jobOther=jobAddress.getJSONObject("other");
					// The first two keys are required, and getString throws if either is missing
					// so no field is filled; the message to the chef is optional, and optString
					// gives an empty string when it is absent.
					String sendType = jobOther.getString("送取餐要求");//送取餐要求
					String sendTime = jobOther.getString("送取餐时间");//送取餐时间
					String sendMsg = jobOther.optString("给厨师留言");//给厨师留言

					TextView kitName  = (TextView)findViewById(R.id.chicken_order_detail_kitchenName);
					TextView totaPrice  = (TextView)findViewById(R.id.total_price);
					TextView addrs  = (TextView)findViewById(R.id.kitchen_address);
					TextView sendTypes  = (TextView)findViewById(R.id.kitchen_sendtype);
					TextView sendTimes  = (TextView)findViewById(R.id.kitchen_sendTime);
					TextView sendMsgs  = (TextView)findViewById(R.id.kitchen_sendMsg);
					kitName.setText(saleName);
					// The total arrives as a string and is shown with exactly two decimals, for
					// example 12.5 shows as 12.50 and 0.456 as 0.46.
					Double doub = Double.parseDouble(totalPrice);
					DecimalFormat df = new DecimalFormat("###########0.00");
     				totaPrice.setText(df.format(doub));
   					addrs.setText(addr);
					sendTypes.setText(sendType);
					sendTimes.setText(sendTime);
					sendMsgs.setText(sendMsg);
					initadapter();
				}else{
					ToastUtil.showToast(OrderDeatil.this, "对不起,"+message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void initadapter() {
		MyOrderDetailAdapter adapter=new MyOrderDetailAdapter(list,this);
		listview.setAdapter(adapter);
		MeasureHeight.setListViewHeightBasedOnChildren(listview);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chicken_orderdetail_back:
			finish();
			break;

		default:
			break;
		}
	}

	// 加载dialog
	private void showWaitDialog() {
		// A new dialog on each call that cannot be closed by touching outside it; loadDialog keeps
		// it so the handler can dismiss it.
		loadDialog = new LoadingDialog(this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}

}
