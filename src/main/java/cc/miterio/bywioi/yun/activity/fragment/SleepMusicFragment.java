/*
 * Shows the device's "Sleep" playlist as a paged list and lets the user pick the play order,
 * multi-select and delete entries, and open two other fragments to add music. Requests go out as
 * byte commands through JNAction, and all replies come back through the broadcast receiver, which
 * appends pages to datalist or removes deleted entries and then posts to the handler so the
 * adapter refreshes. A device query and a 2.5 s handler message race each other, and whichever
 * comes first sets sign and drops the query listener. The chosen cycle mode is broadcast back both
 * when the back button is pressed and when the view is destroyed.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.YunDuoMusicFragment;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.core.QueryDeviceAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.adapter.ChildMusicAdapter;
import cc.miterio.bywioi.yun.bo.ManageListData;
import cc.miterio.bywioi.zlistview.ZListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepMusicFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ICmdListener.QGListener {

    private LinearLayout editAll;
    private TextView deleteSure;
    private Context context;
    private View view;
    private String uid;
    private LinearLayout music_bottom;
    private ChildMusicAdapter adapter;
    /**
     * Play order: 2 marks the order button, 3 marks the random button; a -1 argument is turned
     * into 2 and the final value is broadcast on exit.
     */
    private int cycleMode = 0;
    private TextView orderplay, randomplay;
    /**
     * Set to 2 or 3 together with cycleMode whenever a play-order button is highlighted; stays -1
     * if the argument matched neither.
     */
    private int biaozhi = -1;
    private ImageView chooseButton;
    private TextView right;
    private ImageButton ivTitleBtnLeft;
    private ImageButton ivTitleBtnRight;
    private TextView localMusic, NetMusic, edit, unEdit;
    private TextView ivTitleName;
    /**
     * List mode: 1 is edit mode, where taps select rows; edit mode can only be entered from 0 or
     * 2, and leaving it resets to 0.
     */
    private int type = 0;
    private int event;
    /**
     * Select-all toggle inside edit mode: 0 means the next editAll tap selects every row, 1 means
     * it clears them.
     */
    private int editType = 0;
    private JNBase jnBase = new JNBase();
    /**
     * One-based page of the list query; it is raised by one before each further query and reset to
     * 1 when a reload broadcast arrives.
     */
    private int page = 1;
    /**
     * Page count from the last query reply; it stays 0 until the first reply, which the onLoad
     * handler treats as "not known yet".
     */
    private int TotalPage;
    private MyReceiver receiver;
    /**
     * Shared with the adapter, so each reply appends to it in place and the handler only needs to
     * hand it back to the adapter.
     */
    private List<ManageListData> datalist = new ArrayList<ManageListData>();
    private ZListView listView;
    private String name;
    private int lastItem;
    /**
     * Rows chosen for deletion; filled by deleteSure, used to remove them from datalist when the
     * delete reply arrives, and then cleared.
     */
    private List<ManageListData> datas = new ArrayList<ManageListData>();
    private int count;
    private LinearLayout musictop;
    private PopupWindow popupwindow;
    private View customView;
    private QueryDeviceAction queryDeviceAction;
    private JNAction jnAction;
    /**
     * 0 until the device query settles, 1 if onQueryDevice answered before the 2.5 s timeout, 2 if
     * the timeout fired first.
     */
    private int sign = 0;
    private String isEnable = null;
    /**
     * Gates the local-music entry; false until a cloud-disk status reply says "Enable".
     */
    private boolean isUse = false;
    /**
     * Makes the "no more music" toast in onLoad appear only once per fragment instance.
     */
    private boolean isFirst = false;
    private WifiDevices wifiDevice;
    private WifiDevicesDao wifiDevicesDao;
    private MicroSmartApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        application = MicroSmartApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.child_music, null);
        Bundle bundle = getArguments();
        if (null != bundle) {
            uid = bundle.getString("uid");
        }
        wifiDevicesDao = new WifiDevicesDao(context);
        wifiDevice = wifiDevicesDao.queryOutletByUid(uid, application.getU_id());
        // Without arguments the mode falls back to 0, which highlights neither play-order button
        // below.
        cycleMode = bundle != null ? bundle.getInt("cycleMode", 0) : 0;
        if (cycleMode == -1) {
            cycleMode = 2;
        }
        jnAction = new JNAction(context);
        queryDeviceAction = new QueryDeviceAction(context);
        if (event == 110) {
            name = "/song";
        } else if (event == 111) {
            name = "/story";
        }

        // The chooser popup fills the whole screen, so a touch anywhere on it reaches customView
        // and closes it.
        customView = LayoutInflater.from(context).inflate(R.layout.choose_music_model, null);
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
        // Sends the page-1 list query right away, and then the cloud-disk status query 2 s later,
        // so isUse stays false for at least that long.
        loadMoreData();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadMore();
            }
        }, 2000);
        // Highlights the button for the incoming mode; 0 and any other value leave both buttons
        // plain.
        if (cycleMode == 2) {
            orderplay.setBackgroundResource(R.drawable.register2);

            randomplay.setBackgroundResource(0);
            biaozhi = 2;
        } else if (cycleMode == 3) {
            orderplay.setBackgroundResource(0);
            randomplay.setBackgroundResource(R.drawable.register2);
            biaozhi = 3;

        }
        // 注册广播
        receiver = new MyReceiver();
        // Receives all command replies for this fragment; it must be registered before the queries
        // are answered, or their results are lost.
        BroadcastUtil.recBroadcast(receiver, context, "SleepMusicFragment");
        qgListener();
        // The listener is registered before the query is sent so onQueryDevice cannot miss a quick
        // answer.
        byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(wifiDevice.getUid());
        // 查询异网设备
        queryDeviceAction.queryDevice(qgCmd, "SleepMusicFragment");
        // Timeout for the device query: if onQueryDevice runs first it cancels this message,
        // otherwise message 4 sets sign to 2 and unregisters the listener.
        handler.sendEmptyMessageDelayed(4, 2500);
        // Looked up in the host activity, not in this view; onDestroyView hides it.
        musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        view.setFocusableInTouchMode(true);
        view.requestFocus();

    }

    private void qgListener() {
        // Removing first means a repeated call does not register the fragment a second time.
        CmdListenerManage.getInstance().removeQgListener(this);
        CmdListenerManage.getInstance().addQgListener(this);
    }

    // 加载数据
    private void loadMoreData() {
        int sessionId = 0;
        // A session id is sent only when SocketModel reports mode 2 for this device; otherwise the
        // request carries 0.
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }

        // Queries the current page and passes datalist along; the reply is handled in MyReceiver
        // under the RESMANAGELIST head.
        byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4, "Sleep", "", page, 4, datalist);
        jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "SleepMusicFragment", true, 4);
    }

    private void loadMore() {
        int sessionId = 0;
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        // Asks for the cloud-disk status; the reply's IsEnable field sets isUse.
        byte[] jn = jnBase.getUStatus(wifiDevice.getUid(), sessionId);
        jnAction.jnControl(JsCmdHead.RESCLOUNDDISKSTATUS, jn, wifiDevice, "SleepMusicFragment", true, 4);

    }

    private void initView() {
        chooseButton = (ImageView) view.findViewById(R.id.chooseButton);

        editAll = (LinearLayout) view.findViewById(R.id.editAll);
        editAll.setOnClickListener(this);

        music_bottom = (LinearLayout) view.findViewById(R.id.music_bottom);


        ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
        ivTitleBtnRight.setVisibility(View.GONE);

        right = (TextView) view.findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setText(R.string.add);
        right.setOnClickListener(this);

        orderplay = (TextView) view.findViewById(R.id.orderplay);
        orderplay.setOnClickListener(this);

        randomplay = (TextView) view.findViewById(R.id.randomplay);
        randomplay.setOnClickListener(this);

        ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.sleepContent);

        edit = (TextView) view.findViewById(R.id.edit);
        edit.setOnClickListener(this);

        unEdit = (TextView) view.findViewById(R.id.unEdit);
        unEdit.setOnClickListener(this);

        deleteSure = (TextView) view.findViewById(R.id.deleteSure);
        deleteSure.setOnClickListener(this);

        ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setImageResource(R.drawable.back_head);
        ivTitleBtnLeft.setOnClickListener(this);

        listView = (ZListView) view.findViewById(R.id.lis);
        adapter = new ChildMusicAdapter(context, datalist);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(new ZListView.IXListViewListener() {

            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with TotalPage 3, the first two pulls fetch pages 2 and 3, and
                        // the third only shows the toast.
                        if (page < TotalPage) {
                            page += 1;
                            loadMoreData();
                        } else {
                            ToastUtil.showToast(context, R.string.noMore_Music);
                        }
                        // Runs on both branches, so the footer always stops spinning after the 1 s
                        // delay.
                        listView.stopLoadMore();
                    }
                }, 1000);

            }
        });

        listView.setOnLoadListener(new ZListView.OnLoadingListener() {
            @Override
            public void onLoad() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Until the first query reply has set TotalPage, a load request is ignored
                        // and the footer is not finished.
                        if (TotalPage != 0) {


                            if (page < TotalPage) {
                                page += 1;
                                loadMoreData();
                            } else {
                                listView.finishLoading();
                                listView.remove();
                                if (!isFirst) {
                                    ToastUtil.showToast(context, R.string.noMore_Music);
                                    isFirst = true;
                                }

                            }
                            listView.finishLoading();
                        }


                    }
                }, 1000);


            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Taps change the selection only in edit mode; in other modes they do nothing.
        if (type == 1) {

            if (adapter.isItemSelected(position)) {
                adapter.removeSelected(position);
                // With a single row, selecting or unselecting it is the same as selecting or
                // clearing all, so the select-all icon follows it.
                if (datalist.size() == 1) {
                    chooseButton.setImageResource(R.drawable.deletemode_default);
                }
            } else {
                adapter.addSelected(position);
                if (datalist.size() == 1) {
                    chooseButton.setImageResource(R.drawable.deletemode_select);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                // Focusable so the popup takes touches; its contents' listeners are set each time
                // it opens.
                popupwindow.setFocusable(true);
                popupwindow.showAtLocation(customView, Gravity.CENTER_VERTICAL, 0, 0);
                // 点击弹窗任意位置时关闭弹窗
                customView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if ((popupwindow != null) && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        }
                        // Returning false lets the touch go on to the chooser's text views, so
                        // their clicks still fire after the popup closes.
                        return false;
                    }
                });
                localMusic = (TextView) customView.findViewById(R.id.localMusic);
                localMusic.setOnClickListener(this);
                NetMusic = (TextView) customView.findViewById(R.id.NetMusic);
                NetMusic.setOnClickListener(this);
                break;
            case R.id.ivTitleBtnLeft:
                // 通知循环模式后返回上一页
                Intent intent3 = new Intent(Constant.yunduoSleepSet_action);
                intent3.putExtra("event", 109);
                intent3.putExtra("cycleMode", cycleMode);
                BroadcastUtil.sendBroadcast(context, intent3);
                // The broadcast is sent first so the receiving screen has the mode before this
                // fragment leaves the back stack.
                getFragmentManager().popBackStack();
                break;
            case R.id.orderplay:
                orderplay.setBackgroundResource(R.drawable.register2);
                randomplay.setBackgroundResource(0);
                biaozhi = 2;
                // Choosing a play order also clears any row selection.
                adapter.removeselected();
                adapter.notifyDataSetChanged();
                cycleMode = 2;
                break;
            case R.id.randomplay:
                orderplay.setBackgroundResource(0);
                randomplay.setBackgroundResource(R.drawable.register2);
                biaozhi = 3;
                adapter.removeselected();
                adapter.notifyDataSetChanged();
                cycleMode = 3;
                break;
            case R.id.edit:
                // Entering edit mode shows the delete bar and flags every current row as editable;
                // rows that arrive later are flagged in handler case 0.
                if (type == 0 || type == 2) {
                    unEdit.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.GONE);
                    music_bottom.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < datalist.size(); i++) {
                        adapter.addEditSeleted(i);
                        adapter.notifyDataSetChanged();
                    }
                    type = 1;
                }

                break;
            case R.id.unEdit:
                if (type == 1) {
                    edit.setVisibility(View.VISIBLE);
                    unEdit.setVisibility(View.GONE);
                    music_bottom.setVisibility(View.GONE);
                    // Leaving edit mode undoes both the editable flags and the selection and
                    // resets the select-all toggle, so the next entry starts clean.
                    adapter.removeEditSelected();
                    type = 0;
                    adapter.removeselected();
                    adapter.notifyDataSetChanged();
                    chooseButton.setImageResource(R.drawable.deletemode_default);
                    editType = 0;
                }
                break;
            case R.id.editAll:// 选择全部

                if (editType == 0) {
                    // Clears first so selecting all does not depend on what was already picked.
                    adapter.removeselected();
                    for (int i = 0; i < datalist.size(); i++) {
                        adapter.addSelected(i);
                        adapter.notifyDataSetChanged();
                    }
                    chooseButton.setImageResource(R.drawable.deletemode_select);
                    editType = 1;
                } else if (editType == 1) {
                    adapter.removeselected();
                    adapter.notifyDataSetChanged();
                    chooseButton.setImageResource(R.drawable.deletemode_default);
                    editType = 0;
                }
                break;
            case R.id.deleteSure:
                // Collects the selected rows by index; the list itself is not changed until the
                // delete reply arrives.
                for (int i = 0; i < datalist.size(); i++) {
                    if (adapter.isItemSelected(i)) {
                        datas.add(datalist.get(i));
                    }
                }
                int sessionId = 0;
                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                }

                // Same command as the list query but with 3, "Single", zero paging and the
                // collected rows instead of the page request.
                byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 3, "Sleep", "Single", 0, 0, datas);
                jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "SleepMusicFragment", true, 4);
                break;
            case R.id.localMusic:

                // The local-music fragment opens only after a status reply enabled it; in both
                // cases the popup is closed.
                if (isUse) {
                    YunDuoMusicFragment three = new YunDuoMusicFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("uid", wifiDevice.getUid());
                    bundle2.putString("listtype", "Sleep");
                    three.setArguments(bundle2);
                    FragmentManager fm2 = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction2 = fm2.beginTransaction();
                    transaction2.add(R.id.set_content, three);
                    transaction2.addToBackStack("YunDuoMusicFragment");
                    transaction2.commit();
                } else {
                    ToastUtil.showToast(context, R.string.function_unUse);
                }
                if ((popupwindow != null) && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
                break;
            case R.id.NetMusic: {
                // Added on top of this fragment and put on the back stack, so going back returns
                // here.
                YunSpecialsFragment labelFragment = new YunSpecialsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", wifiDevice.getUid());
                bundle.putString("titlename", "Sleep");
                bundle.putInt("type", 3);
                labelFragment.setArguments(bundle);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.set_content, labelFragment);
                transaction.addToBackStack("YunSpecialsFragment");
                transaction.commit();
                if ((popupwindow != null) && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
                break;
            }
        }
    }

    /**
     * Runs on the main thread and is used for the UI updates that MyReceiver asks for and for the
     * device-query timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // New rows from a later page also need the editable flag while edit mode is
                    // on.
                    if (type == 1) {
                        for (int i = 0; i < datalist.size(); i++) {
                            adapter.addEditSeleted(i);
                        }
                    }

                    adapter.setList(datalist);
                    break;
                case 1:
                    // After a delete, the selections are cleared because the indexes they refer to
                    // have moved.
                    adapter.setList(datalist);
                    adapter.removeselected();
                    adapter.notifyDataSetChanged();
                    datas.clear();
                    break;
                case 4:
                    // Timeout branch: the device query got no answer within 2.5 s.
                    sign = 2;
                    reMoveQgListener();
                    break;
                case 40:
                    // Sent by onQueryDevice once the device answered.
                    sign = 1;
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        CmdListenerManage.getInstance().removeQgListener(SleepMusicFragment.this);
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        if (handler != null) {
            // Each known message is removed, then all callbacks, including the pending paging
            // runnables, are dropped.
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(4);
            handler.removeMessages(40);
            handler.removeCallbacksAndMessages(null);
            // Nulling the handler makes MyReceiver skip reply handling if a reply still arrives.
            handler = null;
        }
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sends the final cycleMode on a second action name as well, whenever the view goes away,
        // not only through the back button.
        Intent intent = new Intent("SleepModelFragment");
        intent.putExtra("event", 109);
        intent.putExtra("cycleMode", cycleMode);
        BroadcastUtil.sendBroadcast(context, intent);
        musictop.setVisibility(View.GONE);

    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // flag and value default to -1, so an intent without them matches neither branch.
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            int value = intent.getIntExtra("value", -1);
            // A reload request throws away all loaded rows and restarts from page 1.
            if (value == 1) {
                page = 1;
                datalist.clear();
                adapter.notifyDataSetChanged();
                loadMoreData();
            } else if (flag == 1016 && handler != null) {
                if (receData != null) {
                    // Byte 22 is the status; & 0xff reads it unsigned, so a byte of -1 becomes 255
                    // rather than matching 0.
                    int status = receData[22] & 0xff;
                    if (status == 0) {
                        try {
                            // The JSON text is read from offset 22, over receData.length - 22
                            // bytes.
                            int playloadLength = receData.length - 22;
                            String ss = StringUtil.bytesToStringSec(receData, playloadLength, 22);
                            JSONObject object = new JSONObject();
                            JSONObject jsonObject = new JSONObject();
                            object = new JSONObject(ss);
                            String re = StringUtil.getJSONHead(receData);
                            // The header chooses the branch, and each branch reads the object
                            // named after that response.
                            if (re.equals(JsCmdHead.RESCLOUNDDISKSTATUS)) {
                                jsonObject = object.getJSONObject("ResCloudDiskStatus");

                                isEnable = jsonObject.getString("IsEnable");
                                if (isEnable.equals("Enable")) {
                                    isUse = true;
                                } else if (isEnable.equals("Disable")) {
                                    isUse = false;
                                }

                            } else if (re.equals(JsCmdHead.RESMANAGELIST)) {
                                jsonObject = object.getJSONObject("ResManageList");
                                String Status = jsonObject.getString("Status");
                                if (Status.equals("Success")) {
                                    String OperateType = jsonObject.getString("OperateType");
                                    if (OperateType.equals("Query")) {
                                        // TotalPage is updated on each query reply, so paging uses
                                        // the latest count.
                                        TotalPage = jsonObject.getInt("TotalPage");
                                        // JSONObject.NULL.equals(null) is true, so a JSON null
                                        // PageData skips the loop and the handler is not called.
                                        if (!jsonObject.get("PageData").equals(null)) {
                                            JSONArray array = (JSONArray) jsonObject.get("PageData");
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject oo = array.getJSONObject(i);
                                                ManageListData manageListData = new ManageListData();
                                                // getString throws JSONException when a key is
                                                // missing, which ends the whole reply in the catch
                                                // block below, along with the rows still to come.
                                                if (oo.getString("R") != null) {
                                                    manageListData.setResourceType(oo.getString("R"));
                                                }
                                                if (oo.getString("P") != null) {
                                                    manageListData.setPath(oo.getString("P"));
                                                }
                                                if (oo.getString("N") != null) {
                                                    manageListData.setName(oo.getString("N").trim());
                                                }

                                                datalist.add(manageListData);
                                            }
                                            count = datalist.size();
                                            // Only arg1 is set, so what stays at its default 0 and
                                            // the handler runs case 0.
                                            Message message = new Message();
                                            message.arg1 = 0;
                                            handler.sendMessage(message);

                                        }
                                    } else if (OperateType.equals("Delete")) {// 删除操作
                                        // Rows are removed by object equality, so only the
                                        // instances collected by deleteSure are removed from
                                        // datalist.
                                        for (int i = 0; i < datas.size(); i++) {
                                            datalist.remove(datas.get(i));
                                        }
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                        // datas is also cleared in handler case 1; the clear here
                                        // happens before that message is handled.
                                        datas.clear();
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (status == 8) {// 设备离线
                        ToastUtil.showToast(context, R.string.out_line);
                    }
                }
            }
        }
    }

    private void reMoveQgListener() {
        // Called by the timeout message so a late query answer is no longer delivered to this
        // fragment.
        CmdListenerManage.getInstance().removeQgListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on pause too, so a query answer is not handled while the fragment is
        // paused.
        CmdListenerManage.getInstance().removeQgListener(this);
    }

    @Override
    public void onQueryDevice(String uid, int result) {
        // Runs when the device query answers: it unregisters, cancels the 2.5 s timeout and sets
        // sign to 1 through message 40.
        CmdListenerManage.getInstance().removeQgListener(this);
        handler.removeMessages(4);
        handler.sendEmptyMessage(40);
    }
}
