/*
 * Binds SpecialCount search results to rows built from the voiceadapter layout, each with a cover
 * image, a title and a track count. Child views are looked up once per inflated row and cached in
 * a Holder kept in the view tag. Each call then rebinds the three fields from the list entry at
 * that position, loading the cover from its large URL through FinalBitmap.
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
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SpecialSearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<SpecialCount> list;
	private Resources resources;
	private int phonewidth;
	private int phoneheight;
	private FinalBitmap _FinalBitmap;
	public SpecialSearchAdapter(Context context, List<SpecialCount> list) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		resources = context.getResources();
		// The context must be an Activity. The width and height come from elements 0 and 1 of the
		// returned array.
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		this._FinalBitmap=FinalBitmap.create(context);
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.voiceadapter, null);
			holder.cover_url_large = (ImageView) convertView
					.findViewById(R.id.voice_img);
			// The cover is a square of 100/1136 of the screen height, e.g. 1920*100/1136 = 169
			// pixels.
			LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(
					phoneheight * 100 / 1136, phoneheight * 100 / 1136);
			titleimagelp.gravity = Gravity.CENTER;
			holder.cover_url_large.setLayoutParams(titleimagelp);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			// The track count is shown in the view with id lasttime from the shared layout.
			holder.tracks_count = (TextView) convertView
					.findViewById(R.id.lasttime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The decode size differs from the view size set above: 200/1136 by 100/1136 of the
		// height, e.g. 338 by 169 at 1920.
		_FinalBitmap.display(holder.cover_url_large, list.get(position).getCoverurlLarge(),
				phoneheight * 200 / 1136, phoneheight * 100 / 1136);
		holder.title.setText(list.get(position).getTitle());
		// Puts a fixed text label before the count.
		holder.tracks_count.setText("节目数："+list.get(position).getTracks_count());
		return convertView;
	}

	private class Holder {
		ImageView cover_url_large;
		TextView title;
		TextView tracks_count;
	}
}
