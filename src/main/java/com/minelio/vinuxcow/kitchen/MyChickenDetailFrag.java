/*
 * Shows one kitchen's detail, found by the loginId passed under argument key "1" and by mediaId.
 * initView requests it with getCookByMediaIdAndLoginId. The getCookInfo handler then fills the
 * text views and the round chef picture, and starts a background thread that downloads four photos
 * as bitmaps. That thread messages handlePic, which builds one dot and one page per decoded
 * bitmap, starts the slideshow and closes the wait dialog. The back button reports to the host
 * activity through IBtnCallListener.
 */
package com.minelio.vinuxcow.kitchen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.kitchen.adaputil.CircleImageView;
import com.minelio.vinuxcow.kitchen.adaputil.IBtnCallListener;
import com.minelio.vinuxcow.kitchen.adaputil.MyChef;
import com.minelio.vinuxcow.mall.view.AbOnChangeListener;
import com.minelio.vinuxcow.mall.view.AbSlidingPlayView;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;
import com.minelio.vinuxcow.util.WebPicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChickenDetailFrag extends Fragment implements View.OnClickListener{

	private View view;
	/**
	 * Four photo URLs in the order cooker, kitchen, health, table, filled by getCookInfo before
	 * the download thread starts.
	 */
	private List<String> imgPath;
	private AbSlidingPlayView viewPager;
	private int[] resId = {R.drawable.chicken_chefdetail_default_lunbo,R.drawable.chicken_chefdetail_default_lunbo,R.drawable.chicken_chefdetail_default_lunbo};
	/**
	 * One inflated page per bitmap, rebuilt on each initViewPager call.
	 */
	private ArrayList<View> allListView;
	/**
	 * One dot per bitmap in bmtmap, so a pager position is also a dot index.
	 */
	private List<ImageView> imageRedDot;
	private IBtnCallListener callInface;
	private LoadingDialog loadDialog;
	private String mediaId;
	private int chefId;
	private MyChef chef;
	/**
	 * Written by the download thread and read on the main thread by handlePic only after that
	 * thread's message; it holds only photos whose download returned data, so it has 0 to 4
	 * entries.
	 */
	private List<Bitmap> bmtmap;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chickendetail, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// The chef id arrives under the key "1"; without it chefId stays 0 and is still sent as
		// loginId.
		if (getArguments() != null && getArguments().containsKey("1")) {
			chefId = getArguments().getInt("1");
		} 
		if (getArguments() != null && getArguments().containsKey("mediaId")) {
			mediaId = getArguments().getString("mediaId");
		} 
		LinearLayout back = (LinearLayout)view.findViewById(R.id.mall_canteen_back);
		back.setOnClickListener(this);
		viewPager = (AbSlidingPlayView)view.findViewById(R.id.viewPagerImage);
		//设置播放方式
        viewPager.setPlayType(1);  
        //设置播放间隔时间   
        viewPager.setSleepTime(3000);
        HashMap<String, String> map = new HashMap<String,String>();
        map.put("mediaId", mediaId);
        map.put("loginId", chefId+"");
        showWaitDialog();
        AsyncTastHttp task = new AsyncTastHttp(getCookInfo,getString(R.string.getCookByMediaIdAndLoginId));
        task.execute(map);
	}
	
	/**
	 * chef is replaced on every response. On a non-200 status, a JSON error or no answer there is
	 * no chef to show: the dialog is closed and the screen stays as it is.
	 */
	Handler getCookInfo = new Handler(){
		public void handleMessage(Message msg) {
			String resbody = (String)msg.obj;
			Log.v("minelio","厨师详情 "+resbody);

			chef = new MyChef();
			
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				if (200 == status) {// 成功
					JSONObject obj = json.getJSONObject("result");
					
					chef.setKitchenName(obj.getString("kitchenName"));
					chef.setAddress(obj.getString("address"));
					chef.setOperateStatus(obj.getInt("operateStatus"));
					chef.setAdeptStyle(obj.getString("adeptStyle"));
					chef.setCookerPhoto(obj.getString("cookPhoto"));
					chef.setKitchenPhoto(obj.getString("kitchenPhoto"));
					chef.setHealthPhoto(obj.getString("healthPhoto"));
					chef.setTablePhoto(obj.getString("tablePhoto"));
					chef.setWorkTime(obj.optString("workTime"));
					chef.setDeliveryTime(obj.optString("deliveryTime"));
					chef.setServiceType(obj.getString("serviceType"));

				} else {
					ToastUtil.showToast(getActivity(), "对不起,"+message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The check relies on serviceType being the last field set in the parse: a missing or
			// wrongly typed field earlier throws before it is set, so a partial reply stops here
			// too.
			if (chef.getServiceType() == null) {
				loadDialog.dismiss();
				return;
			}
			TextView kitchenName = (TextView)view.findViewById(R.id.chef_intro);
			TextView goodAt = (TextView)view.findViewById(R.id.chef_goodAt);
			TextView address = (TextView)view.findViewById(R.id.chef_address);
			TextView workTime = (TextView)view.findViewById(R.id.chef_workTime);
			TextView deleverTime = (TextView)view.findViewById(R.id.chef_deleverTime);
			TextView sendType = (TextView)view.findViewById(R.id.chef_sendType);
			CircleImageView thumb = (CircleImageView)view.findViewById(R.id.chef_pic);
			ImageView statue = (ImageView)view.findViewById(R.id.chef_status);
			
			
			// serviceType is a comma-separated list of codes 0 to 4, each mapped to a label
			// followed by two spaces, and unknown codes are skipped; for example "0,2" gives the
			// labels for 0 and 2 in that order, and "9" gives an empty text.
			String[] services = chef.getServiceType().split(",");
			String servceType= "";
			for (int i = 0; i < services.length; i++) {
				if ("0".equals(services[i])) {
					servceType += "送餐上门"+"  ";
				} else if ("1".equals(services[i])) {
					servceType += "上门取餐"+"  ";
				} else if ("2".equals(services[i])) {
					servceType += "樱桃屋就餐"+"  ";
				} else if ("3".equals(services[i])) {
					servceType += "送厨上门"+"  ";
				} else if ("4".equals(services[i])) {
					servceType += "上门就餐"+"  ";
				}
			}
			
			kitchenName.setText(chef.getKitchenName());
			goodAt.setText("擅长："+chef.getAdeptStyle());
			address.setText(chef.getAddress());
			// optString turns a JSON null into the text "null", which is cleared here so the view
			// shows nothing.
			if ("null".equals(chef.getWorkTime())) {
				chef.setWorkTime("");
			}
			workTime.setText(chef.getWorkTime());
			if ("null".equals(chef.getDeliveryTime())) {
				chef.setDeliveryTime("");
			}
			deleverTime.setText(chef.getDeliveryTime());
			sendType.setText(servceType);
			// Only status 1 changes the status image; other values keep the layout's default.
			if (1 == chef.getOperateStatus()) {
				statue.setBackgroundResource(R.drawable.chicken_foodlist_close);
			}
			String picPath = chef.getCookerPhoto();
			// The border and the ImageLoader request affect only the round chef picture; the
			// slideshow uses its own downloads below.
			thumb.setBorderColor(Color.parseColor("#aaaaaa"));
			thumb.setBorderWidth(3);
			ImageLoader.getInstance().displayImage(picPath, thumb);
			imgPath = new ArrayList<String>();
			imgPath.add(chef.getCookerPhoto());
			imgPath.add(chef.getKitchenPhoto());
			imgPath.add(chef.getHealthPhoto());
			imgPath.add(chef.getTablePhoto());
			
			//从网络获取图片，启动线程处理
            new Thread(getPic).start();
		}
	};
	
    Runnable getPic = new Runnable() {
        public void run() {
            bmtmap = new ArrayList<Bitmap>();
            for (int i = 0; i < imgPath.size(); i++) {
                String img = imgPath.get(i);
                
                Log.v("test", img);
                byte[] data = WebPicUtil.getImage(img);
                // A download that returns no data is skipped, so later photos move up and the dots
                // count only the photos that arrived.
                if (data != null) {
                    bmtmap.add(BitmapFactory.decodeByteArray(data, 0, data.length));
                }
            }
            Log.v("test", "轮播图数量：" + bmtmap.size());
            // handlePic was created on the main thread, so this message moves the view work back
            // there.
            handlePic.sendEmptyMessage(0);
        }
    };
    
    /**
     * Dots are built before the pager because the pager's change listener indexes imageRedDot.
     */
    Handler handlePic = new Handler(){
    	public void handleMessage(Message msg) {
    		initReddot();
    		initViewPager();
    		loadDialog.dismiss();
    	}
    	private void initReddot() {
    		LinearLayout redDot = (LinearLayout)view.findViewById(R.id.mall_detail_dots);
    		imageRedDot = new ArrayList<ImageView>();
            // With no bitmaps no dot is added and none is highlighted.
            for (int i = 0; i < bmtmap.size(); i++) {  
                ImageView imageView = new ImageView(getActivity());  
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                		LinearLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(params);  
                imageRedDot.add(imageView); 
                imageView.setImageResource(R.drawable.kitchen_detail_dot0);
                redDot.addView(imageView);
            } 
            if (imageRedDot.size() > 0) {  
                //设置当前页面的圆点颜色  
                imageRedDot.get(0).setImageResource(R.drawable.kitchen_detail_dot1);  
            }
    	}
    };
	
	private void initViewPager() {
		// Drops the pages of an earlier load before building new ones.
		if (allListView != null) {
			allListView.clear();
			allListView = null;
		}
		allListView = new ArrayList<View>();
		for(int i = 0; i<bmtmap.size();i++){
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.pic_item, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.pic_item);
			imageView.setImageBitmap(bmtmap.get(i));
			allListView.add(view);
		}
		viewPager.setOnPageChangeListener(new AbOnChangeListener() {  
            @Override  
            public void onChange(int position) {  
                // Resets every dot to the plain image and then marks the one at the new position;
                // the index matches because pages and dots are both built from bmtmap.
                for (int i=0; i<imageRedDot.size();i++) {  
                    imageRedDot.get(i).setImageResource(R.drawable.kitchen_detail_dot0);  
                }  
                  
                imageRedDot.get(position).setImageResource(R.drawable.kitchen_detail_dot1);  
            }  
        }); 
		viewPager.setVisibility(View.VISIBLE);  
        viewPager.addViews(allListView);  
		viewPager.startPlay(); 
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement IBtnCallListener.
		callInface = (IBtnCallListener) activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_canteen_back:
			// Sends code 4, as the list's item click does, but with 0 as the id, 1 as the third
			// argument and no map.
			callInface.transferMsg(4, 0, 1, null);
			break;

		default:
			break;
		}
	}

	/**
     * 显示加载窗口
     **/
    private void showWaitDialog() {
        // Each call replaces the held dialog; getCookInfo's early return or handlePic dismisses
        // it.
        loadDialog = new LoadingDialog(getActivity());
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.show();
    }
}
