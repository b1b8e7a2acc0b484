/*
 * Shows the user's cloud backups as list rows, one per HomeCloudBackup, with only the creation
 * date visible. resfreshList swaps in a new list and triggers a redraw. getView reuses rows
 * through a ViewHolder and tags each row with its backup object.
 */
package cc.miterio.bywioi.backup.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.backup.bo.HomeCloudBackup;
import cc.miterio.bywioi.ir.util.PhoneTool;

import java.util.List;

public class DataBackupListAdapter extends BaseAdapter {
	private List<HomeCloudBackup> homeCloudBackup;
	LayoutInflater  inflater;
	private int itemH;
	public DataBackupListAdapter(Activity activity,List<HomeCloudBackup> homeCloudBackup) {
		super();
		this.homeCloudBackup = homeCloudBackup;
		this.inflater = LayoutInflater.from(activity);	
		int[] resolution = PhoneTool.obtainResolution(activity);
		// Scales a 90-unit row to the second value from obtainResolution, relative to 1136, using
		// integer division. For example, 1920 gives 1920*90/1136 = 152.
		itemH = resolution[1] * 90/ 1136;
	}	
	/**
	 * Stores the given list reference without copying it and notifies the list so visible rows are
	 * rebuilt.
	 */
	public void resfreshList(List<HomeCloudBackup> homeCloudBackup){
		this.homeCloudBackup = homeCloudBackup;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.homeCloudBackup.size();
	}

	@Override
	public Object getItem(int position) {
		return this.homeCloudBackup.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;		
		// Only newly inflated rows get the fixed itemH height and a new holder. Recycled rows
		// reuse the holder stored as their tag.
		if(convertView==null){
			holder=new ViewHolder();	
			convertView=inflater.inflate(R.layout.datasync_item, null);		
	        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemH);
	        convertView.setLayoutParams(layoutParams);  
	        holder.atta_id=(TextView) convertView.findViewById(R.id.atta_id);
	        holder.data_backup_time=(TextView) convertView.findViewById(R.id.data_backup_time);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}	
        convertView.setBackgroundResource(R.drawable.black_green_selector);
		HomeCloudBackup homeCloudBackupPojo = this.homeCloudBackup.get(position);
		holder.atta_id.setText( homeCloudBackupPojo.cloudBackupId);
		// The backup id is set on the row but hidden, so only the date shows.
		holder.atta_id.setVisibility(View.GONE);
		holder.data_backup_time.setText( homeCloudBackupPojo.createDate);
		// Stored under a separate key so the holder tag stays intact while code holding the row
		// view can read the backup object it displays.
		convertView.setTag(R.id.tag_homeCloudBackup, homeCloudBackupPojo);
		return convertView;
	}
	public class ViewHolder{
		private TextView atta_id;
		private TextView data_backup_time;
	}
}
