/*
 * Lists one day's programme schedule for a channel, each row showing a programme name and start
 * time plus a clock icon. The icon's state comes from DateTimeHelper.getClockStatus applied to
 * this item's start and the next item's start, both prefixed with ForecastActivity.NOW_WEEK_DAY.
 * For status 1 the icon is highlighted when UserDatabase holds a reminder or a timing entry for
 * the programme. The status is also written into content descriptions and the forecast into the
 * icon's tag for the shared click listener.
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
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.activity.ForecastActivity;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.ForecastJsonItem;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.util.DateTimeHelper;
import cc.miterio.bywioi.util.ScreenInfo;

import java.util.List;

public class ForecastAdapter extends ArrayAdapter<ForecastJsonItem> {

	private static final int resourceID = R.layout.item_forecast;

	private LayoutInflater layoutIn;
	private Context context;
	private List<ForecastJsonItem> forecasts;
	private DBIrChannelNo channelNo;
	private View.OnClickListener clickListener;
	private UserDatabase userDB;
	private ScreenInfo screenInfo;
	private int itemH;
	private MicroSmartApplication application;


	private class ViewHolder {
		TextView txtName, txtTime;
		ImageView imgClock;
	}

	public ForecastAdapter(Context context, List<ForecastJsonItem> forecasts, DBIrChannelNo channelNo, View.OnClickListener clickListener) {
		super(context, resourceID, forecasts);
		layoutIn = LayoutInflater.from(context);
		this.context = context;
		this.forecasts = forecasts;
		this.channelNo = channelNo;
		this.clickListener = clickListener;
		userDB = new UserDatabase(context);
		screenInfo = new ScreenInfo((Activity) context);
		// Row height scales a 1136-pixel design: 1136 gives 89, 1920 gives 150.
		itemH = (screenInfo.getHeight() *89) / 1136;
		application = MicroSmartApplication.getInstance();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = layoutIn.inflate(R.layout.item_forecast, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemH);
			convertView.setLayoutParams(lp);
			vh = new ViewHolder();
			vh.txtName = (TextView) convertView.findViewById(R.id.forecast_txtName);
			vh.txtTime = (TextView) convertView.findViewById(R.id.forecast_txtTime);
			vh.imgClock = (ImageView) convertView.findViewById(R.id.forecast_imgClock);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// getItem reads the list given to super, which is the same list as forecasts, so the size
		// check below agrees with it.
		ForecastJsonItem forecast = getItem(position);

		vh.txtName.setText(forecast.p1);
		vh.txtTime.setText(forecast.t1);
		int status = -1;
		// The last programme runs until 23:59 of the same day; every other one ends where the next
		// starts. Example: t1 "20:00" with next "21:30" passes "<day> 20:00" and "<day> 21:30".
		if (position == forecasts.size() - 1) {
			status = DateTimeHelper.getClockStatus(ForecastActivity.NOW_WEEK_DAY + " " + forecast.t1, ForecastActivity.NOW_WEEK_DAY + " " + "23:59");
		} else {
			ForecastJsonItem forecastnext = getItem(position + 1);
			status = DateTimeHelper.getClockStatus(ForecastActivity.NOW_WEEK_DAY + " " + forecast.t1, ForecastActivity.NOW_WEEK_DAY + " "
					+ forecastnext.t1);
		}

		// -1 hides the icon, 0 shows the switch-channel image and 1 shows a clock.
		if (status == -1) {
			vh.imgClock.setVisibility(View.INVISIBLE);
		} else if (status == 0) {
			vh.imgClock.setVisibility(View.VISIBLE);
			vh.imgClock.setImageDrawable(context.getResources().getDrawable(R.drawable.switch_channel_selector));
		} else if (status == 1) {
			vh.imgClock.setVisibility(View.VISIBLE);
			// The reminder lookup is keyed by p2, the full day-and-time string and the channel's
			// ir_device_id; the timing lookup by the current control's e_id, p2 and the user id.
			// Either one being true highlights the clock.
			boolean isHint = userDB
					.queryIsClockHint(forecast.p2, ForecastActivity.NOW_WEEK_DAY + " " + forecast.t1, channelNo.ir_device_id);
			boolean isTiming=userDB.queryIsClockTvTimmingHint(application.getNowUsercontrol().e_id, forecast.p2, application.getU_id());
			if (isHint||isTiming) {
				vh.imgClock.setImageDrawable(context.getResources().getDrawable(R.drawable.img_clock_s));
			} else {
				vh.imgClock.setImageDrawable(context.getResources().getDrawable(R.drawable.img_clock));
			}

		}

		vh.imgClock.setTag(forecast);
		// The status goes on both the icon and the row as text, so code holding only the view can
		// tell which case was drawn.
		vh.imgClock.setContentDescription(String.valueOf(status));
		vh.imgClock.setOnClickListener(clickListener);
		convertView.setContentDescription(String.valueOf(status));

		return convertView;
	}
}
