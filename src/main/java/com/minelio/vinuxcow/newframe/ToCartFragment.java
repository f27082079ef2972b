/*
 * Shows the user's shopping cart as one flat list in which each seller group starts with a header
 * row followed by that seller's item rows, and lets the user tick rows, delete items and check
 * out. A background thread fetches the cart, and a main-thread handler parses the JSON into list,
 * records header positions in title, then builds the adapter, the row click handling and the
 * per-group check maps. Tick state lives in isCheckMap keyed by list position, and mapList holds
 * the same positions split into one map per group so a header's box can follow its items. Checkout
 * joins the cart ids of ticked item rows and opens the commit screen; deleting calls the server,
 * then renumbers list, title and both maps and rebuilds the adapter.
 */
package com.minelio.vinuxcow.newframe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.activity.MallDetailActivity;
import com.minelio.vinuxcow.mall.activity.MallMainActivity;
import com.minelio.vinuxcow.mall.activity.MallTrolleyCommit;
import com.minelio.vinuxcow.mall.entity.Commodity;
import com.minelio.vinuxcow.mall.entity.ImageDownloader;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.mall.entity.OnImageDownload;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//购物车
public class ToCartFragment extends Fragment implements OnClickListener,OnCheckedChangeListener{
	
	private ListView pullView;
	/**
	 * Flat rows: for each seller, a header Commodity carrying only the seller name, then one
	 * Commodity per cart item.
	 */
	private List<Commodity> list;//所有的商品item
	/**
	 * Ascending list positions of the header rows; group i spans from title[i] up to title[i+1],
	 * or up to the list end for the last group.
	 */
	private List<Integer> title;//用于判定分组 
	private List<CheckBox> checkList;
	private MallTrolleyAdapter adapter;
	private boolean addmore;
	private LoadingDialog loadDialog;
	private ImageButton commit,home;
	private Button goShoping;
	
	private CheckBox check_all;
	private RelativeLayout layout_buttom;
	private LinearLayout layout_empty;
	/**
	 * Maps every list position, headers included, to its ticked state; keys are kept contiguous
	 * from 0 so getItemPrice can walk them by index.
	 */
	private Map<Integer,Boolean> isCheckMap;//记录选中或未选中中项
	/**
	 * One map per group, in title order, keyed by the same global positions as isCheckMap; each
	 * group's smallest key is its header.
	 */
	private List<Map<Integer,Boolean>> mapList;//把前面一个map拆分的列表
	
	private TextView txtSum;
	
	/**
	 * cartIds is the comma-joined selection built by getSelectItem.
	 */
	private String cartIds,userName,mediaId;
	private long userId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.mall_trolley2, null);
		
		pullView=(ListView) view.findViewById(R.id.lv_cartlist);
		
		list=new ArrayList<Commodity>();
		title=new ArrayList<Integer>();	
		checkList=new ArrayList<CheckBox>();
		isCheckMap=new HashMap<Integer, Boolean>();
		
		check_all=(CheckBox) view.findViewById(R.id.mall_trolley_select_all);
		check_all.setOnClickListener(this);
		layout_buttom=(RelativeLayout) view.findViewById(R.id.mall_cart_buttom);
		layout_empty=(LinearLayout) view.findViewById(R.id.ll_mall_trolley_empty);
		goShoping=(Button) view.findViewById(R.id.mall_trolley_goshop);
		goShoping.setOnClickListener(this);
		commit=(ImageButton) view.findViewById(R.id.mall_trolley_commit);
		commit.setOnClickListener(this);
		home=(ImageButton) view.findViewById(R.id.mall_trolley_home);
		home.setOnClickListener(this);
		
		txtSum=(TextView) view.findViewById(R.id.mall_detail_number);
		
		ImageButton user=(ImageButton) view.findViewById(R.id.mall_trolley_user);
		user.setOnClickListener(this);
		ImageButton back=(ImageButton) view.findViewById(R.id.mall_trolley_back);
		back.setVisibility(View.GONE);
		
		//获取用户信息
		SharedPreferences userInfo = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The stored id is a string; it is parsed as an int and widened into the long field.
		userId = Integer.parseInt(userInfo.getString("userId", ""));
		userName = userInfo.getString("userName", "");
		mediaId = userInfo.getString("mediaId", "");
		
		// The thread's reply reaches handleCartInfo through the main looper, so it cannot be
		// handled before onCreateView returns; loadDialog is therefore already set when the
		// handler dismisses it.
		new Thread(getCartInfo).start();
		showWaitDialog();
		
		return view;
	}
	
	private void initPullList() {
		
		// Header rows do nothing; an item row opens the product detail screen.
		pullView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean isDetail=true;//用于判断是否跳转到详情页
				// Breaks on the first header match, so isDetail stays false for header rows.
				for(int i=0;i<title.size();i++){
					if(position==title.get(i).intValue()){
						
						isDetail=false;
						break;
					}
					else{
						isDetail=true;
						
					}
				}
				if(isDetail){
					ToastUtil.showToast(getActivity(), list.get(position).getName());
					// goodInfo holds the goodsUrl from the cart reply; the second and third
					// '&'-separated parts each lose their first ten characters to give the product
					// id and pk, and fewer than three parts means no navigation.
					String [] infos=list.get(position).getGoodInfo().split("&");
					if(infos.length>=3){
						Log.v("test", "itenLenth  "+infos.length);
						String productId=infos[1].substring(10, infos[1].length());
						String productPk=infos[2].substring(10, infos[2].length());
						Log.v("test", "toDeatil "+productId+" "+productPk);
						Intent intent=new Intent(getActivity(),MallDetailActivity.class);
						intent.putExtra("mediaId",mediaId);
						intent.putExtra("productId",productId);
						intent.putExtra("productPk", productPk);
						intent.putExtra("userId", userId);
						intent.putExtra("userName", userName);
						startActivity(intent);
					}
					
				}
				
				
			}
		});
		
	}
	
	/**
	 * Required by the interface and left empty; header and item boxes carry their own listeners.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.mall_trolley_back:
			getActivity().finish();
			break;
		case R.id.mall_trolley_select_all:
			// The box has already toggled when the click arrives, so its state is the new choice
			// applied to every group.
			Boolean isChecked=check_all.isChecked();
			if(isChecked){
				ToastUtil.showToast(getActivity(), "全选");
				//传递布尔值 再刷新adapter视图
				adapter.setAllagain(true);
				adapter.notifyDataSetChanged();
			}else{
				ToastUtil.showToast(getActivity(), "全不选");
				adapter.setAllagain(false);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.mall_trolley_commit:
			getSelectItem();
			break;
		case R.id.mall_trolley_goshop:
			Intent intent=new Intent(getActivity(),MallMainActivity.class);
			startActivity(intent);
			break;
		case R.id.mall_trolley_home://首页、我的：切到主界面的那一页
			((RadioGroup) getActivity().findViewById(R.id.radiogroup)).check(R.id.home_button);
			break;
		case R.id.mall_trolley_user:
			((RadioGroup) getActivity().findViewById(R.id.radiogroup)).check(R.id.userCenter_button);
			break;
			default:
				break;
		
		
		}
		
	}
	/**
	 * Builds cartIds from ticked item rows and opens the commit screen, or shows a toast when
	 * nothing is ticked.
	 */
	private void getSelectItem() {
		
		List<Integer> position = new ArrayList<Integer>();//过滤后选中的对应位置
		//保证map中分组 每项初始状态均为选中，如果占据整个分组代表其实都要过滤掉
		for(int i=0;i<mapList.size();i++){
			Map<Integer, Boolean> smap = mapList.get(i);
			Iterator<Entry<Integer, Boolean>> iter = smap.entrySet().iterator();
			List<Integer> index = new ArrayList<Integer>();
			// The size includes the header entry.
			int size=smap.size();//组的大小
			int count=0;
			while (iter.hasNext()) {
				Entry<Integer, Boolean> entry = iter.next();
				Integer key = entry.getKey();
				Boolean value = entry.getValue();
				index.add(key);
				if(value){
					//得到选中位置
					count++;
					position.add(key);
				}
			}
			//统计分组中选中的个数，如果跟组的大小一样，去掉组中第一项（标题）
			if(size==count){
				// The header is the group's smallest key. Example: group {0:true,1:true,2:true}
				// gives count 3 equal to size, so 0 is dropped and 1 and 2 stay; group
				// {3:false,4:true,5:false} adds only 4.
				int indx = Collections.min(index);
				// The Integer cast selects remove(Object), deleting the value indx rather than the
				// element at index indx.
				position.remove((Integer)indx);
			}
		}
		//在对应位置得到了购物车id
		cartIds="";
		// Each ticked position maps back to its row's cart id; ids a and b give "a,b," before the
		// trailing comma is cut below.
		for(int k=0;k<position.size();k++){
			int w=position.get(k);
			cartIds+=list.get(w).getCartId()+",";
		}
        //去掉最后的"，"
        if (cartIds.length() > 0) {
        	cartIds = cartIds.substring(0, cartIds
                    .length() - 1);
            Log.v("test", "选中 "+cartIds);
            
            Intent intent=new Intent(getActivity(),MallTrolleyCommit.class);
    		intent.putExtra("userName", userName);
    		intent.putExtra("mediaId", mediaId);
    		intent.putExtra("cartIds",cartIds);
    		intent.putExtra("userId", userId);
    		startActivity(intent);
            
            
        }else{
        	ToastUtil.showToast(getActivity(), "对不起,您未选中任何商品");
        }
		
	}
	/**
	 * A fresh adapter is made each time and its constructor calls setAll(true), so every row
	 * starts ticked again; position -1 means no scroll.
	 */
	private void initAdapter(int position) {
		adapter=new MallTrolleyAdapter(getActivity(), addmore, list, title);
		pullView.setAdapter(adapter);
		if(position!=-1){
			pullView.setSelection(position);
		}
		
		// With no rows, the bottom bar and list are hidden and the empty-cart layout is shown.
		if(list.size()==0){
			layout_buttom.setVisibility(View.INVISIBLE);
			pullView.setVisibility(View.INVISIBLE);
			layout_empty.setVisibility(View.VISIBLE);
		}	
		
	}
	/**
	 * Splits the positions into one all-ticked map per group.
	 */
	private void initMapList() {
		//按分组初始化哈希表，每组的key为该组各项的位置，value均为true
		if(mapList!=null){
			mapList=null;
			mapList=new ArrayList<Map<Integer,Boolean>>();
		}
		mapList=new ArrayList<Map<Integer,Boolean>>();
		int j;
		int s,sizes=0;
		for(int i=0;i<title.size();i++){
			Map<Integer,Boolean> smap=new HashMap<Integer, Boolean>();
			// Group size is the distance to the next header, or to the list end for the last
			// group. Example: title [0,3] with 7 rows gives sizes 3 and 4, keys {0,1,2} and
			// {3,4,5,6}.
			if(i+1<title.size()){
				s=title.get(i+1)-title.get(i);
			}else{
				s=list.size()-title.get(i);
			}
			for(j=0;j<s;j++){
				// sizes is the running start, so keys equal global positions because title is
				// either empty or begins at 0; an empty title leaves mapList empty.
				smap.put(j+sizes, true);
				}
			sizes+=s;
			mapList.add(smap);
		}
		
	}
	//得到所在item位置，判断层级关系，判定值
	private void getItemValue(int position, boolean isChecked) {
		
		// For the header i equal to position, group i is set wholly to isChecked; for every other
		// header, each group map gets the key position updated and its header recomputed, so that
		// pass runs up to title.size() times per call.
		for(int i=0;i<title.size();i++){
			if(position!=title.get(i).intValue()){
				for(int j=0;j<mapList.size();j++){
					
					Map<Integer, Boolean> map = mapList.get(j);
					int count=0;
					Iterator<Entry<Integer, Boolean>> iter = map.entrySet().iterator();
					List<Integer> index=new ArrayList<Integer>();
					while (iter.hasNext()) {
						Entry<Integer, Boolean> entry = iter.next();
						int key = entry.getKey();
						index.add(key);
				        // put on an existing key replaces the entry's value in place, so
				        // entry.getValue() just below already sees the new state and the iterator
				        // is not disturbed.
				        if(position==key){
				        	map.put(key, isChecked);
				        }
				        Boolean value=entry.getValue();
						if(value){
							count++;
						}
					
					}
					int indx;
					indx=Collections.min(index);
					boolean top=map.get(indx);
					// count equal to size-1 means exactly one entry is off. Example:
					// {3:t,4:t,5:t}, unticking 4 gives count 2 with header on, so 3 becomes false;
					// ticking 4 again gives count 2 with header off, so 3 becomes true.
					if(count==map.size()-1&&top==false){
						map.put(indx, true);
					}else if(count==map.size()-1&&top==true){
						map.put(indx, false);
					}
					
					// Copies the group into isCheckMap and resyncs the select-all box.
					adapter.setApart(map);
				}
				
				adapter.notifyDataSetChanged();
			}else{
				// mapList index i lines up with title index i, so this is the header's own group.
				Map<Integer, Boolean> map = mapList.get(i);
				Iterator<Entry<Integer, Boolean>> iter = map.entrySet().iterator();
				if(isChecked){
					while (iter.hasNext()) {
						Entry<Integer, Boolean> entry = iter.next();
						map.put(entry.getKey(), true);
					}
				}else{
					while (iter.hasNext()) {
						Entry<Integer, Boolean> entry = iter.next();
						map.put(entry.getKey(), false);
					}
				}
				adapter.setApart(map);
				adapter.notifyDataSetChanged();
			}
		}
		
		
	}
	/**
	 * Header rows have no price, so the null check leaves them at zero; the loop relies on
	 * isCheckMap keys running 0..size-1.
	 */
	private void getItemPrice() {
		double sum=0;
		for(int i=0;i<isCheckMap.size();i++){
			Boolean check = isCheckMap.get(i);
			if(check){
				double doub=0;
				Commodity com1 = list.get(i);
				String s=com1.getPrice();
				if(s!=null&&com1.getNumber()!=null){
					int num = Integer.parseInt(com1.getNumber());
				    // Example: price "12.5" with number "2" adds 25.0.
				    doub = Double.parseDouble(com1.getPrice())*num;
				}
				sum += doub;
			}
		}
		// At least one integer digit and two decimals: 0 shows "￥0.00", 25 shows "￥25.00".
		DecimalFormat df = new DecimalFormat("###########0.00" );
		txtSum.setText("￥"+df.format(sum));
	}
	/**
	 * Runs after the server confirmed the deletion; removes the row at position locally and
	 * rebuilds every index structure.
	 */
	private void deleteItem(int position) {
		for(int j=0;j<mapList.size();j++){
			Map<Integer, Boolean> map = mapList.get(j);
			Iterator<Entry<Integer, Boolean>> iter = map.entrySet().iterator();
			boolean find=false;
			while (iter.hasNext()) {
				Entry<Integer, Boolean> entry = iter.next();
				int key = entry.getKey();
				Log.v("test","key:"+key);
		        if(position==key){//首先找到对应组
		        	// A group of size 2 is a header plus this one item, so its header sits at
		        	// position-1 and is removed too.
		        	if(map.size()==2){
		        		//如果组为2则从map拿掉整个组
		        		isCheckMap.remove(position);
		        		isCheckMap.remove(position-1);
		        		// initCheckmap must run before list.remove, since its loop bound is
		        		// list.size() and must still reach the highest old key.
		        		initCheckmap();
		        		// The higher index is removed first so position-1 still points at the
		        		// header.
		        		list.remove(position);
		        		list.remove(position-1);
		        		initTitle();
		        		initMapList();
		        		
		        		
		        	}else if(map.size()>2){
		        		//直接移除Map中对应的键值
		        		isCheckMap.remove(position);
		        		Log.v("test","删除位置: "+position);
		        		Log.v("test","删除前序列："+isCheckMap.toString());
		        		initCheckmap();
		        		Log.v("test","删除后序列："+isCheckMap.toString());
		        		list.remove(position);
		        		initTitle();
		        		Log.v("test","删除后title："+title.toString());
		        		Log.v("test","map.size: "+map.size());
		        		initMapList();
		        		
		        		// Stops the group scan after a removal in a larger group.
		        		find=true;
		        	}
		        }
			}
			
			if(find){
				break;
			}
		}
		
		// Scrolls the rebuilt list back near the deleted row: position 6 selects 4, position 3
		// selects 1, and position 1 gives -1, which initAdapter treats as no scroll.
		if(position>=4){
			initAdapter(position-4);
		}else{
			initAdapter(position-2);
		}
		
	}
	/**
	 * Renumbers isCheckMap after keys were removed, keeping surviving values in their old order
	 * with keys from 0 upward. Example: old keys 0,1,3 become 0,1,2.
	 */
	private void initCheckmap() {
		Map<Integer, Boolean> isCheckMaps=isCheckMap;
		if(isCheckMap!=null){
			isCheckMap=null;
		}
		isCheckMap=new HashMap<Integer, Boolean>();
		int count=0;
		for(int i=0;i<list.size();i++){
			Boolean b = isCheckMaps.get(i);
			if(b!=null){
				isCheckMap.put(count, b);
				count++;
			}
		}
		
	}
	/**
	 * Recomputes header positions from company changes along list; count always equals the loop
	 * index i.
	 */
	private void initTitle(){
		
		if(title!=null){
			title=null;
			title=new ArrayList<Integer>();
		}
		
		if(list.size()>0){
			int count=1;
			String company=list.get(0).getCompany();
			title.add(0);
		    for(int i=1;i<list.size();i++){
		    	String nextCompany = list.get(i).getCompany();
		    	// Companies carry a per-group index suffix from the cart handler, so adjacent
		    	// groups with the same seller name still split. Example: companies A0,A0,A0,B1,B1
		    	// give title [0,3].
		    	if(company.equals(nextCompany)){
		    		
		    			count++;
		    	}else{
		    		    company=nextCompany;
		    			title.add(count);
		    			count++;
		    	}	
		    }
		}
	    
	    
	}
	/**
	 * Asks for confirmation before deleting the item row at position.
	 */
	private void showAlert(final int position) {
		final AlertDialog ald=new AlertDialog.Builder(getActivity()).create();
		ald.setCanceledOnTouchOutside(false);
		ald.show();
		
		Window window = ald.getWindow();
		// Set after show(), so this layout replaces the content the dialog installs when shown.
		window.setContentView(R.layout.mall_trolley_delete_alert);
		
		Button ok=(Button) window.findViewById(R.id.mall_trollley_delete_commit);
		Button cancel=(Button) window.findViewById(R.id.mall_trollley_delete_cancel);
		
		ok.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The deleteItem runnable and handleDelete both read this field, since the
				// runnable takes no arguments.
				PositionDelete=position;
				new Thread(deleteItem).start();
				showWaitDialog();
				ald.dismiss();
			}
		});
		
		cancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ald.dismiss();
			}
		});
		
	}
	/**
	 * Each call builds a new dialog and overwrites loadDialog; the handlers dismiss whatever the
	 * field holds.
	 */
	private void showWaitDialog() {
		
		loadDialog=new LoadingDialog(getActivity());
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
	

	/**
	 * An inner class, so it reads and writes the fragment's isCheckMap, mapList, adapter and
	 * check_all directly. Its list and title are the references passed at construction, so after
	 * the fragment swaps them a new adapter is needed, which initAdapter provides.
	 */
	public class MallTrolleyAdapter extends BaseAdapter{
		
		/**
		 * View type for header rows; type_2 is for item rows.
		 */
		final int type_1 = 0;
		final int type_2 = 1;
		private LayoutInflater inflater;
		private Context context;
		private List<Commodity> list;
		private List<Integer> title;//用于判定分组 
		private ImageDownloader mDownloader;
		public MallTrolleyAdapter(Context context,boolean addmore,List<Commodity> list,List<Integer> title){
			this.inflater=LayoutInflater.from(context);
			this.list=list;
			this.title=title;
			this.context=context;
			setAll(true);
			
		}
		
		/**
		 * For each group index, sets every entry to b and pushes it into isCheckMap through the
		 * fragment's adapter field, which initAdapter points at this instance.
		 */
		public void setAllagain(boolean b) {
			for(int i=0;i<title.size();i++){
				Map<Integer, Boolean> map = mapList.get(i);
				Iterator<Entry<Integer, Boolean>> iter = map.entrySet().iterator();
				if(b){
					while (iter.hasNext()) {
						Entry<Integer, Boolean> entry = iter.next();
						map.put(entry.getKey(), true);
					}
				}else{
					while (iter.hasNext()) {
						Entry<Integer, Boolean> entry = iter.next();
						map.put(entry.getKey(), false);
					}
				}
				
				adapter.setApart(map);
				adapter.notifyDataSetChanged();
				
			}
			
		}
		public void setApart(Map<Integer, Boolean> map) {
			// Keys are global positions, so the group's entries overwrite isCheckMap in place.
			isCheckMap.putAll(map);
			checkAll();
			
		}

		/**
		 * Called from the constructor with true, so a new adapter starts with every row ticked.
		 */
		public void setAll(boolean b) {
			for(int i=0;i<list.size();i++){
				//初始化
				isCheckMap.put(i, b);
			}
		}
		//判断是否全选
		public void checkAll(){
			// Clears select-all at the first unticked entry and sets it once every entry has been
			// counted as ticked; an empty map leaves the box as it is.
			Set<Map.Entry<Integer, Boolean>> set = isCheckMap.entrySet();
			Iterator<Entry<Integer, Boolean>> iter=set.iterator();
			int count = 0;
			while (iter.hasNext()) {
				Entry<Integer, Boolean> entry=iter.next();
				Boolean value=entry.getValue();
				if(value==false){
					check_all.setChecked(false);
					break;
				}else{
					count++;
					if(isCheckMap.size()==count){
						check_all.setChecked(true);
					}
				}
			}
			
		}
		
		@Override
		public int getCount() {
			
			return list==null? 0:list.size();
		}
		
		public class ViewHolder1{
			
			TextView titleName;
			CheckBox checkGroup;
		}
		
		public class ViewHolder2{
			ImageView picture;
			CheckBox checkOne;
			TextView name;
			TextView price;
			TextView number;
			ImageButton delete;
			TextView param;
			TextView sum;
			
		}
		@Override
		public Object getItem(int position) {
			
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			
			return position;
		}
		@Override
		public int getViewTypeCount() {
			
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			// A position is a header when it appears in title.
			boolean exist=false;
			for(int i=0;i<title.size();i++){
				if(position==title.get(i)){
					exist=true;
				}
			}	
			return exist ? type_1:type_2;
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			final int type = getItemViewType(position);
				// ListView passes back a recycled view only of the same type from getItemViewType,
				// so the holder read from its tag matches type.
				if(view == null){
					switch (type) {
					case type_1:
						
						view = inflater.inflate(R.layout.mall_trolley_list_title, parent, false);
						holder1 = new ViewHolder1();	
						holder1.checkGroup=(CheckBox) view.findViewById(R.id.cb_mall_trolley_title);
						holder1.titleName=(TextView) view.findViewById(R.id.mall_trolle_list_title_name);
						view.setTag(holder1);
						
						break;
		
					case type_2:
						view = inflater.inflate(R.layout.mall_trolley_list_item, parent, false);
						
						holder2 = new ViewHolder2();
						holder2.picture=(ImageView) view.findViewById(R.id.mall_trolley_list_image);
						holder2.checkOne=(CheckBox) view.findViewById(R.id.mall_trolley_list_check);
						holder2.name=(TextView) view.findViewById(R.id.mall_trolley_list_name);
						holder2.price=(TextView) view.findViewById(R.id.mall_trolley_list_price);
						holder2.number=(TextView) view.findViewById(R.id.mall_trolley_list_number);
						holder2.delete=(ImageButton) view.findViewById(R.id.mall_trolley_list_delete);
						holder2.param=(TextView) view.findViewById(R.id.mall_trolley_list_param);
						holder2.sum=(TextView) view.findViewById(R.id.mall_trolley_list_sum);
						
						view.setTag(holder2);
						break;
		
					}
				}
				
				else{
					switch (type) {
					case type_1:
						holder1 = (ViewHolder1) view.getTag();
						break;
		
					case type_2:
						holder2 = (ViewHolder2) view.getTag();
						break;
					}
				}
		
				switch (type) {
				case type_1:
					
						holder1.titleName.setText(list.get(position).getName());
						holder1.checkGroup.setVisibility(View.VISIBLE);
						checkList.add(holder1.checkGroup);
						// Replaces any listener left on a recycled header box with an empty one,
						// so setChecked below triggers nothing.
						holder1.checkGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								
								
							}
						});
						// A click listener reacts only to user taps, not to the setChecked call
						// while binding.
						holder1.checkGroup.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								CheckBox box=(CheckBox) v;
								Boolean check=box.isChecked();
									getItemValue(position,check);
									isCheckMap.put(position, check);
							}
						});
						holder1.checkGroup.setChecked(isCheckMap.get(position));
					
					break;
		
				case type_2:
						String imgPath=list.get(position).getPicturePath();
						// The URL is the view's tag so the download callback can find the row
						// still showing this image; a recycled row with a new tag is not
						// overwritten.
						holder2.picture.setTag(imgPath);
						if(mDownloader==null){
							mDownloader=new ImageDownloader();
						}
						holder2.picture.setImageResource(R.drawable.default_bg);
				        if(mDownloader != null){
				        	 mDownloader.imageDownload(imgPath, holder2.picture, "/minelio", getActivity(),new OnImageDownload() {
								 
								 @Override
								 public void onDownloadSucc(Bitmap bitmap, String c_url,
										 ImageView mimageView) {
								  ImageView imageView = (ImageView)pullView.findViewWithTag(c_url);
								  if(imageView != null){
									  imageView.setImageBitmap(bitmap);
									  // Clears the tag once the bitmap is applied.
									  imageView.setTag("");
								 }
							}
						  });
				        }
						

						holder2.name.setText(list.get(position).getName());
						DecimalFormat df = new DecimalFormat("######0.00");
						// Prices above 100000 get a smaller font.
						if(Double.parseDouble(list.get(position).getPrice())>100000){
							holder2.price.setTextSize(10);
						}
						holder2.price.setText("￥"+df.format(Double.parseDouble(list.get(position).getPrice())));
						holder2.number.setText("x"+list.get(position).getNumber());
						holder2.param.setText(list.get(position).getDetail());
						// Line total is unit price times quantity, e.g. 12.5 and "2" show
						// "小计：￥25.00".
						holder2.sum.setText("小计：￥"+df.format((Double.parseDouble(list.get(position).getPrice())*Integer.parseInt(list.get(position).getNumber()))));
						
						
						checkList.add(holder2.checkOne);
						// Attached before setChecked below, so when a box's state differs from the
						// stored value the listener fires during binding with this row's position,
						// updating the group header and the total.
						holder2.checkOne.setOnCheckedChangeListener(new OnCheckedChangeListener(){

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								
								isCheckMap.put(position, isChecked);
								//更新所在分组的选中状态，再重新计算总价
								getItemValue(position,isChecked);
								getItemPrice();
							}
							
						});
						
						//设置其选中项checkbox被点击后状态：
						holder2.checkOne.setChecked(isCheckMap.get(position));
						
						holder2.delete.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showAlert(position);	
								
							}
						});
						
						
					break;
		
				}
				return view;
		}
	}
	/**
	 * Position of the row being deleted, set by the dialog's OK button.
	 */
	private int PositionDelete;
	
	/**
	 * Runs off the main thread; the raw reply, possibly null, goes to handleCartInfo.
	 */
	Runnable getCartInfo=new Runnable() {
		
		@Override
		public void run() {
			Log.v("test", "购物车UserId"+userId);
			String resbody=MallUtil.getCartInfo(getString(R.string.getCartInfo), userId, userName);
			
			Message msg=new Message();
			msg.obj=resbody;
			handleCartInfo.sendMessage(msg);
		}
	};
	
	/**
	 * Created with the no-argument constructor during fragment construction, so messages run on
	 * that thread's looper.
	 */
	Handler handleCartInfo= new Handler()
	{
	     @Override
	     public void handleMessage(Message msg) {
	    	 String resbody=(String) msg.obj;
	    	 if(resbody!=null){
				String message = null;
				int status = 0;
				try {
					JSONObject obj = new JSONObject(resbody);
					// If parsing fails, status stays 0 and the failure branch runs.
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<Commodity> list_com=new ArrayList<Commodity>();
				List<Integer> title_com=new ArrayList<Integer>();
				if(200 == status){
					loadDialog.dismiss();
					Log.v("test", "查询购物车状态："+message);
					try {
						JSONObject obj = new JSONObject(resbody);
						JSONArray result=obj.getJSONArray("result");
						int len=result.length();
						int count=1;
						// The first group's header is at 0; after each group, count is advanced to
						// the next header position.
						title_com.add(0);
						for(int i=0;i<len;i++){
							JSONObject job=result.getJSONObject(i);
							String saleName=job.getString("saleName");
							//先加公司名
							Commodity com1=new Commodity();
							com1.setName(saleName);
							// The index suffix keeps each group's company distinct for initTitle.
							com1.setCompany(saleName+i);
							
							list_com.add(com1);
							JSONArray ordersItemList=job.getJSONArray("ordersItemBoList");
							int len_list=ordersItemList.length();
							for(int j=0;j<len_list;j++){
								//根据商品个数 确定title
								JSONObject jnos=ordersItemList.getJSONObject(j);
								Commodity coms=new Commodity();
								
								coms.setName(jnos.getString("title"));
								coms.setCompany(saleName+i);
								// Price and number are stored as strings and parsed again when
								// shown and totalled.
								coms.setPrice(""+jnos.getDouble("nowPrice"));
								coms.setNumber(""+jnos.getInt("number"));
								//图片链接
								coms.setPicturePath(jnos.getString("imageUrl"));
								coms.setCartId(jnos.getString("cartId"));
								coms.setGoodInfo(jnos.getString("goodsUrl"));
								//商品信息
								JSONObject attrList=new JSONObject(jnos.getString("goodsInfo"));
								Log.v("test", "K_V:"+jnos.getString("goodsInfo"));
								String param="";
								String para="";
								Iterator<?> keys=attrList.keys();
								String key;
								while(keys.hasNext()){
									key=(String) keys.next();
									String val=attrList.getString(key);
									param+=key+": "+val+"\n";
								}
								if(param.length()>0){
									// Drops the final newline, so {"color":"red","size":"L"}
									// yields two lines without a trailing break.
									para=param.substring(0, param.length()-1);
								}
								
								coms.setDetail(para);
								list_com.add(coms);
								
							}
							// Group 0's header is already covered by count starting at 1; later
							// groups add their header row too. Example: groups of 2 and 3 items
							// give count 3 then 7, so title_com is [0,3,7].
							if(i==0){
								count+=len_list;
							}else{
								count+=len_list+1;
							}
							
							title_com.add(count);
						}
						
						// The last value is the position after the final row, equal to the list
						// size, so it is dropped: [0,3,7] becomes [0,3], and an empty result
						// leaves title empty.
						title_com.remove(title_com.size()-1);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
						
					
					// Replaces the fragment's list; the adapter built below picks it up.
					list=list_com;
					for(int i=0;i<list.size();i++){
						Commodity coms = list.get(i);
						Log.v("test", "goodsInfo"+coms.getDetail());
					}
					title=title_com;
						
					
					
				}else{
					loadDialog.dismiss();
					ToastUtil.showToast(getActivity(), "获取购物车信息失败");
					Log.v("test", "查询购物车状态："+message);
				}
	    	 
	    	 }else{
	    		 loadDialog.dismiss();
	    		 ToastUtil.showToast(getActivity(), "获取购物车信息失败,请检查网络设置");
	    	 }
			// Runs on success and failure alike. The adapter comes first because its constructor
			// fills isCheckMap, and initMapList needs the final list and title.
			initAdapter(-1);
			initPullList();
			initMapList();
			
	     }
	  }; 
	  
	  /**
	   * Deletes the cart entry of the row at PositionDelete on a background thread; the reply goes
	   * to handleDelete.
	   */
	  Runnable deleteItem=new Runnable() {
			
			@Override
			public void run() {
				String CartId=list.get(PositionDelete).getCartId();
				String resbody=MallUtil.deleteItem(getString(R.string.appDelCart), userId, userName, CartId);
				Message msg=new Message();
				msg.obj=resbody;
				handleDelete.sendMessage(msg);
			}
		};
		Handler handleDelete= new Handler()
		{
		     @Override
		     public void handleMessage(Message msg) {
		       String resbody=(String) msg.obj;
		       if(resbody!=null){
				String message = null;
				int status = 0;
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				// Local rows change only on status 200; otherwise the list stays as it is.
				if(200 == status){
				
					ToastUtil.showToast(getActivity(), "删除成功");
					// Rebuilds list, title, both check maps and the adapter.
					deleteItem(PositionDelete);
					loadDialog.dismiss();
					
				}else{
					ToastUtil.showToast(getActivity(), "删除失败，请稍后重试");
					loadDialog.dismiss();
				}
		       }else{
		    	   ToastUtil.showToast(getActivity(), "删除失败，请检查网络设置");
		    	   loadDialog.dismiss();
		       }
		     }
		  };	

}
