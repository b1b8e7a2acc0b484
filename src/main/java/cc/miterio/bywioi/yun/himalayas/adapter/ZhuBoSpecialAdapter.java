/*
 * Binds SpecialCount items to fixed-height rows showing a square cover, a title, a play count, a
 * track count and a last-update date. All labels come from string resources. Screen width and
 * height are read once in the constructor from the Activity context. They size the cover box, the
 * image request and the whole row. The row's own layout params are set again on every bind, so
 * recycled rows receive them too.
 */
package cc.miterio.bywioi.yun.himalayas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ZhuBoSpecialAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	private List<SpecialCount> list;
	private int phonewidth;
	private int phoneheight;
	private FinalBitmap _FinalBitmap;
	public ZhuBoSpecialAdapter(Context context, List<SpecialCount> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
        _FinalBitmap=FinalBitmap.create(context);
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
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.zhubospecial, null);
			holder.special_img = (ImageView) convertView.findViewById(R.id.special_img);
			// The cover box and the later image request are both 100/1136 of the screen height on
			// each side.
			LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(phoneheight*100/1136,
                    phoneheight*100/1136);
			titleimagelp.gravity=Gravity.CENTER;
			holder.special_img.setLayoutParams(titleimagelp);
			holder.titlename = (TextView) convertView.findViewById(R.id.titlename);
			holder.plays_count = (TextView) convertView.findViewById(R.id.plays_count);
			holder.tracks_count = (TextView) convertView.findViewById(R.id.tracks_count);
			holder.lastupdatetime = (TextView) convertView.findViewById(R.id.lastupdatetime);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		_FinalBitmap.display(holder.special_img, list.get(position).getCoverurlLarge(), phoneheight*100/1136,
                phoneheight*100/1136);
		
		holder.titlename.setText(list.get(position).getTitle());
		
		// Counts above 9999 are shown in units of ten thousand
		int playcount = Integer.valueOf(list.get(position).getPlays_count());
		if(playcount > 9999){
			double m = (double) playcount / 10000.0;
			DecimalFormat df = new DecimalFormat("#.0");
			String mm = df.format(m);
			holder.plays_count.setText(mm + context.getString(R.string.myriadPlay));
		}else{
			holder.plays_count.setText(playcount+ context.getString(R.string.secondPlay));
		}
		// The track count is appended directly after the voice label, with nothing in between.
		holder.tracks_count.setText(context.getString(R.string.voice)+list.get(position).getTracks_count());
		// Takes the first ten characters, which requires at least ten; a shorter string throws.
		String time = list.get(position).getLast_uptrack_at().substring(0, 10);
		holder.lastupdatetime.setText(context.getString(R.string.newUpdate)+time);
		// Applied on every call, whether the row is new or recycled. The row spans the full screen
		// width and is 150/1138 of the height tall. For example, a height of 1138 gives 150 px.
		AbsListView.LayoutParams testtvlp = new AbsListView.LayoutParams(phonewidth, phoneheight*150/1138);
		convertView.setLayoutParams(testtvlp);
		return convertView;
	}

	private class Holder{
		ImageView special_img;
		TextView titlename,plays_count,tracks_count,lastupdatetime;
	}
}
