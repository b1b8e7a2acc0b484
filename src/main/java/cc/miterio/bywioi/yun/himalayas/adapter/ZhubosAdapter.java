/*
 * Binds Zhuboes items to cells showing an avatar and a nickname. The avatar is loaded through
 * FinalBitmap from the item's middle-size avatar URL. The screen height read in the constructor
 * sizes both the image box and the image request. The context must be an Activity because of the
 * cast made for PhoneTool.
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
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.yun.himalayas.bo.Zhuboes;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ZhubosAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	private List<Zhuboes> list;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private int phonewidth;
	private int phoneheight;
	private FinalBitmap _FinalBitmap;
	public ZhubosAdapter(Context context, List<Zhuboes> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
        _FinalBitmap=FinalBitmap.create(context);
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
		Holder holder=null;
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.zhubo, null);
			holder.zhubo_img=(ImageView) convertView.findViewById(R.id.zhubo_img);
			// Uses FrameLayout params for a centered square of 80/1136 of the screen height on
			// each side. At a height of 1136 that is 80 px.
			FrameLayout.LayoutParams titleimagelp = new FrameLayout.LayoutParams(phoneheight*80/1136,
					phoneheight*80/1136);
			titleimagelp.gravity=Gravity.CENTER;
			holder.zhubo_img.setLayoutParams(titleimagelp);
			holder.nickname=(TextView) convertView.findViewById(R.id.nickname);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.channel_logo_null));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.channel_logo_null));
		
		// Requests a decode size of 150/1136 by 80/1136 of the height. At a height of 1136 that is
		// 150 by 80 px, wider than the square box.
		_FinalBitmap.display(holder.zhubo_img, list.get(position).getAvatar_url_middle(),phoneheight*150/1136,
				phoneheight*80/1136);
		holder.nickname.setText(list.get(position).getNickname());
		return convertView;
	}

	/**
	 * Cached as the row's tag when it is first inflated, so recycled cells reuse the two looked-up
	 * views.
	 */
	private class Holder{
		ImageView zhubo_img;
		TextView nickname;
	}
}
