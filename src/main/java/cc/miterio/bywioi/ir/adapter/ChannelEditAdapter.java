/*
 * Shows a list of DBChannel rows, each with its name and channel number, and lets the user change
 * a number through a three-digit dialog. getView binds each row and hooks a tap on the number to
 * showEditNumberDialog for that row's position. The dialog splits the current number into three
 * digits with Helper.getNumbers, cycles each digit through 0 to 9 with plus and minus buttons, and
 * on OK writes the joined number back into the same DBChannel object. It then calls
 * notifyDataSetChanged so the row redraws with the new number.
 */
package cc.miterio.bywioi.ir.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.DBChannel;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.util.Helper;

import java.util.List;

/**
 * 编辑电视直播台
 * 
 */
public class ChannelEditAdapter extends ArrayAdapter<DBChannel> {

	private static final int RESOURCE_ID = R.layout.item_channel_edit;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Same list handed to the superclass, so chans.get(position) and getItem(position) return the
	 * same object, and a number changed in the dialog is seen by whoever else holds this list.
	 */
	private List<DBChannel> chans;
	private Handler handler;
	/**
	 * Holds the most recently opened dialog; the OK and Cancel listeners dismiss whatever this
	 * field refers to at the moment they are clicked.
	 */
	private Dialog dialog;
	private UserDatabase userDb;
	private boolean isNewChannel = false;

	public ChannelEditAdapter(Context context, List<DBChannel> chans,
			Handler handler, boolean isNewChannel) {
		super(context, RESOURCE_ID, chans);
		this.context = context;
		this.handler = handler;
		this.chans = chans;
		this.isNewChannel = isNewChannel;
		userDb = new UserDatabase(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// A row view is inflated only when no recycled view is offered; its child views are looked
		// up once and kept in the tag for later binds.
		if (convertView == null) {
			convertView = inflater.inflate(RESOURCE_ID, null);
			vh = new ViewHolder();
			vh.txtTitle = (TextView) convertView
					.findViewById(R.id.channel_edit_name);
			vh.txtNumber = (TextView) convertView
					.findViewById(R.id.channel_edit_numder);
			vh.move = (ImageButton) convertView
					.findViewById(R.id.channel_edit_moveIcon);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		DBChannel channel = getItem(position);
		vh.txtTitle.setText(channel.channel_name);
		vh.txtNumber.setText(channel.channel + "");
		// The listener is set on every bind, not only when the row is inflated, so a recycled row
		// opens the dialog for its current position rather than the one it was first built for.
		vh.txtNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditNumberDialog(position);
			}
		});
		return convertView;
	}

	/**
	 * 编辑频道
	 */
	private void showEditNumberDialog(final int position) {
		dialog = new Dialog(context, R.style.dialogStyle);
		View view = inflater.inflate(R.layout.dialog_channel_edit, null);
		dialog.setContentView(view);
		final EditText et1 = (EditText) view.findViewById(R.id.channel_edit_et1);
		final EditText et2 = (EditText) view.findViewById(R.id.channel_edit_et2);
		final EditText et3 = (EditText) view.findViewById(R.id.channel_edit_et3);
		// TYPE_NULL keeps the soft keyboard from opening; the plus and minus buttons below are
		// what change each digit.
		et1.setInputType(InputType.TYPE_NULL);
		et2.setInputType(InputType.TYPE_NULL);
		et3.setInputType(InputType.TYPE_NULL);
		
		final DBChannel  channel = chans.get(position);
		// The three fields are filled from indices 0 to 2, so the returned array must hold at
		// least three entries.
		String[] items = Helper.getNumbers(channel.channel);
		et1.setText(items[0]);
		et2.setText(items[1]);
		et3.setText(items[2]);
		
		ImageButton btn1Plus = (ImageButton) view.findViewById(R.id.channel_edit_btn1Plus);
		ImageButton btn2Plus = (ImageButton) view.findViewById(R.id.channel_edit_btn2Plus);
		ImageButton btn3Plus = (ImageButton) view.findViewById(R.id.channel_edit_btn3Plus);
		// Plus wraps after 9, so each field stays a single digit: 4 becomes 5, and 9 becomes 0.
		btn1Plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int temp = Integer.parseInt(et1.getText().toString());
				if (temp < 9) {
					temp++;
				} else {
					temp = 0;
				}
				et1.setText(temp + "");
			}
		});
		btn2Plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int temp = Integer.parseInt(et2.getText().toString());
				if (temp < 9) {
					temp++;
				} else {
					temp = 0;
				}
				et2.setText(temp + "");
			}
		});
		btn3Plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int temp = Integer.parseInt(et3.getText().toString());
				if (temp < 9) {
					temp++;
				} else {
					temp = 0;
				}
				et3.setText(temp + "");
			}
		});
		
		ImageButton btn1Sub = (ImageButton) view.findViewById(R.id.channel_edit_btn1Sub);
		ImageButton btn2Sub = (ImageButton) view.findViewById(R.id.channel_edit_btn2Sub);
		ImageButton btn3Sub = (ImageButton) view.findViewById(R.id.channel_edit_btn3Sub);
		// Minus wraps the other way: 5 becomes 4, and 0 becomes 9.
		btn1Sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int temp = Integer.parseInt(et1.getText().toString());
				if (temp > 0) {
					temp--;
				} else {
					temp = 9;
				}
				et1.setText(temp + "");
			}
		});
		btn2Sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int temp = Integer.parseInt(et2.getText().toString());
				if (temp > 0) {
					temp--;
				} else {
					temp = 9;
				}
				et2.setText(temp + "");
			}
		});
		btn3Sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int temp = Integer.parseInt(et3.getText().toString());
				if (temp > 0) {
					temp--;
				} else {
					temp = 9;
				}
				et3.setText(temp + "");
			}
		});
		Button btnOk = (Button) view.findViewById(R.id.dialog_channel_ok);
		Button btnCancel = (Button) view.findViewById(R.id.dialog_channel_cancel);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The digits are joined as text before parsing, so fields 0, 4 and 2 give "042",
				// which parses to 42; leading zeros are not kept in the stored number.
				String numberText = et1.getText().toString() + et2.getText() + et3.getText();
				int number = Integer.parseInt(numberText);
				channel.channel = number;
				// The item is changed in place, so redrawing is enough for the row to show the new
				// number.
				notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private class ViewHolder {
		TextView txtTitle;
		TextView txtNumber;
		ImageButton move;
	}

	private int getOtherLocation(int cId) {
		int size = chans.size();
		int index = -1;
		for (int i = 0; i < size; i++) {
			if (cId == chans.get(i).cId) {
				index = i;
				break;
			}
		}
		return index;
	}
}
