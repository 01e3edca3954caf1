/*
 * Fills a grid of category cells. Each cell shows an image from the Constants.IMAGE prefix plus
 * pic_url, a name and a description, coloured by one of twelve text and background pairs chosen by
 * position. A tap opens SecondaryActivity when type_id is empty and ProTypeActivity otherwise,
 * passing the category id, type_id and position. Views are recycled through a Holder kept in the
 * view tag.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.activity.ProTypeActivity;
import com.example.activity.SecondaryActivity;
import com.example.model.CategoriesBean;
import com.example.sfshop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 分类的网格适配器
 */
public class TypeGridViewAdapter extends BaseAdapter{
	private List<CategoriesBean> list;
	private Context context;
	private ImageLoader imageLoader; //异步加载图片类
	private String type_id = "";
	/**
	 * Both arrays are read with the same index, so type_text_N is paired with type_bg_N.
	 */
	private int[] colors = {R.color.type_text_1, R.color.type_text_2, R.color.type_text_3, 
			R.color.type_text_4, R.color.type_text_5, R.color.type_text_6, R.color.type_text_7,
			R.color.type_text_8, R.color.type_text_9, R.color.type_text_10, R.color.type_text_11,
			R.color.type_text_12};
	private int[] bg_color = {R.color.type_bg_1, R.color.type_bg_2, R.color.type_bg_3, 
			R.color.type_bg_4, R.color.type_bg_5, R.color.type_bg_6, R.color.type_bg_7,
			R.color.type_bg_8, R.color.type_bg_9, R.color.type_bg_10, R.color.type_bg_11,
			R.color.type_bg_12};
	/**
	 * Rewritten from position on every getView, so nothing carries over from one call to the next.
	 */
	int i = 0;
	/**
	 * type_id must not be null, or every tap throws on equals.
	 */
	public TypeGridViewAdapter(Context context,List<CategoriesBean> list,String type_id){
		this.list = list;
		this.context = context;
		this.type_id = type_id;
		this.imageLoader = ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		// A null or empty list gives zero cells.
		return (list!=null&&list.size()>0?list.size():0);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder hodler;
		// Inflates only when no recycled view is offered; otherwise reuses the Holder from the
		// tag.
		if (convertView==null) {
			convertView = View.inflate(context, R.layout.type_item, null);
			hodler = new Holder(convertView);
			convertView.setTag(hodler);
		}else {
			hodler = (Holder) convertView.getTag();
			
		}
		if (list!=null&&list.size()>0) {
			//设置图片
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.type_img) //设置图片下载期间显示的图片
			.showImageOnFail(R.drawable.type_img) //设置图片加载/解码过程中错误时候显示的图片	
			.showImageForEmptyUri(R.drawable.type_img)
			.cacheInMemory(true)//设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)//较省内存的颜色模式
			.build();//创建配置过得DisplayImageOption对象
			// A null pic_url is appended as the text "null".
			imageLoader.displayImage(com.example.constants.Constants.IMAGE+list.get(position).getPic_url(), hodler.img, options);
			hodler.tv_name.setText(list.get(position).getName());
			hodler.tv_desc.setText(list.get(position).getDesc());
			convertView.setId(list.get(position).getId());
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A supplier's root category opens that supplier's tree; without one, the general browser.
					Intent intent = new Intent(context, type_id.equals("") ? SecondaryActivity.class : ProTypeActivity.class);
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("type_id", type_id).putExtra("index", position);
					context.startActivity(intent);
				}
			});
			// Only colors.length is checked, so bg_color must be at least as long; both currently
			// hold 12. The index follows the position and wraps at 12, so a cell keeps its colours
			// whenever it is drawn again.
			i = position % colors.length;
			if (i>=colors.length) {
				i = 0;
			}
			// E.g. position 13 gives 13 % 12 = 1, so the cell uses type_bg_2 with type_text_2.
			convertView.setBackgroundResource(bg_color[i]);
			hodler.tv_desc.setTextColor(context.getResources().getColor(colors[i]));
			hodler.tv_name.setTextColor(context.getResources().getColor(colors[i]));
			i++;
		}
		return convertView;
	}
	
	/**
	 * Made once per inflated view and kept in its tag, so the three lookups run only on inflation.
	 */
	private class Holder{
		private ImageView img;
		private TextView tv_desc,tv_name;
		public Holder(View view){
			img = (ImageView)view.findViewById(R.id.img);
			tv_desc = (TextView)view.findViewById(R.id.tv_desc);
			tv_name = (TextView)view.findViewById(R.id.tv_name);
		}
	}

}
