/*
 * Binds Course items to rows with a picture, name, fund text, a two-decimal price, and plus and
 * minus buttons. Plus reports action code 1 and minus reports 0, each with the row position, to
 * the IChangeItem given through setIChangeItem. The adapter changes no counts itself. On each
 * bind, the minus button and the count show only when selectNum is above 0, and plus is greyed out
 * and disabled once selectNum equals surplus.
 */
package com.minelio.vinuxcow.kitchen.adaputil;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelio.vinuxcow.R;

import java.text.DecimalFormat;
import java.util.List;

public class MyCourseAdapter extends BaseAdapter{
	private List<Course> list;
	private LayoutInflater inflater;
	private Context context;
	private DisplayImageOptions options; 
	/**
	 * Must be set before any plus or minus click, since the handlers call it unchecked.
	 */
	private IChangeItem listener;
	/**
	 * Exactly two decimals after at least one digit: 7 shows as "￥ 7.00", 3.456 as "￥ 3.46".
	 */
	private DecimalFormat df = new DecimalFormat("###########0.00");
	public MyCourseAdapter(List<Course> list,Context context){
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
		// Null list shows as empty.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when rows move.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and their children cached in a holder; recycled rows reuse the
		// holder from the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.listitem_mycourse, parent, false);
			holder.pic=(ImageView) convertView.findViewById(R.id.course_pic);
			holder.courseName=(TextView) convertView.findViewById(R.id.course_name);
			holder.courseFund=(TextView) convertView.findViewById(R.id.course_fund);
			holder.coursePrice=(TextView) convertView.findViewById(R.id.course_price);
			holder.plus=(ImageButton) convertView.findViewById(R.id.chicken_courselist_add);
			holder.minus=(ImageButton) convertView.findViewById(R.id.chicken_courselist_minus);
			holder.number=(TextView) convertView.findViewById(R.id.chicken_courselist_number);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.courseName.setText(list.get(position).getName());
		holder.courseFund.setText(list.get(position).getFund());
		holder.coursePrice.setText("￥ "+df.format(list.get(position).getPrice()));
		String imgPath=list.get(position).getImgPath();
		ImageLoader.getInstance().displayImage(imgPath, holder.pic,options);
		// Rebound on every call so a recycled row reports its current position.
		holder.plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.getChangeData(position, 1);
				
			}
		});
		holder.minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.getChangeData(position, 0);
			}
		});
		// A selectNum of 0 hides minus and the count but keeps their space; a negative value
		// matches neither branch and keeps the recycled view's state.
		if(list.get(position).getSelectNum()>0){
			holder.minus.setVisibility(View.VISIBLE);
			holder.number.setVisibility(View.VISIBLE);
			holder.number.setText(""+list.get(position).getSelectNum());
		}else if(list.get(position).getSelectNum()==0){
			holder.minus.setVisibility(View.INVISIBLE);
			holder.number.setVisibility(View.INVISIBLE);
		}
		// Equal counts disable plus, e.g. surplus 2 and selectNum 2; fewer re-enable it. A
		// selectNum above surplus leaves the recycled state untouched.
		if(list.get(position).getSelectNum()==list.get(position).getSurplus()){
			holder.plus.setBackgroundResource(R.drawable.chciken_course_add_gray);
			holder.plus.setClickable(false);
		}else if(list.get(position).getSelectNum()<list.get(position).getSurplus()){
			holder.plus.setBackgroundResource(R.drawable.chciken_course_add);
			holder.plus.setClickable(true);
		}
		
		return convertView;
	}
	
	/**
	 * Row child views, cached in the row's tag.
	 */
	public class ViewHolder{
		private ImageView pic;
		private TextView courseName;
		private TextView courseFund;
		private TextView coursePrice;
		private ImageButton plus;
		private ImageButton minus;
		private TextView number;
		
	}
	public void setIChangeItem(IChangeItem listener){
		this.listener=listener;
	}
}
