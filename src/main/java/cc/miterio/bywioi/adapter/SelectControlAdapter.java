/*
 * Lists DBUserRemoteControl entries by their name field, one select_control_item row each, with
 * the row height scaled to the screen.
 */
package cc.miterio.bywioi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.util.ScreenInfo;

import java.util.List;

public class SelectControlAdapter extends BaseAdapter {

    private LayoutInflater layoutIn;
    private List<DBUserRemoteControl> controls;
    private ScreenInfo screenInfo;
    private static final int resourceID = R.layout.select_control_item;


    /**
     * Keeps the passed list itself, so its size and contents drive getCount and getView. The
     * context must be an Activity for the ScreenInfo cast.
     */
    public SelectControlAdapter(Context c, List<DBUserRemoteControl> objects) {
        super();
        controls=objects;
        layoutIn = LayoutInflater.from(c);
        screenInfo = new ScreenInfo((Activity) c);
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = layoutIn.inflate(resourceID, null);
            // Height is 88/1136 of the screen height; for example, a 1920 px screen gives 1920 *
            // 88 / 1136 = 148 px. It is set only when a row is inflated, because recycled rows
            // keep it.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenInfo.getHeight()*88/1136);
            convertView.setLayoutParams(param);
            vh.textView=(TextView)convertView.findViewById(R.id.select_control_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DBUserRemoteControl devices = controls.get(position);
        vh.textView.setText(devices.name);
        return convertView;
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
        return position;
    }

    private class ViewHolder {
        TextView textView;

    }
}
