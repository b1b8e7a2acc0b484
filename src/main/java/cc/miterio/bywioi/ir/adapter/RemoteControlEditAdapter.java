/*
 * Builds one editable row per remote control directly inside a given LinearLayout, rather than
 * serving a list view. Each row's text field and check box write straight back into the
 * DBUserRemoteControl objects of the list passed in, so the caller reads edits from that same
 * list. initVew creates the rows. Each call appends a full new set without clearing rootView.
 */
package cc.miterio.bywioi.ir.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;

import java.util.List;

/**
 * 管理遥控器的适配器
 */
public class RemoteControlEditAdapter {

	private List<DBUserRemoteControl> data;
	private LayoutInflater layoutIn;
	private LinearLayout rootView;

	public RemoteControlEditAdapter(Context context,
			List<DBUserRemoteControl> data, LinearLayout rootView) {
		this.data = data;
		this.rootView = rootView;
		layoutIn = LayoutInflater.from(context);
	}

	public void initVew() {
		final int size = data.size();
		for (int i = 0; i < size; i++) {
			final DBUserRemoteControl remoteControl = data.get(i);
			View view = layoutIn.inflate(R.layout.item_remotecontrol_edit, null);
			final EditText etInput = (EditText) view
					.findViewById(R.id.remoteControl_edit_txtDevice);
			CheckBox cb = (CheckBox) view.findViewById(R.id.remoteControl_edit_cb);

			etInput.setText(remoteControl.name);
			// Places the cursor at the end of the loaded name.
			etInput.setSelection(etInput.getText().toString().length());
			etInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					String content = etInput.getText().toString();
					// Blank or whitespace-only input leaves the stored name as it was, so clearing
					// the field keeps the last non-blank name.
					if (content.trim().length() > 0) {
						remoteControl.name = content;
					}
				}
			});

			// The initial state is set before the listener is attached, so the listener does not
			// fire for the loaded value.
			cb.setChecked(remoteControl.isSelect);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					remoteControl.isSelect = isChecked;
				}
			});
			rootView.addView(view);
		}
	}
}
