package com.minelio.vinuxcow.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.activity.MallMainActivity;
import com.minelio.vinuxcow.mall.entity.Commodity;
import com.minelio.vinuxcow.util.ToastUtil;

import java.util.List;

public class MallMainAdapter extends BaseAdapter {
	private LayoutInflater 				inflater; //the layout exhibition
	private List<Commodity> 			list; //commodity list
	private List<Integer> 				title;  //the title of every different place
	private Context 					context; //context
	private ImageView					buyImg;
	private MallMainActivity			activity;
	
	final int type_1 = 0;  //the text of list is title
	final int type_2 = 1;  //the text of list is body
	public MallMainAdapter(Context context, boolean addmore,
			List<Commodity> list, List<Integer> title) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.title = title;
		this.context = context;
		activity = (MallMainActivity) context;
	}
	@Override
	public int getCount() {
		return null == list ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	//get the kinds of layout
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	//which the layout is?
	@Override
	public int getItemViewType(int position) {
		boolean exist = false;
		for(int i=0; i<title.size(); i++){
			if(position == title.get(i).intValue()){
				exist = true;
			}
		}
		return exist?type_1:type_2;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		int type = getItemViewType(position);
		if(null == view){
			switch (type) {
				case type_1:
					view = inflater.inflate(R.layout.mall_main_list_title, parent, false);
					holder1 = new ViewHolder1();
					holder1.place = (TextView) view.findViewById(R.id.tv_malllist_title);
					view.setTag(holder1);
					break;
				case type_2:
					view = inflater.inflate(R.layout.mall_main_list_item, parent, false);
					holder2 = new ViewHolder2();
					holder2.name = (TextView) view.findViewById(R.id.tv_malllist_name);
					holder2.rate = (TextView) view.findViewById(R.id.tv_malllist_rate);
					holder2.price = (TextView) view.findViewById(R.id.tv_malllist_price);
					holder2.add = (ImageButton) view.findViewById(R.id.ib_malllist_add);
					view.setTag(holder2);
					break;
			}
		}else {
			switch (type) {
				case type_1:
					holder1 = (ViewHolder1) view.getTag();
					break;
				case type_2:
					holder2 = (ViewHolder2) view.getTag();
					break;
				default:
					break;
			}
		}
		//set date for different layout
		switch (type) {
			case type_1:
				holder1.place.setText(list.get(position).getFrom());
				break;
			case type_2:
				holder2.name.setText(list.get(position).getName());
				holder2.rate.setText(list.get(position).getRate());
				holder2.price.setText(list.get(position).getPrice());
		
				holder2.add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int[] start_location = new int[2];
							v.getLocationInWindow(start_location);
							buyImg = new ImageView(context);  //create a image for goods
							buyImg.setImageResource(R.drawable.sign);
							activity.setAnim(buyImg, start_location);
							ToastUtil.showToast(context, "加入购物车");
						}
				});
				break;
		}
		return view;
	}
	
	//************************two layout Holder**************************/
	
	public class ViewHolder1{
		TextView				place; //the place of commodity
	}
	
	public class ViewHolder2{
		TextView				name; //the name of commodity
		TextView				rate;//the Rate of commodity
		TextView				price;//the price of commodity
		ImageButton				add; //the ImageButton of pushing the Commodity to the cart
		ImageView				picture; //the picture of commodity
		ImageView				anim; //the anim of ImageButton
	}
	//************************two layout Holder**************************/

}
