/*
 * Hosts the chef's order screen: three tab buttons each swap a fresh child fragment for ongoing,
 * past or all orders into the show_cart_view container, with a line image under the selected tab,
 * and an exit button asks for confirmation before finishing the activity. The loginId read from
 * the arguments in onCreateView is handed on to every child fragment and to a user-info request.
 * That request runs through AsyncTastHttp, and its answer reaches the getUserInfo handler, which
 * parses the JSON and fills the name, fund scale and round head photo in the header. The tab
 * fields orderIng, orderPast and orderAll are shared with showFragment, which hides whichever of
 * them exist before showing the chosen one.
 */
package com.minelio.vinuxcow.kitchen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.kitchen.adaputil.CircleImageView;
import com.minelio.vinuxcow.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ${Chef端主界面的订单界面}
 */
public class Order extends Fragment implements View.OnClickListener{
	/**
	 * Root view kept in a field so the user-info handler can still find the header views after
	 * onCreateView has returned.
	 */
	private View view;
	private Button btn_orderIng,btn_orderPast,btn_orderAll;
	private ImageView lint_orderIng,line_orderPast,line_orderAll;
	/**
	 * Newest fragment created for each tab; a tab's field stays null until that tab is first
	 * opened, and showFragment relies on that to skip it.
	 */
	private OrderIngFrag orderIng;
	private OrderPastFrag orderPast;
	private OrderAllFrag  orderAll;
	private String loginId;                               //用户唯一标识


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated with no parent, so no layout params from the container are applied to the root.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order, null);

		// Without a loginId argument the field stays null, and null is what the child fragments
		// and the user-info request then receive.
		if (null != getArguments() && getArguments().containsKey("loginId")) {
			loginId = getArguments().getString("loginId");
		}
		initView(view);

		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
	}




	private void initView(View view) {
		btn_orderIng = (Button) view.findViewById(R.id.chicken_order_ing);
		btn_orderIng.setOnClickListener(this);
		btn_orderPast = (Button) view.findViewById(R.id.chicken_order_past);
		btn_orderPast.setOnClickListener(this);
		btn_orderAll = (Button) view.findViewById(R.id.chicken_order_all);
		btn_orderAll.setOnClickListener(this);

		lint_orderIng=(ImageView) view.findViewById(R.id.chicken_order_ing_line);
		line_orderPast=(ImageView) view.findViewById(R.id.chicken_order_past_line);
		line_orderAll=(ImageView) view.findViewById(R.id.chicken_order_all_line);

		Button exit=(Button) view.findViewById(R.id.chicken_exit);//退出
		exit.setOnClickListener(this);

		// The ongoing tab is the starting tab: it is added rather than replaced because the
		// container is still empty, then shown.
		orderIng = new OrderIngFrag();
		Bundle bundles = new Bundle();
		bundles.putString("loginId",loginId);
		orderIng.setArguments(bundles);
		addFragment(orderIng);
		showFragment(orderIng);

		//订单列表显示厨师信息
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("loginId",loginId);
		// The request runs asynchronously and its answer arrives later in getUserInfo, so the
		// header stays empty until then.
		AsyncTastHttp task=new AsyncTastHttp(getUserInfo,getString(R.string.getUserInfo));
		task.execute(map);

	}


	@Override
	public void onClick(View v) {

		// One bundle per click, given to whichever fragment this click creates.
		Bundle bundles = new Bundle();
		bundles.putString("loginId",loginId);
		// Each tab case takes the same steps: color its own button orange and the others black,
		// show only its own underline, then build a new fragment with the loginId and replace the
		// container's contents with it. Opening a tab again builds a new fragment, and the field
		// keeps only the newest.
		switch (v.getId()) {
		case R.id.chicken_order_ing:
			btn_orderIng.setTextColor(getResources().getColor(R.drawable.chef_orange));
			btn_orderPast.setTextColor(getResources().getColor(R.drawable.chef_balck));
			btn_orderAll.setTextColor(getResources().getColor(R.drawable.chef_balck));

			lint_orderIng.setVisibility(View.VISIBLE);
			line_orderPast.setVisibility(View.INVISIBLE);
			line_orderAll.setVisibility(View.INVISIBLE);

			orderIng = new OrderIngFrag();
			orderIng.setArguments(bundles);
			replaceFragment(orderIng);
			showFragment(orderIng);
			break;
		case R.id.chicken_order_past:
			btn_orderIng.setTextColor(getResources().getColor(R.drawable.chef_balck));
			btn_orderPast.setTextColor(getResources().getColor(R.drawable.chef_orange));
			btn_orderAll.setTextColor(getResources().getColor(R.drawable.chef_balck));

			lint_orderIng.setVisibility(View.INVISIBLE);
			line_orderPast.setVisibility(View.VISIBLE);
			line_orderAll.setVisibility(View.INVISIBLE);

			orderPast= new OrderPastFrag();
			orderPast.setArguments(bundles);
			replaceFragment(orderPast);
			showFragment(orderPast);
			break;
		case R.id.chicken_order_all:
			btn_orderIng.setTextColor(getResources().getColor(R.drawable.chef_balck));
			btn_orderPast.setTextColor(getResources().getColor(R.drawable.chef_balck));
			btn_orderAll.setTextColor(getResources().getColor(R.drawable.chef_orange));

			lint_orderIng.setVisibility(View.INVISIBLE);
			line_orderPast.setVisibility(View.INVISIBLE);
			line_orderAll.setVisibility(View.VISIBLE);

			orderAll = new OrderAllFrag();
			orderAll.setArguments(bundles);
			replaceFragment(orderAll);
			showFragment(orderAll);
			break;
			// Exit asks for confirmation; only the positive button finishes the host activity, the
			// negative one just closes the dialog.
			case R.id.chicken_exit:
			AlertDialog.Builder alert=new AlertDialog.Builder(getActivity());
			alert.setTitle("退出");
			alert.setMessage("确定要退出吗？");
			alert.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			alert.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					getActivity().finish();
				}
			}).show();
			break;

		default:
			break;
		}
	}
	//--------------------------------Fragment基本操作----------------------------
	// 添加Fragment
	public void addFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(R.id.show_cart_view, fragment);
		// commitAllowingStateLoss lets the transaction run even after the activity's state was
		// saved, at the price that the change can be lost when that state is restored.
		ft.commitAllowingStateLoss();
	}

	// 替换Fragment
	public void replaceFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.show_cart_view, fragment);
		ft.commitAllowingStateLoss();
	}

	// 移除Fragment
	public void removeFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(fragment);
		ft.commitAllowingStateLoss();
	}

	// 隐藏其他Fragment，显示指定Fragment
	public void showFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Custom enter and exit animations for the fragments this transaction shows and hides.
		ft.setCustomAnimations(R.anim.cu_push_right_in, R.anim.cu_push_left_out);

		// Every tab fragment created so far is hidden, the one passed in included, and the final
		// show then leaves only that one visible.
		if (orderIng != null) {
			ft.hide(orderIng);
		}
		if (orderPast != null) {
			ft.hide(orderPast);
		}
		if (orderAll != null) {
			ft.hide(orderAll);
		}

		ft.show(fragment);
		ft.commitAllowingStateLoss();
	}
	//获取用户信息
	Handler getUserInfo = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The response body is read as a String from msg.obj; a null body skips everything, so
			// a failed request leaves the header unchanged with no message.
			String resbody = (String)msg.obj;
			if(resbody != null){
				Log.v("minelio","用户信息 "+resbody);
				try {
					JSONObject json = new JSONObject(resbody);
					int status = json.getInt("status");
					String message = json.optString("message");
					// Only status 200 fills the header; any other status shows the server's
					// message in a toast, and a missing field or malformed body throws
					// JSONException, which is only logged.
					if(200 == status){
						JSONObject obj = json.getJSONObject("result");
						String names  = obj.getString("nickname");
						String fundScale = obj.getString("fundScale");
						String imgPath  = obj.getString("headPhoto");

						TextView name  = (TextView)view.findViewById(R.id.chicken_order_userName);
						TextView fundRate  = (TextView)view.findViewById(R.id.chicken_order_fundRate);
						name.setText(names);
						fundRate.setText(fundScale);

						CircleImageView civ  = (CircleImageView)view.findViewById(R.id.chicken_order_chefPic);
						// Grey border of width 3 around the head photo, which ImageLoader then
						// loads from imgPath into the view asynchronously.
						civ.setBorderColor(Color.parseColor("#aaaaaa"));
						civ.setBorderWidth(3);
						ImageLoader.getInstance().displayImage(imgPath, civ);

					}else{
						ToastUtil.showToast(getActivity(), "对不起,"+message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
}
