/*
 * Shows the user's chosen remote controls as rows with a name and a delete icon. The list passed
 * in is held by reference, so removing a row also removes it from the caller's list. The removal
 * is written to the database before the list changes. Row height is 70/1136 of
 * ScreenInfo.getHeight(); for example, 1920 gives 118.
 */
package cc.miterio.bywioi.ir.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.util.ScreenInfo;

import java.util.List;

/**
 * 已选中遥控器的适配器
 *
 */
public class IrControlListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DBUserRemoteControl> controls;
	private UserDatabase database;
	private ScreenInfo screenInfo;
	


	public IrControlListAdapter(Activity activity,
			List<DBUserRemoteControl> controls) {
		this.controls = controls;
		screenInfo= new ScreenInfo(activity);
		inflater = LayoutInflater.from(activity);
		database = new UserDatabase(activity);
	}
	@Override
	public int getCount() {
		return controls.size();
	}

	@Override
	public Object getItem(int position) {
		return controls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as IDs, so IDs shift whenever an entry is removed.
		return position;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_check, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					screenInfo.getHeight()*70/1136);
			convertView.setLayoutParams(param);
			convertView.setBackgroundResource(R.drawable.textfield_default_holo_light);
			holder.textView = (TextView) convertView.findViewById(R.id.check_title);
			holder.imageView= (ImageView) convertView.findViewById(R.id.check_cb);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.textView.setText(controls.get(position).name);
		// Gravity, colour and icon are set on every bind, not only when the row is inflated, so
		// recycled rows look the same.
		holder.textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
		holder.textView.setTextColor(Color.WHITE);
		holder.imageView.setImageResource(R.drawable.xicon);
		

		// The listener is re-created on every bind so that it captures the row's current position.
		// A click clears e_id, persists the control through UserDatabase, then drops it from the
		// list and redraws.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controls.get(position).e_id="";
				database.saveOrUpdateRemoteControl(controls.get(position));
				controls.remove(position);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	private class Holder {
		private TextView textView;
		private ImageView imageView;
	}

}
