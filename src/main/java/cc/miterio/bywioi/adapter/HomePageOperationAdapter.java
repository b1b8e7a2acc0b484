/*
 * Binds a list of DeviceItem objects to the rows of the home page device list, inflating one
 * device_list row per item. Each row shows an icon chosen by DeviceIconAndStatusUtil, a name with
 * a per-type fallback, and a status string. For types "3" and "4" the row also shows what the
 * device is playing, and for type "3" it shows the light mode as well. These extra lines appear
 * only when DeviceStatusManage holds a status of 0 or 1 for the item's id. Every row is as wide as
 * the screen and takes a fixed share of the screen height, both measured once in the constructor.
 */
package cc.miterio.bywioi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.bo.DeviceItem;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.DeviceIconAndStatusUtil;

import java.util.List;

public class HomePageOperationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Set by the constructor and replaced by setData; the adapter keeps the list it is given, not
     * a copy.
     */
    private List<DeviceItem> deviceItems;

    /**
     * Screen width and height, captured once at construction; each row takes this width and a
     * height scaled from this height.
     */
    private int phonewidth;
    private int phoneheight;
    private Resources resources;

    /**
     * The context must be an Activity because it is cast for PhoneTool.getViewWandH; any other
     * Context throws ClassCastException. Index 0 of the result is used as the width and index 1 as
     * the height.
     */
    public HomePageOperationAdapter(Context c, List<DeviceItem> deviceItems) {
        this.deviceItems = deviceItems;
        phonewidth = PhoneTool.getViewWandH((Activity) c)[0];
        phoneheight = PhoneTool.getViewWandH((Activity) c)[1];
        inflater = LayoutInflater.from(c);
        resources = c.getResources();
    }

    /**
     * Swaps in a new list and tells the attached list view to redraw, so later getView calls read
     * the new items.
     */
    public void setData(List<DeviceItem> dies) {
        deviceItems = dies;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceItems.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A new view is inflated, and its child views cached in a Hodler tag,
        // only when no convertView is offered; otherwise the cached Hodler is reused. Every field
        // below must therefore be set again for each item, or values from another device stay on
        // screen.
        Hodler hodler = null;
        if (convertView == null) {
            hodler = new Hodler();
            convertView = inflater.inflate(R.layout.device_list, null);
            hodler.icon = (ImageView) convertView.findViewById(R.id.top_img);
            hodler.icon2 = (ImageView) convertView.findViewById(R.id.top_img_1);
            hodler.name = (TextView) convertView.findViewById(R.id.buttom_text);
            hodler.status = (TextView) convertView.findViewById(R.id.status);

            /*
             * 灯光状态和播放器状态控件
             */
            hodler.light_status = (TextView) convertView.findViewById(R.id.light_status);
            hodler.player_status = (TextView) convertView.findViewById(R.id.player_status);

            convertView.setTag(hodler);
        } else {
            hodler = (Hodler) convertView.getTag();
        }
        // Guards against a position past the end of the list, for example after the list shrank.
        // In that case the row keeps its previous content and only its size is set below.
        if (deviceItems.size() > position) {
            DeviceItem deviceItem = deviceItems.get(position);
            int pic = DeviceIconAndStatusUtil.getDeviceIcon(deviceItem);
            // A value of -1 from getDeviceIcon means no icon. INVISIBLE hides the image but keeps
            // its space in the layout, and a later item that has an icon makes it visible again.
            if (pic == -1) {
                hodler.icon.setVisibility(View.INVISIBLE);
            } else {
                hodler.icon.setVisibility(View.VISIBLE);
                hodler.icon.setImageResource(pic);
            }
            hodler.icon2.setImageResource(DeviceIconAndStatusUtil.getDeviceTopIcon(deviceItem.getDevice_type(), deviceItem.getDevice_icon(), deviceItem.getDevice_status()));
            String name = deviceItem.getDevice_name();
            // Unnamed devices get a default name by type code: "1" socket, "002" camera, "3"
            // cloud, "4" bamboo, and anything else a new remote.
            if ((name == null) || (name.length() == 0)) {
                if (deviceItem.getDevice_type().equals("1")) {
                    name = resources.getString(R.string.newSocket);
                } else if (deviceItem.getDevice_type().equals("002")) {
                    name = resources.getString(R.string.newCamera);
                } else if (deviceItem.getDevice_type().equals("3")) {
                    name = resources.getString(R.string.newCloud);
                } else if (deviceItem.getDevice_type().equals("4")) {
                    name = resources.getString(R.string.bamboo);
                } else {
                    name = resources.getString(R.string.new_remote);
                }
            }
            hodler.name.setText(name + "");
            hodler.status.setText(DeviceIconAndStatusUtil.getDeviceStatusString(deviceItem));

            // 灯光状态和播放器状态设置
            if ("3".equals(deviceItem.getDevice_type())) {
                // Type "3" rows always show the light line; type "4" rows hide it further down
                // once play info is present.
                hodler.light_status.setVisibility(View.VISIBLE);
                int status = -1;
                // The status comes from the shared DeviceStatusManage map, keyed by device id. A
                // device with no entry counts as -1 and gets both extra lines cleared.
                Integer deviceStatus = DeviceStatusManage.getDeviceStatus().get(deviceItem.getDevice_id());
                if (deviceStatus != null) {
                    status = deviceStatus.intValue();
                }
                // Only status 0 or 1 shows light and play details; any other value, such as -1,
                // takes the else branch and clears both lines.
                if (status == 0 || status == 1) {
                    // Both the play resource and the play control must be non-empty to show
                    // anything; if either is null or empty, both lines are cleared.
                    if (deviceItem.getPlayResource() == null || "".equals(deviceItem.getPlayResource()) || deviceItem.getPlayControl() == null || "".equals(deviceItem.getPlayControl())) {
                        hodler.light_status.setText("");
                        hodler.player_status.setText("");
                    } else {
                        // 灯光模式
                        if ("MoveHue".equalsIgnoreCase(deviceItem.getLightType()) || "SHLMode".equalsIgnoreCase(deviceItem.getLightType()) || "Ambient".equalsIgnoreCase(deviceItem.getLightType())) {
                            String light = resources.getString(R.string.RGB_open);
                            hodler.light_status.setText(light);
                        }
                        // Light types are matched case-insensitively. MoveHue, SHLMode and Ambient
                        // always read as RGB on. MoveSHL reads as RGB on unless getLight() is 0.
                        // MoveToLevel reads as white light on, or as lighting off when getLight()
                        // is 0. Any other light type leaves the text as it was.
                        if ("MoveSHL".equalsIgnoreCase(deviceItem.getLightType())) {
                            String light = resources.getString(R.string.RGB_open);
                            int c = deviceItem.getLight();
                            if (c == 0) {
                                light = resources.getString(R.string.Lighting_close);
                            }
                            hodler.light_status.setText(light);
                        }

                        if ("MoveToLevel".equalsIgnoreCase(deviceItem.getLightType())) {
                            int light = deviceItem.getLight();
                            if (light == 0) {
                                hodler.light_status.setText(R.string.Lighting_close);
                            } else {
                                hodler.light_status.setText(R.string.white_lights_on);
                            }
                        }

                        // 播放状态
                        String play_control = deviceItem.getPlayControl();
                        String resource_control = deviceItem.getPlayResource();
                        String modeOrder = deviceItem.getModeOrder();
                        // The Open mode order with a Child or Sleep resource is checked first and
                        // wins over the play control, so it shows even when the control is not
                        // Playing.
                        if (("Open".equalsIgnoreCase(modeOrder)) && ("Child".equalsIgnoreCase(resource_control) || "Sleep".equalsIgnoreCase(resource_control))) {
                            if ("Child".equalsIgnoreCase(resource_control)) {
                                hodler.player_status.setText(R.string.Children_Playing);
                            }
                            if ("Sleep".equalsIgnoreCase(resource_control)) {
                                hodler.player_status.setText(R.string.Sleep_mode);
                            }
                        } else if ("Playing".equalsIgnoreCase(play_control)
                                && "OnlineRadio".equalsIgnoreCase(resource_control)) {
                            // While Playing, the text depends on the resource: OnlineRadio shows
                            // the radio name, HimalayaSingle the Himalaya name, HimalayaAlbum or
                            // HimalayaAnchor the album track name, and any other resource the
                            // music name. A null or empty name gives an empty line.
                            String radioName = "";
                            if (deviceItem.getRadioName() != null && !"".equals(deviceItem.getRadioName())) {
                                radioName = deviceItem.getRadioName();
                            }
                            hodler.player_status.setText(radioName);

                        } else if ("Playing".equalsIgnoreCase(play_control)
                                && "HimalayaSingle".equalsIgnoreCase(resource_control)) {
                            String bookName = "";
                            if (deviceItem.getHimalayaName() != null && !"".equals(deviceItem.getHimalayaName())) {
                                bookName = deviceItem.getHimalayaName();
                            }
                            hodler.player_status.setText(bookName);

                        } else if ("Playing".equalsIgnoreCase(play_control)
                                && ("HimalayaAlbum".equalsIgnoreCase(resource_control)
                                || "HimalayaAnchor".equalsIgnoreCase(resource_control))) {
                            String AlbumName = "";
                            if (deviceItem.getAlbumTrackName() != null && !"".equals(deviceItem.getAlbumTrackName())) {
                                AlbumName = deviceItem.getAlbumTrackName();
                            }
                            hodler.player_status.setText(AlbumName);

                        } else if ("Playing".equalsIgnoreCase(play_control)) {
                            // When playing with no music name, player_status is cleared.
                            hodler.player_status.setText("");
                            if (deviceItem.getMusicName() != null && !"".equals(deviceItem.getMusicName())) {
                                String musicname = deviceItem.getMusicName();
                                hodler.player_status.setText(musicname);
                            }
                        } else {
                            // Not playing and not in Open Child/Sleep mode, so the player line is
                            // empty.
                            hodler.player_status.setText("");
                        }
                    }
                } else {
                    hodler.light_status.setText("");
                    hodler.player_status.setText("");
                }
            } else if ("4".equals(deviceItem.getDevice_type())) {
                // Type "4" uses the same status gate and play-resource rules as type "3", but it
                // has no light modes and no Open mode order check.
                int status = -1;
                Integer deviceStatus = DeviceStatusManage.getDeviceStatus().get(deviceItem.getDevice_id());
                if (deviceStatus != null) {
                    status = deviceStatus.intValue();
                }
                if (status == 0 || status == 1) {
                    if (deviceItem.getPlayResource() == null || "".equals(deviceItem.getPlayResource()) || deviceItem.getPlayControl() == null || "".equals(deviceItem.getPlayControl())) {
                        hodler.light_status.setText("");
                        hodler.player_status.setText("");
                    } else {
                        // A recycled row gets light_status back in the type "3" branch.
                        hodler.light_status.setVisibility(View.GONE);
                        // 播放状态
                        String play_control = deviceItem.getPlayControl();
                        String resource_control = deviceItem.getPlayResource();
                        if ("Playing".equalsIgnoreCase(play_control)
                                && "OnlineRadio".equalsIgnoreCase(resource_control)) {
                            String radioName = "";
                            if (deviceItem.getRadioName() != null && !"".equals(deviceItem.getRadioName())) {
                                radioName = deviceItem.getRadioName();
                            }
                            hodler.player_status.setText(radioName);

                        } else if ("Playing".equalsIgnoreCase(play_control)
                                && "HimalayaSingle".equalsIgnoreCase(resource_control)) {
                            String bookName = "";
                            if (deviceItem.getHimalayaName() != null && !"".equals(deviceItem.getHimalayaName())) {
                                bookName = deviceItem.getHimalayaName();
                            }
                            hodler.player_status.setText(bookName);

                        } else if ("Playing".equalsIgnoreCase(play_control)
                                && ("HimalayaAlbum".equalsIgnoreCase(resource_control)
                                || "HimalayaAnchor".equalsIgnoreCase(resource_control))) {
                            String AlbumName = "";
                            if (deviceItem.getAlbumTrackName() != null && !"".equals(deviceItem.getAlbumTrackName())) {
                                AlbumName = deviceItem.getAlbumTrackName();
                            }
                            hodler.player_status.setText(AlbumName);

                        } else if ("Playing".equalsIgnoreCase(play_control)) {
                            hodler.player_status.setText("");
                            if (deviceItem.getMusicName() != null && !"".equals(deviceItem.getMusicName())) {
                                String musicname = deviceItem.getMusicName();
                                hodler.player_status.setText(musicname);
                            }
                        } else {
                            hodler.player_status.setText("");
                        }
                    }
                } else {
                    hodler.light_status.setText("");
                    hodler.player_status.setText("");
                }
            } else {
                // Every other device type has no extra lines, so both are cleared to drop any text
                // left by a recycled row.
                hodler.light_status.setText("");
                hodler.player_status.setText("");
            }
        }

        // Row height is a fixed fraction of the screen height, 210/1920: a 1920 px screen gives
        // 210 px, and a 1280 px screen gives 1280 * 210 / 1920 = 140 px. Multiplying before
        // dividing keeps integer division from truncating the ratio to zero.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(phonewidth, phoneheight * 210 / 1920);
        // Applied on every call, including recycled views and positions past the end of the list.
        convertView.setLayoutParams(lp);

        return convertView;
    }

    /**
     * Cached child views of one device_list row, stored as the row's tag so findViewById runs only
     * once per inflated row.
     */
    class Hodler {
        ImageView icon;
        ImageView icon2;
        TextView name;
        TextView status;

        // 灯光状态和播放器状态
        TextView light_status;
        TextView player_status;
    }


}
