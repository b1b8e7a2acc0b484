/*
 * Shows program-guide entries in a grid, each cell with a program image, a channel logo and a
 * shortened program name. The constructor fixes a cell width from the display width, and getView
 * sizes the image and the footer layout from that width. Tapping a cell's footer opens
 * ForecastActivity for the channel found in channelNos for that entry.
 */
package cc.miterio.bywioi.ir.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.activity.ForecastActivity;
import cc.miterio.bywioi.ir.bo.ContentJsonItem;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.util.Helper;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

/**
 * 节目单
 * 
 */
public class ContentAdapter extends ArrayAdapter<ContentJsonItem> {

	private LayoutInflater inflater;
	private static final int RESOURCE_ID = R.layout.item_content_grid;
	private Context context;
	/**
	 * Searched on every bind to find the channel entry matching a cell's c1 value.
	 */
	private List<DBIrChannelNo> channelNos;
	private List<ContentJsonItem> contents;
	private BitmapUtils bitmapUtils;
	private UserDatabase userDb;
	private BitmapDisplayConfig config;
	private BitmapDisplayConfig config2;
	private int itemWidth; // 节目单条目宽度
	
	public ContentAdapter(Context context, List<ContentJsonItem> contentInfos,
			List<DBIrChannelNo> channelNos) {
		super(context, RESOURCE_ID, contentInfos);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.channelNos = channelNos;
		this.contents = contentInfos;
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		config2 = new BitmapDisplayConfig();
		userDb = new UserDatabase(context);
		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Three columns share the width after 14 pixels are set aside: a 1080-pixel display gives
		// (1080-14)/3 = 355 pixels per cell.
		itemWidth = (width - 14) / 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(RESOURCE_ID, null);
			vh = new ViewHolder();
			vh.txtChannel = (ImageView) convertView.findViewById(R.id.content_channelName);
			vh.txtProgram = (TextView) convertView.findViewById(R.id.content_programName);
			vh.content_img = (ImageView) convertView.findViewById(R.id.content_img);
			vh.item_contentlinearlayout = (LinearLayout) convertView.findViewById(R.id.item_contentlinearlayout);

			// The image is 1.2 times as tall as it is wide, so 355 gives 426; this is set only on
			// inflation because it does not depend on the item.
			int height = (int) (itemWidth * 1.2);

			ViewGroup.LayoutParams lp = vh.content_img
					.getLayoutParams();
			lp.width = itemWidth;
			lp.height = height;

			vh.content_img.setLayoutParams(lp);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final ContentJsonItem content = getItem(position);
		// The channel lookup is captured by the click listener, so a tap opens the forecast for
		// the channel matching this row's c1.
		final DBIrChannelNo channelNo = Helper.getDBIrChannelNo(channelNos, content.c1);
		// The program name passes through Helper.longStringCut with a limit of 4 before it is
		// shown.
		vh.txtProgram.setText(Helper.longStringCut(content.p1,4));
		// Separate config objects keep the program image's img_null placeholder apart from the
		// logo's channel_logo_null placeholder.
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.img_null));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.img_null));
		bitmapUtils.display(vh.content_img, "http://img.tvguide.example"+content.purl, config);
		config2.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.channel_logo_null));
		config2.setLoadingDrawable(context.getResources().getDrawable(R.drawable.channel_logo_null));
		bitmapUtils.display(vh.txtChannel, "http://img.tvguide.example"+content.channelLogo, config2);
		ViewGroup.LayoutParams lp = vh.item_contentlinearlayout.getLayoutParams();
		// The footer is 0.3 of the cell width, truncated: 355 gives 106 pixels. It is applied on
		// every bind.
		lp.height = (int) (itemWidth*0.3);
		vh.item_contentlinearlayout.setLayoutParams(lp);
		vh.item_contentlinearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ForecastActivity.class);
				// The channel is passed as the "channelNo" extra; putExtra accepts it only because
				// DBIrChannelNo is Serializable or Parcelable.
				intent.putExtra("channelNo", channelNo);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	

	private class ViewHolder {
		ImageView txtChannel;
		TextView txtProgram;
		ImageView content_img;
		LinearLayout item_contentlinearlayout;
	}

	@Override
	public int getCount() {
		// The count comes from the same list handed to the superclass.
		return contents.size();
	}
}
