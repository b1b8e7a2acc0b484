/*
 * Edits one saved remote control passed in as the "control" intent extra: its name, the uid of the
 * infrared device it is bound to, and its vibration flag. The edits are held in fields and written
 * to UserDatabase only when the save button finds a real change. initView loads the infrared
 * device list and the control's provider before findView builds the screen, because findView reads
 * both. The device picker popup stores the chosen uid in newIrId for the save step, and the delete
 * prompt removes the control's dependent records before the control itself. If the edited or
 * deleted control is the one cached in the application, that cache is refreshed or cleared.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.activity.ControlEditProviderActivity;
import cc.miterio.bywioi.activity.SelectIrDeviceActivity;
import cc.miterio.bywioi.activity.WioiBasedFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.dao.OperationDao;
import cc.miterio.bywioi.ir.adapter.InfraRedRadioAdapter;
import cc.miterio.bywioi.ir.bo.DBTvProvider;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备设置   Activity
 */
public class ControlModifyActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Context context;
    private ImageView titleBack;
    private TextView titleContent;
    private ImageView titleMore;
    private EditText setControlName;
    private Button selectIr_btn;
    private Button saveControlInfo;
    private List<WifiDevices> irDevices;
    /**
     * Uid of the infrared device bound in this screen. It is replaced by control.e_id in initView
     * and by the popup choice, and is compared with control.e_id on save.
     */
    private String newIrId = "";
    /**
     * Device whose uid matches the control's e_id, or the one picked in the popup; null when
     * nothing matches.
     */
    private WifiDevices irDevice;
    private PopupWindow chooseIrPW;
    /**
     * Popup rows: one per irDevices entry in the same order, then a trailing add row. Any index
     * below size-1 therefore maps straight into irDevices.
     */
    private ArrayList<SelectInfo> selects;
    private UserDatabase database;
    private DBUserRemoteControl control;
    private DBTvProvider provider;
    private MicroSmartApplication application;
    private ViewGroup control_modify_inc;
    private LinearLayout control_modify_ll;
    private ViewGroup isVibrator_ll;
    private ImageView isVibrator_iv;
    private ViewGroup controlChannelLook;
    private ViewGroup controlProviderEdit;
    private WifiDevicesDao devicesDao;
    /**
     * Edited values waiting for save; isVibratorValue "1" means on, anything else means off.
     */
    private String newControlName;
    private String isVibratorValue;
    private ViewGroup control_share_ll;
    private TextView addOrchange_tv;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        context = this;
        application = MicroSmartApplication.getInstance();
        database = new UserDatabase(context);
        devicesDao = new WifiDevicesDao(context);
        selects = new ArrayList<>();
        // The checks below allow control to be null; its fields seed the edited values.
        control = (DBUserRemoteControl) getIntent().getSerializableExtra("control");
        if (control != null) {
            newControlName = control.name;
            newIrId = control.e_id;
            isVibratorValue = control.isVibrator;
        }
        //红外设备
        irDevices = devicesDao.queryAllOutletsByType(application.getU_id(), "2");
        // The loop has no break, so if two devices share the uid, the later one becomes irDevice.
        if (irDevices != null && irDevices.size() > 0 && control != null && control.e_id != null) {
            //以当前控制端关联的红外设备id为准,而不是选定标记准
            int length = irDevices.size();
            for (int i = 0; i < length; i++) {
                if (control.e_id.equals(irDevices.get(i).getUid())) {
                    irDevice = irDevices.get(i);
                }
            }
        }
        //提供商
        provider = database.queryTvProvider(String.valueOf(control.id), application.getU_id());
        // This must run after irDevice and provider are set, since findView reads both.
        findView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设备
        irDevices = devicesDao.queryAllOutletsByType(application.getU_id(), "2");
    }

    @SuppressWarnings("deprecation")
    private void findView() {
        // 绑定视图
        titleBack = (ImageView) getView(R.id.title_back);
        titleBack.setOnClickListener(this);
        titleContent = (TextView) getView(R.id.title_content);
        titleContent.setText(R.string.deviceSetting);
        titleMore = (ImageView) getView(R.id.title_more);
        titleMore.setOnClickListener(this);

        control_modify_inc = (ViewGroup) getView(R.id.control_modify_inc);
        // Fixed design heights (96 and 1040) are handed to PhoneUtil to size the title bar and the
        // content area.
        PhoneUtil.setLinearLayoutTitleHeight(this, control_modify_inc, 96, -1);
        control_modify_ll = (LinearLayout) getView(R.id.control_modify_ll);
        PhoneUtil.setLinearLayoutTitleHeight(this, control_modify_ll, 1040, -1);

        setControlName = (EditText) getView(R.id.setControlName);
        setControlName.setText(control.name);
        //把光标设置到文字结尾位置
        setControlName.setSelection(setControlName.getText().length());

        selectIr_btn = (Button) getView(R.id.selectIr_btn);
        // With no matching device, the button keeps the text from its layout.
        if (irDevice != null) {
            if (irDevice.getName() == null || irDevice.getName().length() == 0) {
                selectIr_btn.setText(R.string.newIR);
            } else {
                selectIr_btn.setText(irDevice.getName());
            }
        }

        selectIr_btn.setOnClickListener(this);
        isVibrator_ll = (ViewGroup) getView(R.id.isVibrator_ll);
        isVibrator_ll.setOnClickListener(this);
        isVibrator_iv = (ImageView) getView(R.id.isVibrator_iv);
        // The checkbox icon mirrors the stored flag: only "1" shows as selected, and null or other
        // values show unselected.
        if (control != null && control.isVibrator != null && control.isVibrator.equals("1")) {
            isVibrator_iv.setImageResource(R.drawable.selected);
        } else {
            isVibrator_iv.setImageResource(R.drawable.unselect);
        }
        controlChannelLook = (ViewGroup) getView(R.id.controlChannelLook);
        controlChannelLook.setOnClickListener(this);
        controlProviderEdit = (ViewGroup) getView(R.id.controlProviderEdit);
        controlProviderEdit.setOnClickListener(this);
        // For types "02" and "04" both entries are hidden. addOrchange_tv is only looked up for
        // the other types, and its label depends on whether a provider row exists.
        if (control != null && control.type != null && (control.type.equals("02") || control.type.equals("04"))) {
            controlChannelLook.setVisibility(View.INVISIBLE);
            controlProviderEdit.setVisibility(View.INVISIBLE);
        } else {
            addOrchange_tv = (TextView) getView(R.id.addOrchange_tv);
            if (provider != null) {
                addOrchange_tv.setText(R.string.changeProvider);
            } else {
                addOrchange_tv.setText(R.string.addProvider);
            }
        }
        saveControlInfo = (Button) getView(R.id.saveControlInfo);
        saveControlInfo.setOnClickListener(this);

        control_share_ll = (ViewGroup) getView(R.id.control_share_ll);
        //注意：定制状态不能共享
        if (control != null && control.type != null && control.type.equals("04")) {
            control_share_ll.setVisibility(View.INVISIBLE);
        } else {
            control_share_ll.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 选择红外设备
            case R.id.selectIr_btn:
                initIrDevices();
                break;
            //设置震动
            case R.id.isVibrator_ll:
                // Toggles only the edited value and the icon; nothing is stored until save. Any
                // value other than "1", including null, becomes "1".
                if ("1".equals(isVibratorValue)) {
                    isVibratorValue = "0";
                    isVibrator_iv.setImageResource(R.drawable.unselect);
                } else {
                    isVibratorValue = "1";
                    isVibrator_iv.setImageResource(R.drawable.selected);
                }
                break;
            //控制共享
            case R.id.control_share_ll:
                Intent intent = new Intent(ControlModifyActivity.this, ControlShareActivity.class);
                intent.putExtra("control", control);
                startActivity(intent);
                break;

            case R.id.controlChannelLook:
                // The provider is queried again because it may have been added in the provider
                // editor since initView ran.
                provider = database.queryTvProvider(control.id + "", application.getU_id());
                if (provider != null) {
                    Intent intent111 = new Intent(ControlModifyActivity.this, ControlChannelListActivity.class);
                    intent111.putExtra("controlID", control.id + "");
                    intent111.putExtra("irDevice", control);
                    startActivity(intent111);
                } else {
                    ToastUtil.show(context, R.string.noAddProvider, 0);
                }
                break;
            case R.id.controlProviderEdit:
                // The control is handed over through application fields, not the intent. The new
                // activity starts after this handler returns, so the assignments after
                // startActivity are already in place then.
                application.isShowControlBasedActivity = true;
                Intent intent1 = new Intent(ControlModifyActivity.this, ControlEditProviderActivity.class);
                intent1.putExtra("value", 3);
                startActivity(intent1);
                application.remoteControl = control;
                application.setNowUsercontrol(control);
                break;
            // 保存当前页面的数据
            case R.id.saveControlInfo:
                // Trimming means a name made only of spaces is rejected like an empty one.
                newControlName = setControlName.getText().toString().trim();
                if (newControlName == null || newControlName.length() == 0) {
                    ToastUtil.show(context, R.string.deviceNameNull, 0);
                } else {
                    //没有做任何的修改
                    if (newControlName.equals(control.name) && TextUtils.equals(newIrId, control.e_id) && TextUtils.equals(isVibratorValue, control.isVibrator)) {
                        ToastUtil.show(context, R.string.infoNoEdit, 0);
                    } else {
                        //修改了控制端名称或绑定的红外或短信震动提示
                        control.e_id = newIrId;
                        control.name = newControlName;
                        control.isVibrator = isVibratorValue;
                        //保存修改控制端信息
                        database.saveOrUpdateRemoteControl(control);
                        ToastUtil.show(context, R.string.deviceInfoModificationSucceed, 0);
                        //如果接入的是当前使用的控制端，则刷新缓存内容
                        if (application.getNowUsercontrol() != null && control.id == application.getNowUsercontrol().id) {
                            application.setNowUsercontrol(control);
                        }
                        finish();
                    }
                }
                break;
            case R.id.title_back:
                // 返回
                finish();
                break;
            case R.id.title_more:
                //删除控制端
                PromptPopUtil.getInstance().showPromptPop(this, getString(R.string.isDeleteThisControl),
                        getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PromptPopUtil.getInstance().dismissPop();
                                //如果接入的是当前使用的控制端，则清除缓存内容
                                if (application.getNowUsercontrol() != null && control.id == application.getNowUsercontrol().id) {
                                    application.setNowUsercontrol(null);
                                }
                                // 删除子控制
                                database.deleteInfraRedByIrId(control.id + "", application.getU_id());
                                //删除操作信息
                                new OperationDao(context).delOperationById(control.uuid, application.getU_id());
                                //级联删除提供商和频道
                                if (control.type.equals("01") || control.type.equals("03")) {
                                    //删除提供商
                                    database.deleteTvProvider(String.valueOf(control.id), application.getU_id());
                                    //删除频道
                                    database.deleteChannelNo(String.valueOf(control.id), application.getU_id());
                                } else if (control.type.equals("04")) {
                                    //定制状态
                                    database.delIrDefinedsByIrID(String.valueOf(control.id), application.getU_id());
                                }
                                //删除控制端
                                database.deleteRemoteControl(control);
                                // This screen finishes and the control list opens in its place.
                                finish();
                                //跳转到控制列表页
                                Intent intent = new Intent(context, WioiBasedFragmentActivity.class);
                                startActivity(intent);
                            }
                        });

                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void initIrDevices() {
        // The rows are rebuilt on each open, so their checked state comes from the isSelected
        // flags in the current irDevices list.
        selects.clear();
        boolean falg;
        int length = irDevices.size();
        for (int i = 0; i < length; i++) {
            if (irDevices.get(i).isSelected) {
                falg = true;
            } else {
                falg = false;
            }
            // A device with no name gets an empty title; the confirm handler checks for that.
            selects.add(new SelectInfo(irDevices.get(i).getName() == null ? "" : irDevices.get(i).getName(), falg));
        }
        //最后一个选项为添加按钮
        selects.add(new SelectInfo(getString(R.string.add_ir), false));
        final View view = LayoutInflater.from(context).inflate(R.layout.select_listview_pop_, null);
        chooseIrPW = null;
        chooseIrPW = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        chooseIrPW.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        chooseIrPW.setOutsideTouchable(false);
        chooseIrPW.setAnimationStyle(R.style.gender_dialog);
        chooseIrPW.setTouchable(true);
        chooseIrPW.setFocusable(true);
        // 绑定视图
        ImageView choose_cancel = (ImageView) view.findViewById(R.id.choose_cancel);
        TextView choose_title = (TextView) view.findViewById(R.id.choose_title);
        choose_title.setText(R.string.chooseIrDevice);
        final ImageView choose_confirm = (ImageView) view.findViewById(R.id.choose_confirm);
        // 响应确定按钮
        choose_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseIrPW.dismiss();
                // The tag holds the chosen row index as text. -1 leaves everything unchanged. The
                // add row is never written to the tag, so p always indexes irDevices.
                int p = Integer.valueOf((String) v.getTag());
                if (p != -1) {
                    // An empty title means the device has no name, so a generic label is shown;
                    // otherwise Helper builds the text from the checked row.
                    if (selects.get(p).title.length() == 0) {
                        selectIr_btn.setText(context.getString(R.string.newDevice));
                    } else {
                        selectIr_btn.setText(Helper.getSelect(selects));
                    }
                    irDevice = irDevices.get(p);
                    newIrId = irDevice.getUid();
                    //改变选中状态
                    for (WifiDevices wifiDevices : irDevices) {
                        wifiDevices.isSelected = false;
                    }
                    irDevice.isSelected = true;
                }
            }
        });

        // The starting tag is the row checked when the popup opens, so confirming without a tap
        // keeps that choice.
        choose_confirm.setTag(Helper.getSelectPosition(selects) + "");
        LinearLayout choose_lv_p = (LinearLayout) view.findViewById(R.id.choose_lv_p);

        ListView listView = (ListView) view.findViewById(R.id.choose_lv);

        final InfraRedRadioAdapter adapter = new InfraRedRadioAdapter((Activity) context, selects);
        listView.setAdapter(adapter);
        int count = selects.size();
        ScreenInfo screenInfo = new ScreenInfo((Activity) context);
        int height;
        // The row height is screen height * 88 / 1136, in integer math from left to right, and at
        // most 4 rows are shown. For a 1920 px screen: 1920*88/1136 = 148, so 3 rows give 444 and
        // 7 rows are capped at 592.
        if (count <= 4) {
            height = screenInfo.getHeight() * 88 / 1136 * count;
        } else {
            height = screenInfo.getHeight() * 88 / 1136 * 4;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        choose_lv_p.setLayoutParams(layoutParams);
        //点击选择
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the last row opens the add-device screen instead of selecting. The new
                // device appears after onResume reloads the list.
                if (position == selects.size() - 1) {
                    chooseIrPW.dismiss();
                    //添加设备
                    startActivity(new Intent(context, SelectIrDeviceActivity.class));
                } else {
                    //改变选中状态
                    Helper.changeAll(selects, false);
                    // Single choice: all rows are unchecked, then the tapped one is checked. The
                    // tag is updated so confirm applies this row.
                    selects.get(position).select = true;
                    adapter.notifyDataSetChanged();
                    choose_confirm.setTag(position + "");
                }
            }
        });

        // 响应取消按钮
        choose_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup; row flags changed by taps stay in selects until
                // the next open rebuilds them.
                chooseIrPW.dismiss();
            }
        });
        // 显示弹窗
        chooseIrPW.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    protected int getContentViewID() {
        // The layout that supplies every view id looked up in findView.
        return R.layout.control_modify;
    }
}
