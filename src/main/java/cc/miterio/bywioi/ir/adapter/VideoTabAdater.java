/*
 * Renders tab entries whose background, icon and arrow visibility all come from the VideoTabInfo
 * item. bgId and iconId are resolved through the context's resources on every getView call, and
 * arrowsState decides whether the arrow shows.
 */
package cc.miterio.bywioi.ir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.VideoTabInfo;

import java.util.List;

/**
 * 视频标签适配器
 */
public class VideoTabAdater extends ArrayAdapter<VideoTabInfo> {

	private static final int resourceID = R.layout.item_video_tab;
	private LayoutInflater layoutIn;

	private Context context;

	public VideoTabAdater(Context context, List<VideoTabInfo> objects) {
		super(context, resourceID, objects);
		this.context = context;

		layoutIn = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		// The three views are looked up only when a new row is inflated; recycled rows read them
		// from the holder in the tag.
		if (convertView == null) {
			vh = new ViewHolder();

			convertView = layoutIn.inflate(R.layout.item_video_tab, null);
			vh.bg = (RelativeLayout) convertView.findViewById(R.id.video_tab_bg);
			vh.icon = (ImageView) convertView.findViewById(R.id.video_tab_icon);
			vh.arrows = (ImageView) convertView.findViewById(R.id.video_tab_arrows);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		VideoTabInfo tab = getItem(position);

		vh.bg.setBackgroundDrawable(context.getResources().getDrawable(tab.bgId));
		vh.icon.setImageDrawable(context.getResources().getDrawable(tab.iconId));
		// Both branches set visibility because a recycled row keeps whatever state the previous
		// item left; with arrowsState false the arrow is GONE and takes no space.
		if (tab.arrowsState) {
			vh.arrows.setVisibility(View.VISIBLE);
		} else {
			vh.arrows.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		RelativeLayout bg;
		ImageView icon;
		ImageView arrows;
	}

}
