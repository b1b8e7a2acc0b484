/*
 * Feeds a ListView with one row per Attention entry, showing an avatar, nickname, track count,
 * description and a delete icon. Rows are recycled through a Holder kept in the view tag. Every
 * row's delete icon shares the one click listener passed in and carries its row position as a tag,
 * so the listener can tell which entry was tapped. refresh swaps in a new list and redraws.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.yun.himalayas.bo.Attention;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 关注适配器
 */
public class AttentionAdapter extends BaseAdapter {

	private Context context;
	private List<Attention> list;
	private LayoutInflater inflater;
	private Resources resources;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private int phonewidth;
	private int phoneheight;
	private FinalBitmap _FinalBitmap;
	private View.OnClickListener clickListener;

	/**
	 * The context must be an Activity, because it is cast for PhoneTool; any other Context throws
	 * ClassCastException here.
	 */
	public AttentionAdapter(Context context, List<Attention> list,View.OnClickListener clickListener) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		_FinalBitmap = FinalBitmap.create(context);
		this.clickListener = clickListener;
	}

	// 刷新列表
	public void refresh(List<Attention> list) {
		// Keeps the caller's list reference rather than a copy, so later changes to that list show
		// on the next redraw.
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
		// Ids are just positions, so they shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.attentionadapter, null);
			holder.avatar_url_middle = (ImageView) convertView.findViewById(R.id.avatar_url_middle);
			// Fixes the avatar to a square scaled from phoneheight: 1136 gives 150 px, and 1920
			// gives 1920*150/1136 = 253 px after integer division.
			LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(
					phoneheight * 150 / 1136, phoneheight * 150 / 1136);
			titleimagelp.gravity = Gravity.CENTER;
			holder.avatar_url_middle.setLayoutParams(titleimagelp);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.tracks_count = (TextView) convertView.findViewById(R.id.tracks_count);
			holder.person_describe = (TextView) convertView.findViewById(R.id.person_describe);
			holder.delete_img = (ImageView) convertView.findViewById(R.id.delete_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 下载主播图像
		_FinalBitmap.display(holder.avatar_url_middle,
				list.get(position).getAvatar_url_middle(), phoneheight * 150 / 1136,
				phoneheight * 100 / 1136);

		holder.nickname.setText(list.get(position).getNickname());
		holder.tracks_count.setText("声音" + list.get(position).getTracks_count());
		holder.person_describe.setText(list.get(position).getPerson_describe());
		// The listener and tag are set on every bind, not only on creation, because a recycled row
		// would otherwise report the position it showed before. The tag holds the position as a
		// boxed Integer.
		holder.delete_img.setOnClickListener(clickListener);
		holder.delete_img.setTag(position);
		return convertView;
	}

	private class Holder {
		ImageView avatar_url_middle;
		TextView nickname;
		TextView tracks_count;
		TextView person_describe;
		// 删除主播
		ImageView delete_img;
	}

}
