/*
 * Shows search results as rows holding each item's f2 text, reusing inflated rows through a holder
 * kept in the view tag.
 */
package cc.miterio.bywioi.ir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.VideoSearchJsonItem;

import java.util.List;

public class VideoSearchAdapter extends ArrayAdapter<VideoSearchJsonItem> {

	private final static int recouresID = R.layout.item_video_search;
	private LayoutInflater layoutIn;

	public VideoSearchAdapter(Context context, List<VideoSearchJsonItem> objects) {
		super(context, recouresID, objects);
		this.layoutIn = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// text view cached; otherwise the holder from getTag is reused.
		if (convertView == null) {
			convertView = layoutIn.inflate(R.layout.item_video_search, null);
			vh = new ViewHolder();
			vh.txtName = (TextView) convertView.findViewById(R.id.video_search_txtName);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		VideoSearchJsonItem item = getItem(position);

		// The text is set on every call, so a recycled row never keeps the previous item's text.
		vh.txtName.setText(item.f2);
		return convertView;
	}

	private class ViewHolder {
		TextView txtName;
	}

}
