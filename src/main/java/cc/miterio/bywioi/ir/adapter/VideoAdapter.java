/*
 * Binds video items into a grid of three items per row. The constructor turns the given width into
 * a fixed item width. getView inflates a row or reuses one, sizes its image from that width, sets
 * the title from f2, and hands the image load to BitmapUtils with furl appended to a fixed host
 * prefix.
 */
package cc.miterio.bywioi.ir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.VideoJsonItem;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

/**
 * 视频节目适配器
 */
public class VideoAdapter extends ArrayAdapter<VideoJsonItem> {

	private static final int resourceID = R.layout.item_video;
	private LayoutInflater layoutIn;
	private int itemWidth;

	private BitmapUtils bitmapUtils;// 显示网络图片
	private BitmapDisplayConfig config;
	private Context context;

	public VideoAdapter(Context context, List<VideoJsonItem> objects, int width) {
		super(context, resourceID, objects);
		this.context = context;
		layoutIn = LayoutInflater.from(context);
		// Subtracts 20 pixels of spacing, then splits the rest three ways with integer division;
		// for width 1080 this gives (1080 - 20) / 3 = 353.
		itemWidth = (width - 20) / 3;
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		if (convertView == null) {
			vh = new ViewHolder();

			convertView = layoutIn.inflate(R.layout.item_video, null);
			vh.txtName = (TextView) convertView.findViewById(R.id.video_txtName);
			vh.img = (ImageView) convertView.findViewById(R.id.video_bgImg);

			// 根据屏幕的宽高，自行调整其大小
			int height = (int) (itemWidth * 1.36);
			// The height is 1.36 times the width, so an itemWidth of 353 gives a 353 by 480 image
			// (480.08 truncated); this runs only on inflation because recycled rows keep these
			// params.
			ViewGroup.LayoutParams wl = vh.img.getLayoutParams();
			wl.width = itemWidth;
			wl.height = height;
			vh.img.setLayoutParams(wl);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		VideoJsonItem video = getItem(position);

		vh.txtName.setText(video.f2);

		// The placeholders are set before display, so both the loading state and the failed state
		// show img_null.
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.img_null));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.img_null));
		bitmapUtils.display(vh.img, "http://img.example" + video.furl, config);

		return convertView;
	}

	private class ViewHolder {
		TextView txtName;
		ImageView img;
	}

}
