/*
 * Binds MyChef items to grid cells showing the kitchen photo, name, address, a sold-count line and
 * an open or closed badge. Cells are recycled through a holder in the view tag, and images load
 * through the shared ImageLoader with one fixed option set. The adapter only reads the list it is
 * given, so the owner's appends appear after notifyDataSetChanged.
 */
package com.minelio.vinuxcow.kitchen.adaputil;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelio.vinuxcow.R;

import java.util.List;

public class MyChefAdapterGrid extends BaseAdapter{
	private List<MyChef> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The same default drawable serves for loading, empty URIs and failures; images are cached in
	 * memory and on disk, decoded as RGB_565.
	 */
	private DisplayImageOptions options; 
	public MyChefAdapterGrid(List<MyChef> list,Context context){
		this.list=list;
		this.inflater=LayoutInflater.from(context);
		this.context=context;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.chicken_course_default) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.chicken_course_default)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.chicken_course_default) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) .build();
	}
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return list==null?0:list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only without a recycled view; otherwise it reuses the cached holder.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.listitem_mychef1, parent, false);
			holder=new ViewHolder();
			holder.kitchen_pic=(ImageView) convertView.findViewById(R.id.kitchen_pic);
			holder.kitchen_name=(TextView) convertView.findViewById(R.id.kitchen_name);
			holder.kitchen_sales=(TextView) convertView.findViewById(R.id.kitchen_sales);
			holder.kitchen_address=(TextView) convertView.findViewById(R.id.kitchen_address);
			holder.kitchen_statue=(ImageView) convertView.findViewById(R.id.kitchen_statue);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		 holder.kitchen_name.setText(list.get(position).getKitchenName());
		 holder.kitchen_address.setText(list.get(position).getAddress());
		 // E.g. a salesCount of 12 reads "累计已销售12份".
		 holder.kitchen_sales.setText("累计已销售"+list.get(position).getSalesCount()+"份");
		 // Only 1 shows the closed badge; every other value, not just 0, shows the open badge, and
		 // both branches set it because cells are recycled.
		 if(1==list.get(position).getOperateStatus()){
			 holder.kitchen_statue.setBackgroundResource(R.drawable.chicken_foodlist_close);
		 }else{
			 holder.kitchen_statue.setBackgroundResource(R.drawable.chicken_foodlist_open); 
		 }
		 // The cell shows the kitchen photo, not the cooker photo.
		 String url=list.get(position).getKitchenPhoto();
		ImageLoader.getInstance().displayImage(url, holder.kitchen_pic, options);
		
		return convertView;
	}
	/**
	 * Child views of one cell, kept in the cell's tag.
	 */
	public class ViewHolder {
		ImageView kitchen_pic;
		TextView kitchen_name;
		TextView kitchen_sales;
		TextView kitchen_address;
		ImageView kitchen_statue;
		
	}

}
