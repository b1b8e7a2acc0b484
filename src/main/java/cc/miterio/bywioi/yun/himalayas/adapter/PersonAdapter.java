/*
 * Adapts a list of Zhuboes into rows with an avatar, nickname and program count. The avatar is
 * loaded through FinalBitmap, with one local placeholder bitmap serving for both the loading and
 * the failed state. Rows are recycled through a Holder kept in the view tag. The list is fixed at
 * construction, since no setter exists.
 */
package cc.miterio.bywioi.yun.himalayas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.yun.himalayas.bo.Zhuboes;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PersonAdapter extends BaseAdapter {
	
	private Context context;
	private List<Zhuboes> list;
	private LayoutInflater inflater;
	private Resources resources;
	private int phonewidth;
	private int phoneheight;
	private FinalBitmap _FinalBitmap;

	/**
	 * The context must be an Activity for the PhoneTool cast.
	 */
	public PersonAdapter(Context context, List<Zhuboes> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		_FinalBitmap = FinalBitmap.create(context);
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
			convertView = inflater.inflate(R.layout.personadapter, null);
			
			holder.avatar_url_large = (ImageView) convertView.findViewById(R.id.avatar_url_large);
			// The avatar view is a square of phoneheight*100/1136, e.g. 169 px at 1920.
			LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(
					(phoneheight*100)/1136, (phoneheight*100)/1136);
			titleimagelp.gravity = Gravity.CENTER;
			holder.avatar_url_large.setLayoutParams(titleimagelp);	
			
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.tracks_count = (TextView) convertView.findViewById(R.id.tracks_count);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Decoded again on every bind and passed as both the loading bitmap and the failure
		// bitmap.
		Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.channel_logo_null);
		// Loads the middle-size avatar URL, requested at 338 by 169 px for a phoneheight of 1920.
		// That is larger than the 169 px square the view is laid out at.
		_FinalBitmap.display(holder.avatar_url_large,
				list.get(position).getAvatar_url_middle(),
				(phoneheight*200)/1136,(phoneheight*100)/1136,
				bitmap,bitmap);
		
		holder.nickname.setText(list.get(position).getNickname());
		// The count follows a fixed Chinese label, not a string resource.
		holder.tracks_count.setText("节目数："+list.get(position).getTracks_count());
		
		return convertView;
	}

	private class Holder {
		ImageView avatar_url_large;
		TextView nickname;
		TextView tracks_count;
	}
}
