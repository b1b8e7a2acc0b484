/*
 * Supplies the rows of a list of Subscibe items: each row shows a cover image, the title, a play
 * count and the first ten characters of the last-update field. The constructor reads the screen
 * size once through PhoneTool, and that height sizes both the cover box and the image request.
 * Every row's delete icon shares the one click listener handed in by the caller. Each icon carries
 * its row position as its tag, so the listener can tell which item was tapped. setList swaps in a
 * new backing list and triggers a redraw.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.yun.himalayas.bo.Subscibe;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SubscibeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	private List<Subscibe> list;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private int phonewidth;
	private int phoneheight;
	private FinalBitmap _FinalBitmap;

	private View.OnClickListener clickListener;
	public SubscibeAdapter(Context context, List<Subscibe> list, View.OnClickListener clickListener) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		// The context is cast to Activity, so passing any other Context throws ClassCastException
		// here. Elements 0 and 1 of the returned array are stored as width and height.
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
        _FinalBitmap=FinalBitmap.create(context);
        this.clickListener = clickListener;
	}

	/**
	 * Stores the reference it is given rather than a copy. notifyDataSetChanged makes the list
	 * call getView again for the visible rows.
	 */
	public void setList(List<Subscibe> list){
		this.list = list;
		this.notifyDataSetChanged();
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
		Holder holder=null;
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.subscibeadapter, null);
			holder.coverurlLarge=(ImageView) convertView.findViewById(R.id.coverurlLarge);
			// Multiplying before dividing keeps integer precision. For example, a height of 1920
			// gives 288000/1136, which is 253 px per side.
			LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(phoneheight*150/1136,
                    phoneheight*150/1136);
			
			titleimagelp.gravity=Gravity.CENTER;
			holder.coverurlLarge.setLayoutParams(titleimagelp);
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.plays_count=(TextView) convertView.findViewById(R.id.plays_count);
			holder.last_uptrack_at=(TextView) convertView.findViewById(R.id.last_uptrack_at);
			holder.delsubscibe = (ImageView) convertView.findViewById(R.id.delsubscibe);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		// The image request size is 150/1136 by 100/1136 of the screen height. At a height of 1920
		// that is 253 by 169 px.
		_FinalBitmap.display(holder.coverurlLarge, list.get(position).getCoverurlLarge(), phoneheight*150/1136,
                phoneheight*100/1136);

		holder.title.setText(list.get(position).getTitle());
		
		// Counts above 9999 are shown in units of ten thousand
		int playcount = Integer.valueOf(list.get(position).getPlays_count());
		if(playcount > 9999){
			double m = (double) playcount / 10000.0;
			DecimalFormat df = new DecimalFormat("#.0");
			String mm = df.format(m);
			holder.plays_count.setText(mm +"万 次播放");
		}else{
			holder.plays_count.setText(playcount+" 次播放");
		}
		
		// substring(0, 10) throws StringIndexOutOfBoundsException when the string is shorter than
		// ten characters.
		String lasttime = list.get(position).getLast_uptrack_at().substring(0, 10);
		holder.last_uptrack_at.setText("最后更新："+ lasttime);
		
		holder.delsubscibe.setOnClickListener(clickListener);
		// The tag is rewritten on every bind because a recycled row can now stand for a different
		// position. The listener reads it back as an Integer.
		holder.delsubscibe.setTag(position);
		
		return convertView;
	}

	/**
	 * Created only when a row is first inflated and stored as the view's tag, so recycled rows
	 * skip the findViewById lookups.
	 */
	private class Holder{
		ImageView coverurlLarge, delsubscibe;
		TextView title, plays_count, last_uptrack_at;
	}
}
