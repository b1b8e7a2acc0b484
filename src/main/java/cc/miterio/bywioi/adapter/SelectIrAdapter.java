/*
 * Shows WifiDevices as a radio-button list. Each item_radio row has the device name, or a new-IR
 * default when the name is empty, and a checked or unchecked image taken from the item's
 * isSelected flag. setIrData swaps the list and redraws.
 */
package cc.miterio.bywioi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.List;

public class SelectIrAdapter extends BaseAdapter {


    private LayoutInflater layoutIn;
    private List<WifiDevices> wifiDevices;
    private ScreenInfo screenInfo;
    private static final int resourceID = R.layout.item_radio;

    public SelectIrAdapter(Context c, List<WifiDevices> objects) {
        super();
        wifiDevices=objects;
        layoutIn = LayoutInflater.from(c);
        screenInfo = new ScreenInfo((Activity) c);
    }

    
    /**
     * @param wifiDevices the wifiDevices to set
     */
    public void setIrData(List<WifiDevices> wifiDevices) {
        // Replaces the list reference and notifies the list view, so rows are rebuilt from the new
        // data.
        this.wifiDevices = wifiDevices;
        this.notifyDataSetChanged();
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = layoutIn.inflate(resourceID, null);
            // Row height is 88/1136 of the screen height, for example 148 px on a 1920 px screen.
            // It is set only on inflation, and recycled rows keep it.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenInfo.getHeight()*88/1136);
            convertView.setLayoutParams(param);
            vh.txtTitle = (TextView) convertView.findViewById(R.id.radio_title);
            vh.radio = (ImageView) convertView.findViewById(R.id.radio_rb);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        WifiDevices devices = (WifiDevices)getItem(position);
       
        String deviceName = devices.getName();
        // A null or empty name falls back to the newIR string.
        if(deviceName!=null&&deviceName.length()>0){
            vh.txtTitle.setText(deviceName);
        }else{
            vh.txtTitle.setText(R.string.newIR);
        }
        // Both branches set an image, so a recycled row never keeps the previous item's selection
        // mark.
        if (devices.isSelected) {
            vh.radio.setImageResource(R.drawable.radio_s);
        }else {
            vh.radio.setImageResource(R.drawable.radio);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return wifiDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView txtTitle;
        ImageView radio;
    }
}
