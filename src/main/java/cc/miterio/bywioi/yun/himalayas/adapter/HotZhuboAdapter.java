/*
 * Lists Zhuboes entries with an avatar, nickname, voice-count line and description, plus a follow
 * icon. The icon reflects each entry's value field. Every icon shares the click listener passed in
 * and is tagged with its row position, so the listener can find the entry. refresh replaces the
 * list and redraws, and rows are recycled through a Holder kept in the view tag.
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
import cc.miterio.bywioi.yun.himalayas.bo.Zhuboes;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 热门主播适配器
 */
public class HotZhuboAdapter extends BaseAdapter {

	private Context context;
	private List<Zhuboes> list;
	private LayoutInflater inflater;
	private Resources resources;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private int phonewidth;
	private int phoneheight;
	private FinalBitmap _FinalBitmap;
	private View.OnClickListener clickListener;

	/**
	 * Requires an Activity context because of the cast for PhoneTool.
	 */
	public HotZhuboAdapter(Context context, List<Zhuboes> list, View.OnClickListener clickListener) {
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
	public void refresh(List<Zhuboes> list) {
		// Stores the given list itself, not a copy.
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
			convertView = inflater.inflate(R.layout.hotzhuboes, null);
			holder.avatar_url_middle = (ImageView) convertView.findViewById(R.id.avatar_url_middle);
			// Square avatar sized from phoneheight: 150 px at 1136, 253 px at 1920.
			LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(
					phoneheight * 150 / 1136, phoneheight * 150 / 1136);
			titleimagelp.gravity = Gravity.CENTER;
			holder.avatar_url_middle.setLayoutParams(titleimagelp);

			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.tracks_count = (TextView) convertView.findViewById(R.id.tracks_count);
			holder.person_describe = (TextView) convertView.findViewById(R.id.person_describe);

			holder.attentionbutton = (ImageView) convertView.findViewById(R.id.attentionbutton);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The avatar is requested at phoneheight*200/1136 by phoneheight*100/1136, e.g. 338 by 169
		// at 1920.
		_FinalBitmap.display(holder.avatar_url_middle, list.get(position).getAvatar_url_middle(),
				phoneheight * 200 / 1136, phoneheight * 100 / 1136);

		holder.nickname.setText(list.get(position).getNickname());
		// The count is appended straight after the localized voice string, with no separator.
		holder.tracks_count.setText(context.getString(R.string.voice) + list.get(position).getTracks_count());
		holder.person_describe.setText(list.get(position).getPerson_describe());

		final Zhuboes zhuboes = list.get(position);
		// A value of 0 shows the concern_default icon and any other value shows attention_select.
		// Both branches set an image, so a recycled row never keeps the previous entry's state.
		if (zhuboes.getValue() == 0) {
			holder.attentionbutton.setImageResource(R.drawable.concern_default);
		} else {
			holder.attentionbutton.setImageResource(R.drawable.attention_select);
		}

		holder.attentionbutton.setOnClickListener(clickListener);
		// Reset on every bind so the shared listener reads the current position, as a boxed
		// Integer, from the view it receives.
		holder.attentionbutton.setTag(position);

		return convertView;
	}

	private class Holder {
		ImageView avatar_url_middle;
		TextView nickname;
		TextView tracks_count;
		TextView person_describe;
		ImageView attentionbutton;
	}
}
