/*
 * Builds a fixed two-entry list of mode tiles, each an icon above a caption, from drawable and
 * string resources. InitImgList fills the drawable list and the caption list in the same order, so
 * index n of one belongs with index n of the other. getCount follows the caption list. Icon and
 * caption sizes are scaled from the screen height reported by PhoneTool.
 */
package cc.miterio.bywioi.yun.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;
import java.util.List;

public class ModelAdapter extends BaseAdapter {

	private Context context;
	private List<Drawable> drawables = new ArrayList<Drawable>();
	private List<String> value = new ArrayList<String>();
	private int phonewidth;
	private int phoneheight;

	public ModelAdapter(Context context) {
		this.context = context;
		InitImgList();
		// The context is cast to Activity, so this adapter can only be built from an Activity.
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
	}

	private void InitImgList() {
		drawables.add(context.getResources().getDrawable(R.drawable.child_icon));
		drawables.add(context.getResources().getDrawable(R.drawable.sleep_icon));
		value.add(context.getString(R.string.child_model));
		value.add(context.getString(R.string.sleep_model));
	}
	@Override
	public int getCount() {
		return value.size();
	}

	@Override
	public Object getItem(int position) {
		return value.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.model, null);
			holder.cover_img = (ImageView) convertView.findViewById(R.id.cover_img);
			// Sizes are fractions of a 1136-pixel reference height. On a 1920-pixel-tall screen
			// the square icon is 1920*80/1136 = 135 pixels, and the caption box is 1920*80/640 =
			// 240 wide and 1920*40/1136 = 67 tall, with a 16-pixel bottom margin. These sizes are
			// set only when a tile is first inflated.
			LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(phoneheight * 80 / 1136, phoneheight * 80 / 1136);
			titleimagelp.gravity = Gravity.CENTER ;
			holder.cover_img.setLayoutParams(titleimagelp);
			LinearLayout.LayoutParams titlelp = new LinearLayout.LayoutParams(
					phoneheight * 80 / 640, phoneheight
							* 40 / 1136);
			titlelp.setMargins(0, 0, 0, phoneheight * 10 / 1136);
			titlelp.gravity = Gravity.CENTER ;
			holder.cover_title = (TextView) convertView
					.findViewById(R.id.cover_title);
			holder.cover_title.setLayoutParams(titlelp);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.cover_img.setImageDrawable(drawables.get(position));
		holder.cover_title.setText(value.get(position));
		return convertView;
	}
	private class Holder {
		TextView cover_title;
		ImageView cover_img;
	}
}
