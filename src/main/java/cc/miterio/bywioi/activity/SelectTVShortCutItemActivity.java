/*
 * Lets the user replace one shortcut channel of a TV remote with another channel saved for the
 * same device. initView loads the user's channel rows for the passed channel's ir_device_id into a
 * plain list, with each row kept in channelNos at the same position as its label. Tapping a row
 * copies that channel's id, number, name and image onto the passed object, stores it through
 * UserDatabase and closes the screen. The back arrow closes the screen without saving.
 */
package cc.miterio.bywioi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷频道选择: picks the channel that replaces one row of the TV shortcut screen (extra
 * changeChannelNo), from the channels kept on the remote
 */
public class SelectTVShortCutItemActivity extends BaseFragmentActivity {

	/**
	 * Shortcut row being replaced, read from the intent extra; only the four channel fields are
	 * overwritten on it, so its other fields, such as ir_device_id, go back to the database as
	 * they came.
	 */
	private DBIrChannelNo changeChannelNo;
	private List<DBIrChannelNo> channelNos = new ArrayList<DBIrChannelNo>();
	private UserDatabase userDb;

	@Override
	protected int getContentViewID() {
		return R.layout.activity_select_shortcut_item;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		userDb = new UserDatabase(this);
		changeChannelNo = (DBIrChannelNo) getIntent().getSerializableExtra("changeChannelNo");
		((TextView) getView(R.id.title_content)).setText(R.string.tvguide_select_shortcut);
		((ImageView) getView(R.id.title_more)).setVisibility(View.INVISIBLE);
		getView(R.id.title_back).setOnClickListener(this);
		String u_id = MicroSmartApplication.getInstance().getU_id();
		List<String> names = new ArrayList<String>();
		// The extra must be present, because its ir_device_id selects the rows here. Each row
		// feeds both lists in the same pass, so list position p always maps to channelNos.get(p).
		// A label reads like "5  News": the number, two spaces, then the name.
		for (DBIrChannelNo no : userDb.queryDBIrPitch_on(u_id, changeChannelNo.ir_device_id)) {
			channelNos.add(no);
			names.add(no.channel_no + "  " + no.channel_name);
		}
		ListView listView = getView(R.id.select_shortcut_lv);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DBIrChannelNo no = channelNos.get(position);
				changeChannelNo.channel_id = no.channel_id;
				changeChannelNo.channel_no = no.channel_no;
				changeChannelNo.channel_name = no.channel_name;
				changeChannelNo.channel_img_src = no.channel_img_src;
				userDb.saveOrUpdateDBIrChannelNo(changeChannelNo);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once onDestroy runs, isFinishing() is true, so this only drops the screen from the
		// AppManager stack.
		AppManager.getAppManager().finishActivity(this);
	}
}
