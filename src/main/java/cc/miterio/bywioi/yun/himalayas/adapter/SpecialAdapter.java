/*
 * Binds SpecialCount records to rows that show a cover image, a track count and a title. getView
 * inflates the special layout only when no recycled view is supplied, caches the three children in
 * a Holder stored as the view tag, and on every call rebinds the row from the list entry at that
 * position. Cover images are loaded by FinalBitmap from each record's large cover URL.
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
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SpecialAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<SpecialCount> list;
	private Resources resources;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private int phonewidth;
	private int phoneheight;
	private FinalBitmap _FinalBitmap;

	public SpecialAdapter(Context context, List<SpecialCount> list) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		resources = context.getResources();
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		// The context must be an Activity for this cast to succeed. Element 0 is stored as the
		// width and element 1 as the height.
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		this._FinalBitmap= FinalBitmap.create(context);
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
		// The item id is simply the position, so ids do not follow a record if the list order
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.special, null);
			holder.avatar_img = (ImageView) convertView
					.findViewById(R.id.avatar_img);
			// A square avatar of 150/1136 of the screen height, e.g. 1920*150/1136 = 253 pixels.
			// It is set only when the row is created, so recycled rows keep it.
			FrameLayout.LayoutParams titleimagelp = new FrameLayout.LayoutParams(
					phoneheight * 150 / 1136, phoneheight * 150 / 1136);
			titleimagelp.gravity = Gravity.CENTER;
			holder.avatar_img.setLayoutParams(titleimagelp);

			holder.tracks_count = (TextView) convertView
					.findViewById(R.id.tracks_count);
			holder.special_title = (TextView) convertView
					.findViewById(R.id.special_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		config.setLoadFailedDrawable(context.getResources().getDrawable(
				R.drawable.channel_logo_null));
		config.setLoadingDrawable(context.getResources().getDrawable(
				R.drawable.channel_logo_null));
		// Requests a decode size of 200/1136 by 100/1136 of the screen height, e.g. 338 by 169 at
		// 1920, using the large cover URL of the record at this position.
		_FinalBitmap.display(holder.avatar_img, list.get(position)
				.getCoverurlLarge(), phoneheight * 200 / 1136, phoneheight
				* 100 / 1136);
		holder.tracks_count.setText(list.get(position).getTracksCount());
		holder.special_title.setText(list.get(position)
				.getTitle());
		return convertView;
	}

	private class Holder {
		TextView tracks_count;
		TextView special_title;
		ImageView avatar_img;
	}
}
