/*
 * Binds SpecialCount items to rows that show a cover image, a title and the first ten characters
 * of the creation field after a label. The screen height is read once in the constructor and sizes
 * the image. The context must therefore be an Activity. The list passed in is kept and read
 * directly, with no method to replace it and no click handling.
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
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class VoiceAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	private List<SpecialCount> list;
	private int phonewidth;
	private int phoneheight;
	private FinalBitmap _FinalBitmap;

	public VoiceAdapter(Context context, List<SpecialCount> list) {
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
		Holder holder=null;
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.voiceadapter, null);
			holder.voice_img=(ImageView) convertView.findViewById(R.id.voice_img);
			// The image box is a square of 100/1136 of the screen height. A height of 1136 gives
			// exactly 100 px.
			LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(phoneheight*100/1136,
                    phoneheight*100/1136);
			titleimagelp.gravity=Gravity.CENTER;
			holder.voice_img.setLayoutParams(titleimagelp);
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.lasttime=(TextView) convertView.findViewById(R.id.lasttime);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		// The decode size requested is 200/1136 by 100/1136 of the height, which is twice as wide
		// as the square box set when the row is inflated.
		_FinalBitmap.display(holder.voice_img, list.get(position).getCoverurlLarge(),phoneheight*200/1136,
				phoneheight*100/1136);
		holder.title.setText(list.get(position).getTitle());
		// The creation string must be at least ten characters long, or substring throws.
		String time = list.get(position).getCreated_at().substring(0, 10);
		holder.lasttime.setText("更新时间："+time);
		return convertView;
	}

	private class Holder{
		ImageView voice_img;
		TextView title,lasttime;
	}
}
