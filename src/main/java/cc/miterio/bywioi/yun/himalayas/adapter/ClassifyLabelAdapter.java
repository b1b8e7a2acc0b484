/*
 * Shows SDK Tag objects as cells with a cover image above a tag name. Covers are loaded through
 * FinalBitmap, and both views are sized from the phone height. Views are recycled through a Holder
 * kept in the view tag. setList swaps the data, and destory clears FinalBitmap's disk cache when a
 * caller invokes it.
 */
package cc.miterio.bywioi.yun.himalayas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ClassifyLabelAdapter extends BaseAdapter {

	private Context context;
	private List<Tag> list;
	private LayoutInflater inflater;
	private Resources resources;
	private FinalBitmap _FinalBitmap;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private int phonewidth;
	private int phoneheight;

	/**
	 * Only an Activity context works, since it is cast for PhoneTool.
	 */
	public ClassifyLabelAdapter(Context context, List<Tag> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		_FinalBitmap = FinalBitmap.create(context);
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
	}

	public void destory() {
		// Clears FinalBitmap's disk cache, so covers must be downloaded again after this.
		_FinalBitmap.clearDiskCache();
	}

	public void setList(List<Tag> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.label, null);

			holder.cover_img = (ImageView) convertView.findViewById(R.id.cover_img);
			// The cover uses FrameLayout params and is a square of phoneheight*200/1136, e.g. 338
			// px at 1920.
			FrameLayout.LayoutParams titleimagelp = new FrameLayout.LayoutParams(
					phoneheight * 200 / 1136, phoneheight * 200 / 1136);
			titleimagelp.gravity = Gravity.CENTER;
			holder.cover_img.setLayoutParams(titleimagelp);

			// The name strip is as wide as the cover and a quarter as tall: at 1920 it is 338 by
			// 84 px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					phoneheight * 200 / 1136, phoneheight * 50 / 1136);
			params.gravity = Gravity.CENTER;
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.name.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		config.setLoadFailedDrawable(context.getResources().getDrawable(
				R.drawable.channel_logo_null));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.channel_logo_null));

		// Loads the cover at phoneheight*300/1136 by phoneheight*150/1136, which is 507 by 253 at
		// 1920. This size is separate from the 338 px square the view is laid out at.
		_FinalBitmap.display(holder.cover_img, list.get(position).getCoverUrlSmall(),
				phoneheight * 300 / 1136, phoneheight * 150 / 1136);
		holder.name.setText(list.get(position).getTagName());

		return convertView;
	}

	private class Holder {
		ImageView cover_img;
		TextView name;
	}

}
