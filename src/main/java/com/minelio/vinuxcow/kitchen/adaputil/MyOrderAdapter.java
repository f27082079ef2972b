/*
 * Turns a list of MyOrder records into order rows for a list view. Each row is inflated once and
 * reused through a ViewHolder kept as the view's tag. The adapter fills the text fields with the
 * formatted price, time and order number, and loads the course and chef pictures through Universal
 * Image Loader using one shared set of display options. The type given to the constructor decides
 * two things: whether the action buttons are hidden (types 2 and 3), and whether a pay tap is
 * passed on (type 1) to the listener registered with setSelectChange.
 */
package com.minelio.vinuxcow.kitchen.adaputil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelio.vinuxcow.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MyOrder> list;
	private int type;
	private Context context;
	/**
	 * Always prints exactly two decimals and at least one integer digit, so a price of 18 shows as
	 * 18.00 and 7.5 shows as 7.50.
	 */
	private DecimalFormat df = new DecimalFormat("###########0.00");
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private DisplayImageOptions options;
	/**
	 * Set only through setSelectChange, and called only from the pay button's click handler when
	 * type is 1.
	 */
	private getSelected listener;

	public MyOrderAdapter(List<MyOrder> list, Context context, int type) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.type = type;

		// The same default drawable is shown while an image loads, when the URI is empty and when
		// loading fails. Images are cached in memory and on disk, and RGB_565 stores two bytes per
		// pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chicken_course_default)
				.showImageForEmptyUri(R.drawable.chicken_course_default)
				.showImageOnFail(R.drawable.chicken_course_default)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated only when there is no recycled view to reuse; otherwise the
		// cached holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listitem_myorder, parent,
					false);
			holder.chefPic = (CircleImageView) convertView.
					findViewById(R.id.chef_pic);
	
			holder.chefName = (TextView) convertView.findViewById(R.id.chef_name);
			holder.chefStatus = (TextView) convertView.findViewById(R.id.chef_sataus);
			holder.coursePic = (ImageView) convertView.findViewById(R.id.course_pic);
			
			holder.courseTime = (TextView) convertView.
					findViewById(R.id.course_time);
			holder.coursePrice = (TextView) convertView.
					findViewById(R.id.course_price);
			holder.orderNo = (TextView) convertView
					.findViewById(R.id.course_orderNo);
			holder.cancel = (Button) convertView.findViewById(R.id.chicken_ordering_cancel);
			holder.toPay = (Button) convertView.findViewById(R.id.chicken_ordering_topay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.chefName.setText(list.get(position).getChickenName());
		holder.chefStatus.setText(list.get(position).getPayStatus());
		// The price arrives as a string and is parsed to a double before formatting, so "18"
		// becomes ￥18.00. A non-numeric string makes parseDouble throw NumberFormatException.
		holder.coursePrice.setText("￥" + df.format(Double.parseDouble(list.get(position).getCoursePrice())));
		// The course time string is read as epoch milliseconds; parseLong throws on anything that
		// is not an integer.
		holder.courseTime.setText(formatter.format(Long.parseLong(list.get(position).getCourseTime())));
		holder.orderNo.setText("订单号："
				+ list.get(position).getOrdersNo());
		
		String imgPath = list.get(position).getCourseImag();
		ImageLoader.getInstance().displayImage(
				imgPath, holder.coursePic, options);
		
		String chefImgPath = list.get(position).getChefImag();
		Log.v("test", "chefPath  " + chefImgPath);
		// The chef picture is loaded only when the path is non-null, non-empty, and not the
		// literal text null.
		if(chefImgPath != null &&
				!("".equals(chefImgPath)) && !"null".equals(chefImgPath)){
			holder.chefPic.setBorderColor(Color.parseColor("#cccccc"));
			holder.chefPic.setBorderWidth(3);
			holder.chefPic.setBackgroundColor(Color.WHITE);
			ImageLoader.getInstance().displayImage(
					chefImgPath, holder.chefPic, options);
		}else{
			// a reused row drops the picture and border of the order it showed before
			ImageLoader.getInstance().cancelDisplayTask(holder.chefPic);
			holder.chefPic.setImageDrawable(null);
			holder.chefPic.setBorderWidth(0);
			holder.chefPic.setBackgroundResource(R.drawable.chicken_course_default2);
		}
		
		// Any nonzero pay flag counts as paid and disables the button. Both branches set the text
		// and the enabled state because rows are reused.
		int paystaus = list.get(position).getPaystas();
		if(paystaus != 0){
			holder.toPay.setText("已支付");
			holder.toPay.setEnabled(false);
		}else {
			holder.toPay.setText("去支付");
			holder.toPay.setEnabled(true);;
		}
		// INVISIBLE hides the buttons but keeps their space, so the row height stays the same.
		if(type == 3){
			//想要Button大小不变而移除按钮不可见时可以使用View.INVISIBLE。如果不需要Button在移除后占据空间则使用View.GONE
			holder.cancel.setVisibility(View.INVISIBLE);
			holder.toPay.setVisibility(View.INVISIBLE);
		}else if(type == 2){
			holder.cancel.setVisibility(View.INVISIBLE);
			holder.toPay.setVisibility(View.INVISIBLE);
		}
		
		
		holder.cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// The listener is attached again on every bind so that it captures the position of the
		// order the row now shows.
		holder.toPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type == 1){
					listener.getChoised(position);
				}
			}
		});

		return convertView;
	}

	public void setSelectChange(getSelected listener){
		this.listener = listener;
	}
	
	public class ViewHolder {
		CircleImageView chefPic;
		TextView chefName;
		TextView chefStatus;
		ImageView coursePic;
		TextView courseTime;//时间
		TextView coursePrice;//价钱
		TextView orderNo;//订单号
		Button cancel;
		Button toPay;
	}
	
	/**
	 * Callback that receives the list position of the order whose pay button was tapped.
	 */
	public interface getSelected{
		void getChoised(int position);
		
	}
}
