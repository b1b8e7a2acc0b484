/*
 * Lists timed programme entries in the same row layout as the favourites list, one row per
 * ProgramManagerItem. Items of type "01" show a broadcast time and programme name. For those, the
 * switch icon carries a DBIrChannelNo looked up by user id, device id and channel id. Other types
 * hide that icon and show a fixed label. Both icons pass data through view tags to click listeners
 * the caller supplies. getCount and getItem read contents, so setData can swap the whole list
 * without touching the list the ArrayAdapter was built with.
 */
package cc.miterio.bywioi.ir.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.ProgramManagerItem;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.util.ScreenInfo;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

/**
 * 节目计时表适配器
 */
public class ProgramTimingAdapter extends ArrayAdapter<ProgramManagerItem> {
	private LayoutInflater inflater;
	private static final int RESOURCE_ID = R.layout.item_like_list;
	private List<ProgramManagerItem> contents;
	private View.OnClickListener switchClickListener;
	private View.OnClickListener delClickListener;
	private Context context;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private UserDatabase userDb;
	private int itemWidth;
	private String ir_device_id;

	public ProgramTimingAdapter(Context context,
			List<ProgramManagerItem> contentInfos, String ir_device_id,View.OnClickListener switchClickListener,
			View.OnClickListener delClickListener) {
		super(context, RESOURCE_ID, contentInfos);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.contents = contentInfos;
		this.ir_device_id = ir_device_id;
		this.switchClickListener = switchClickListener;
		this.delClickListener = delClickListener;
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		userDb = new UserDatabase(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();// 屏幕宽度

		// This matches the favourites rows: 1080 pixels gives (1080-14)/3 = 355 and a picture
		// height of 284.
		itemWidth = (width - 14) / 3;
	}
	
	
	/**
	 * Replaces the list that getCount and getItem read, then redraws.
	 */
	public void setData(List<ProgramManagerItem> managerItems) {
		this.contents = managerItems;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(RESOURCE_ID, null);
			vh = new ViewHolder();
			vh.txtChannel = (TextView) convertView
					.findViewById(R.id.like_channelName);
			vh.txtFirstTime = (TextView) convertView
					.findViewById(R.id.like_txtFirstTime);
			vh.txtProgram = (TextView) convertView
					.findViewById(R.id.like_programName);
			vh.content_img = (ImageView) convertView.findViewById(R.id.like_img);
			vh.delete_like = (ImageView) convertView
					.findViewById(R.id.delete_like);
			vh.switch_channel = (ImageView) convertView
					.findViewById(R.id.switch_channel);
			int height = (int) (0.8*itemWidth);
			ViewGroup.LayoutParams lp = vh.content_img.getLayoutParams();
			 lp.height = height;
			 vh.content_img.setLayoutParams(lp);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ProgramManagerItem content = getItem(position);
		if(content.getType().equals("01")){
			// The switch listener gets this database record through the tag, not the
			// ProgramManagerItem.
			DBIrChannelNo channelNo = userDb.queryDBIrChannelNoByIdAndId(MicroSmartApplication.getInstance().getU_id(), ir_device_id, String.valueOf(content.getChannelId()));
			vh.txtFirstTime.setText(content.getTime()+"播出");
			vh.txtChannel.setText(content.getChannelName());
			vh.switch_channel.setVisibility(View.VISIBLE);
			vh.switch_channel.setTag(channelNo);
			vh.switch_channel.setOnClickListener(switchClickListener);
			vh.txtProgram.setText(content.getProgramName());
		}else{
			vh.txtFirstTime.setText(content.getTime());
			vh.txtChannel.setText(content.getChannelName());
			// Visibility is set in both branches because a recycled row may come from an item of
			// the other type. INVISIBLE keeps the icon's space so row layouts line up.
			vh.switch_channel.setVisibility(View.INVISIBLE);
			vh.txtProgram.setText("定时切台");
		}

		// The placeholders are reset on the shared config before each display call, so both
		// loading and failure show img_null.
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.img_null));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.img_null));
		bitmapUtils.display(vh.content_img, "http://img.smarthome.example" + content.getUrl(),config);
		// Delete icon height is 68/1136 of ScreenInfo.getHeight(); for example, 1920 gives 114.
		// The context must be an Activity for the cast.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, new ScreenInfo((Activity) context).getHeight()*68/1136);
		vh.delete_like.setLayoutParams(params);
		vh.delete_like.setOnClickListener(delClickListener);
		// The delete listener gets the whole item through this tag.
		vh.delete_like.setTag(content);
		return convertView;
	}

	/**
	 * Overridden together with getItem so that the adapter reads contents rather than the list
	 * given to the superclass.
	 */
	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public ProgramManagerItem getItem(int position) {
		return contents.get(position);
	}

	private class ViewHolder {
		TextView txtChannel;
		TextView txtFirstTime;
		TextView txtProgram;
		ImageView delete_like;
		ImageView switch_channel;
		ImageView content_img;
	}

}
