/*
 * Binds ProviderChannelJsonItem entries to list rows showing a channel logo, a channel name and a
 * checkbox image. Each row's height is scaled from the screen height, and logos load through
 * xUtils BitmapUtils with a placeholder shown while loading and on failure. The checkbox image
 * follows the item's isSelect flag and is set only in getView, so after isSelect changes the list
 * must be redrawn for the image to update.
 */
package cc.miterio.bywioi.ir.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.ProviderChannelJsonItem;
import cc.miterio.bywioi.util.ScreenInfo;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class ChannelListAdapter extends ArrayAdapter<ProviderChannelJsonItem> {
	
	private LayoutInflater layoutIn;
	private static final int resourceID = R.layout.channel_item_check;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private Context context;
	private ScreenInfo screenInfo;
	public ChannelListAdapter(Activity context,
			List<ProviderChannelJsonItem> objects) {
		super(context, resourceID, objects);
		this.context=context;
		layoutIn=LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		screenInfo = new ScreenInfo(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView=layoutIn.inflate(resourceID, null);
			// Rows are sized against a 1136-pixel reference height, with integer division
			// truncating: on a 1920-pixel-tall screen, 1920*89/1136 gives 150 pixels. This is done
			// only on inflation, and recycled rows keep it.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(screenInfo.getWidth(), screenInfo.getHeight()*89/1136);
			convertView.setLayoutParams(param);
			vh=new ViewHolder();
			vh.icon=(ImageView) convertView.findViewById(R.id.channelcheck_icon);
			vh.txtTitle=(TextView) convertView.findViewById(R.id.channelcheck_title);
			vh.cb=(ImageView) convertView.findViewById(R.id.channelcheck_cb);
			convertView.setTag(vh);
		} else {
			vh=(ViewHolder) convertView.getTag();
		}
		ProviderChannelJsonItem provider = getItem(position);
		// One config object is shared by every row and its placeholders are set again on each
		// bind, before display is called.
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.channel_logo_null));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.channel_logo_null));
		// The item's channelLogo is appended to a fixed image-host prefix to form the URL that is
		// loaded.
		bitmapUtils.display(vh.icon, "http://img.tvguide.example"+provider.channelLogo, config);
		vh.txtTitle.setText(provider.channelName);
		// Both branches set the image, so a recycled row never keeps the previous item's checkbox
		// state.
		if (provider.isSelect) {
			vh.cb.setImageResource(R.drawable.channel_cb_b);
		} else {
			vh.cb.setImageResource(R.drawable.channel_cb_a);
		}
		return convertView;
	}

	private class ViewHolder{
		//图标
		ImageView icon;
		//标题
		TextView txtTitle;
		//复选框
		ImageView cb;
	}
}
