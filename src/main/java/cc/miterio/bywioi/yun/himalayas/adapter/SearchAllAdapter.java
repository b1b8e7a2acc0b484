/*
 * Binds a list of SearchAll records to rows that each show a style label, a header strip and up to
 * two content blocks with image, title and time. Each row view is inflated once and its children
 * are cached in a Holder kept in the view tag, so later calls only rebind data. The caller passes
 * three listeners, which are attached to the more label and to the two content blocks. Each of
 * those views is tagged with the row's SearchAll, so one shared listener can tell which record was
 * tapped.
 */
package cc.miterio.bywioi.yun.himalayas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.yun.himalayas.bo.SearchAll;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SearchAllAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<SearchAll> list;
	private Resources resources;
	private int phonewidth;
	private int phoneheight;
	private FinalBitmap _FinalBitmap;
	/**
	 * Supplied by the caller and shared by every row; the adapter only attaches them and never
	 * calls them itself.
	 */
	private OnClickListener clickListener,contentOne,contentTwo;

	public SearchAllAdapter(Context context, List<SearchAll> list,OnClickListener clickListener,OnClickListener contentOne,OnClickListener contentTwo) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		resources = context.getResources();
		// The context must be an Activity, or this cast throws ClassCastException. Element 0 is
		// kept as the width and element 1 as the height, and every row size below is scaled from
		// these.
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		this._FinalBitmap= FinalBitmap.create(context);
		this.clickListener=clickListener;
		this.contentOne=contentOne;
		this.contentTwo=contentTwo;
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
			convertView = inflater.inflate(R.layout.searchalladapter, null);
			holder.style = (TextView) convertView.findViewById(R.id.style);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			// Sizes scale against a 1136-pixel reference height: at a height of 1136 the image is
			// 100x100, and at 1920 it is 1920*100/1136 = 169 after integer division.
			LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(
					phoneheight * 100 / 1136, phoneheight * 100 / 1136);
			titleimagelp.gravity = Gravity.CENTER;
			holder.img.setLayoutParams(titleimagelp);
			holder.titlename = (TextView) convertView.findViewById(R.id.titlename);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.img_second=(ImageView) convertView.findViewById(R.id.img_second);
			LinearLayout.LayoutParams titleimagesecond = new LinearLayout.LayoutParams(
					phoneheight * 100 / 1136, phoneheight * 100 / 1136);
			titleimagesecond.gravity = Gravity.CENTER;
			holder.img_second.setLayoutParams(titleimagesecond);
			holder.titlename_second = (TextView) convertView.findViewById(R.id.titlename_second);
			holder.time_second = (TextView) convertView.findViewById(R.id.time_second);
			holder.more=(TextView) convertView.findViewById(R.id.more);
			holder.searchAllTitle=(LinearLayout) convertView.findViewById(R.id.searchAllTitle);
			// The header strip spans the full width and is 60/1136 of the height, e.g.
			// 1920*60/1136 = 101 pixels.
			LinearLayout.LayoutParams titleSerch = new LinearLayout.LayoutParams(
					phonewidth, phoneheight*60/1136);
			titleSerch.gravity=Gravity.CENTER;
			holder.searchAllTitle.setLayoutParams(titleSerch);
			holder.content_one=(LinearLayout) convertView.findViewById(R.id.content_one);
			holder.content_two=(LinearLayout) convertView.findViewById(R.id.content_two);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SearchAll sa=list.get(position);
		// The listener and tag are set again on every bind, because a recycled row would otherwise
		// still point at the record it showed before.
		holder.more.setOnClickListener(clickListener);
		holder.more.setTag(sa);
        holder.style.setText(list.get(position).getStyle());
		// Decoded on every bind and passed for both placeholder arguments of display, so the stock
		// logo shows while the remote image is pending.
		Bitmap bitmap = BitmapFactory.decodeResource(resources,
				R.drawable.channel_logo_null);
		// A null first image hides the header and the first block together. Both branches set
		// visibility explicitly, so a recycled row never keeps the state of an earlier record. The
		// second block is decided on its own, so a row may show only the second item, or nothing
		// but the style label.
		if(sa.getImg()==null){
			holder.searchAllTitle.setVisibility(View.GONE);
			holder.content_one.setVisibility(View.GONE);
		}else{
			holder.searchAllTitle.setVisibility(View.VISIBLE);
			holder.content_one.setVisibility(View.VISIBLE);
			// The requested decode size is 200/1136 by 100/1136 of the height, e.g. 338 by 169 at
			// 1920. It is independent of the view size set when the row was created.
			_FinalBitmap.display(holder.img, list.get(position).getImg(),
					phoneheight * 200 / 1136, phoneheight * 100 / 1136, bitmap,
					bitmap);
			holder.titlename.setText(list.get(position).getTitlename());
			holder.time.setText(list.get(position).getTime());
		}
		// Same rule as the first block, applied to the second image only.
		if(sa.getImg_second()==null){
			holder.content_two.setVisibility(View.GONE);
		}else{
			holder.content_two.setVisibility(View.VISIBLE);
			_FinalBitmap.display(holder.img_second, list.get(position).getImg_second(),
					phoneheight * 200 / 1136, phoneheight * 100 / 1136, bitmap,
					bitmap);
			holder.titlename_second.setText(list.get(position).getTitlename_second());
			holder.time_second.setText(list.get(position).getTime_second());
		}
		
		holder.content_one.setOnClickListener(contentOne);
		holder.content_one.setTag(sa);
		holder.content_two.setOnClickListener(contentTwo);
		holder.content_two.setTag(sa);
		return convertView;
	}

	private class Holder {
		TextView style;
		ImageView img;
        TextView titlename;
        TextView time;
        ImageView img_second;
        TextView titlename_second;
        TextView time_second;
        TextView more;
        LinearLayout searchAllTitle;
        LinearLayout content_one;
        LinearLayout content_two;
	}
}
