/*
 * Binds SpecialCount records to rows that show a cover, a title, a play count, a last-update date
 * and a subscribe toggle. The caller's listener is attached to each subscribe button with the row
 * position as its tag. After changing the data, the caller can swap in a new list through refresh,
 * which redraws the rows. The toggle's look comes only from each record's value, so the adapter
 * keeps no selection state of its own. destory empties the disk cache of the FinalBitmap instance
 * created in the constructor.
 */
package cc.miterio.bywioi.yun.himalayas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SpecialesAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<SpecialCount> list;
	private Resources resources;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private int phonewidth;
	private int phoneheight;
	private FinalBitmap _FinalBitmap;
	private OnClickListener clickListener;
	public SpecialesAdapter(Context context, List<SpecialCount> list,OnClickListener clickListener) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		resources = context.getResources();
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		// The context must be an Activity for this cast. Elements 0 and 1 are kept as width and
		// height for the size calculations in getView.
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		this._FinalBitmap=FinalBitmap.create(context);
		this.clickListener=clickListener;
	}
	public void destory(){
		_FinalBitmap.clearDiskCache();
	}
    /**
     * Stores the given reference instead of a copy, so later edits to that list are seen here.
     * notifyDataSetChanged makes the attached list view call getView again.
     */
    public void refresh(List<SpecialCount> list){
    	this.list=list;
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.speciales, null);
			holder.coverurlLarge = (ImageView) convertView
					.findViewById(R.id.cover_url_small);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.plays_count = (TextView) convertView
					.findViewById(R.id.plays_count);
			holder.last_uptrack_at=(TextView) convertView.findViewById(R.id.last_uptrack_at);
			holder.subscibebutton=(ImageView) convertView.findViewById(R.id.subscibebutton);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		config.setLoadFailedDrawable(context.getResources().getDrawable(
				R.drawable.channel_logo_null));
		config.setLoadingDrawable(context.getResources().getDrawable(
				R.drawable.channel_logo_null));
		// Requests a decode size of 200/1136 by 100/1136 of the screen height, e.g. 338 by 169 at
		// 1920.
		_FinalBitmap.display(holder.coverurlLarge, list.get(position)
				.getCoverurlLarge(), phoneheight * 200 / 1136,
				phoneheight * 100 / 1136);
		holder.title.setText(list.get(position).getTitle());
		// For example, 56789 shows as 5.7 followed by the myriadPlay string, while 9999 shows as
		// 9999 followed by secondPlay.
		int playsCount=Integer.valueOf(list.get(position).getPlays_count());
		// Counts above 9999 are shown in units of ten thousand
		if(playsCount>9999){
			double myriadCount=playsCount/10000.0;
			DecimalFormat decimalFormat=new DecimalFormat("#.0");
		    String myriadText=decimalFormat.format(myriadCount);
			holder.plays_count.setText(myriadText+context.getString(R.string.myriadPlay));
		}else{
			holder.plays_count.setText(playsCount+context.getString(R.string.secondPlay));
		}
		// Keeps the first ten characters of the last-update string, which must be at least that
		// long, or substring throws StringIndexOutOfBoundsException.
		String timeValue=list.get(position).getLast_uptrack_at().substring(0, 10);
		holder.last_uptrack_at.setText(context.getString(R.string.lastUpdate)+timeValue);
		SpecialCount sc=list.get(position);
		// A value of 0 selects the default image; any other value, negatives included, selects the
		// subscribed image. Both branches set the image, so a recycled row always reflects the
		// current record.
		if(sc.getValue()==0){
			holder.subscibebutton.setImageResource(R.drawable.subscribes_default);
		}else{
			holder.subscibebutton.setImageResource(R.drawable.subscribes_select);
		}
		holder.subscibebutton.setOnClickListener(clickListener);
		// The tag holds the position, not the record, so the listener has to look it up in the
		// current list. After refresh, the same position may refer to a different record.
		holder.subscibebutton.setTag(position);
		// Row height is 150/1138 of the screen height, e.g. 253 pixels at 1920, and it is
		// reapplied on every bind.
		android.widget.AbsListView.LayoutParams testtvlp = new AbsListView.LayoutParams(
				phonewidth, phoneheight * 150 / 1138);
		convertView.setLayoutParams(testtvlp);
		return convertView;
	}

	private class Holder {
		TextView plays_count;
		TextView title;
		ImageView coverurlLarge;
		TextView last_uptrack_at;
		ImageView subscibebutton;
	}
}
