/*
 * Lists video group items, with every row showing the name passed to the constructor next to that
 * item's fs value; each row is inflated once and then reused through a holder kept in the view
 * tag.
 */
package cc.miterio.bywioi.ir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.VideoGroupJsonItem;

import java.util.List;

/**
 * 视频来源适配器
 */
public class VideoGroupAdapter extends ArrayAdapter<VideoGroupJsonItem> {

	private static final int resourceID = R.layout.item_video_group;
	private LayoutInflater layoutIn;

	private String name;

	public VideoGroupAdapter(Context context, List<VideoGroupJsonItem> objects, String name) {
		super(context, resourceID, objects);

		layoutIn = LayoutInflater.from(context);

		this.name = name;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = layoutIn.inflate(R.layout.item_video_group, null);
			vh = new ViewHolder();
			vh.txtNumber = (TextView) convertView.findViewById(R.id.video_group_txtNumber);
			vh.txtName = (TextView) convertView.findViewById(R.id.video_group_txtName);

			// Storing the holder lets the else branch reach both text views without calling
			// findViewById again.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		VideoGroupJsonItem videoGroup = getItem(position);

		// The name comes from the constructor, not from the item, so it is the same on every row;
		// only txtNumber changes with position.
		vh.txtName.setText(name);
		vh.txtNumber.setText(videoGroup.fs);
		return convertView;
	}

	private class ViewHolder {
		TextView txtNumber;
		TextView txtName;
	}

}
