/*
 * Builds a horizontal row of supplier tiles followed by one category tile. The constructor appends
 * a blank Supplier to the given list, and getView draws any entry with a null name as the fixed
 * category tile. Each view's tag carries the tap target for whoever handles clicks: an empty
 * string for the category tile, "url==" plus the activity id when one is set, otherwise the
 * supplier code.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.Supplier;
import com.example.sfshop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HorTypeAdapter extends BaseAdapter {
	private Context context;
	private List<Supplier> list;
	private ImageLoader imageLoader;

	public HorTypeAdapter(Context context, List<Supplier> list) {
		this.context = context;
		// trailing entry without a name is shown as the category tile
		Supplier s=new Supplier();
		s.setSupplier_code("");
		// Appends to the caller's own list, so the caller sees the extra entry, and building two
		// adapters over one list adds two.
		list.add(s);
		this.list=list;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.hor_list_type_item, null);
		// The category tile is recognised only by a null name, so any supplier whose name is null
		// is drawn the same way.
		if(list.get(position).getName()==null){
			((ImageView) view.findViewById(R.id.img)).setImageResource(R.drawable.home_type);
			((TextView) view.findViewById(R.id.tv_name)).setText("分类");
			view.setTag("");
		}else{
			imageLoader = ImageLoader.getInstance();
			ImageView imageview=new ImageView(context);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.load_menu)
					.showImageOnFail(R.drawable.load_menu)
					.showImageForEmptyUri(R.drawable.load_menu)
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageview.setScaleType(ImageView.ScaleType.CENTER);
			// The image URL is Constants.IMAGE followed by getImg(); load_menu stands in while
			// loading, on failure and for an empty URI.
			imageLoader.displayImage(com.example.constants.Constants.IMAGE+list.get(position).getImg(),
					(ImageView) view.findViewById(R.id.img), options);
			((TextView) view.findViewById(R.id.tv_name)).setText(list.get(position).getName());
			// An activity id takes precedence over the supplier code for the tag.
			if(list.get(position).getActivity_id()!=null){
				view.setTag("url=="+list.get(position).getActivity_id());
			}else{
				view.setTag(list.get(position).getSupplier_code());
			}
		}
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
