/*
 * Shows a device's "Child" list page by page, lets the user pick one of four play modes, select
 * and delete rows, and open screens that add local or network items. onCreateView reads uid and
 * cycleMode from the arguments and looks up the device. It then sends a page-1 list query, a
 * status query two seconds later, and a device query guarded by a 2.5-second timeout. MyReceiver
 * parses the broadcast replies, appends or removes rows in datalist, and posts to handler, which
 * refreshes the adapter. The chosen cycleMode is broadcast back when the user leaves.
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

/**
 * Acts as its own click, row-click and device-query listener; the query listener is added in
 * onCreateView and removed on the reply, the timeout, pause or destroy.
 */
public class ChildMusicFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        ICmdListener.QGListener {
    private View view;
    private ZListView listView;
    private TextView edit, unEdit;
    private TextView deleteSure, danqu, danquloop;
    private TextView orderplay, randomplay, right;
    private ChildMusicAdapter adapter;
    private LinearLayout editAll;
    /**
     * Index of the highlighted mode button: equal to cycleMode for 1 to 3, 0 for mode 4, and left
     * at -1 while cycleMode is 0.
     */
    private int biaozhi = -1;
    private TextView NetMusic, localMusic, ivTitleName;
    // 1单曲循环，2列表循环，3随机播放，4单曲
    private int cycleMode = 0;
    private PopupWindow popupwindow;
    private View customView;//添加弹窗
    private Context context;
    private MyReceiver receiver;
    private LinearLayout music_bottom;
    private int event;
    private String name;
    private JNAction jnAction;
    private QueryDeviceAction queryDeviceAction;
    private MicroSmartApplication wa;
    private MicroSmartApplication application;
    private WifiDevices wifiDevice;
    private WifiDevicesDao wifiDevicesDao;
    private String uid;
    private LinearLayout musictop;
    /**
     * type:0或2，为非编辑状态；1，为编辑状态，可多选。
     */
    private int type = 0;
    private ImageView chooseButton;
    /**
     * Select-all toggle for the editAll row: 0 means the next tap selects every row, 1 means it
     * clears them; reset to 0 when edit mode ends.
     */
    private int editType = 0;
    private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
    private JNBase jnBase = new JNBase();
    /**
     * 1-based page for the list query; raised only while below TotalPage, and reset to 1 when a
     * refresh broadcast arrives.
     */
    private int page = 1;
    private int lastItem;
    /**
     * Rows shown by the adapter, which holds this same list from initView; query replies append to
     * it and delete replies prune it.
     */
    private List<ManageListData> datalist = new ArrayList<ManageListData>();
    /**
     * Rows gathered for the pending delete request; emptied by handler message 1 once the delete
     * reply has been applied.
     */
    private List<ManageListData> datas = new ArrayList<ManageListData>();
    /**
     * Taken from each query reply; stays 0 until the first reply, which keeps the pull-up loader
     * idle.
     */
    private int TotalPage; //总页数
    private int count;
    /**
     * Device-query outcome: 1 once onQueryDevice has answered, 2 if the 2.5-second timeout fired
     * first.
     */
    private int sign = 0;
    private String isEnable = null;
    /**
     * Set from the IsEnable field of the cloud-disk status reply; it gates the local-music screen.
     */
    private boolean isUse = false; //此功能是否启用
    /**
     * Limits the pull-up loader's no-more toast to a single showing per fragment instance.
     */
    private boolean isFirst = false; //是否是第一次上拉加载
    /**
     * Created on the thread that creates the fragment, so the receiver and timers change the
     * adapter through it. Message 0 refreshes after a page arrives, 1 refreshes after a delete, 4
     * is the device-query timeout and 40 is its answer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // In edit mode, rows that arrived with a new page also get the edit marker.
                    // For example, with 20 rows marked and 10 appended, indexes 0 to 29 are all
                    // marked.
                    if (type == 1) {
                        for (int i = 0; i < datalist.size(); i++) {

                            adapter.addEditSeleted(i);
                        }
                    }

                    adapter.setList(datalist);
                    break;
                case 1:
                    // datalist has already been pruned by the receiver; this drops stale
                    // selections and clears the pending delete set.
                    adapter.setList(datalist);
                    adapter.removeselected();
                    adapter.notifyDataSetChanged();
                    datas.clear();
                    break;
                case 4:
                    //指令超时
                    sign = 2;
                    // Stops waiting for onQueryDevice once the timeout has fired.
                    reMoveQgListener();
                    break;
                case 40:
                    // Posted by onQueryDevice after it cancels the timeout.
                    sign = 1;
                    break;
                default:
                    break;
            }


        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        wa = MicroSmartApplication.getInstance();
    }

    /**
     * Focuses the root view so it can receive key events each time the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        //获取焦点
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters from the container are not applied.
        view = inflater.inflate(R.layout.child_music, null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");

        }
        wifiDevicesDao = new WifiDevicesDao(context);
        // Device record for this uid under the current user; later requests use its uid and pass
        // it to jnControl.
        wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
        // A missing mode argument gives 0, and -1 is mapped to 2, the orderplay mode.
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
        // The add popup's content is inflated once here and reused on every tap of the add button;
        // it fills the screen.
        customView = LayoutInflater.from(context).inflate(R.layout.choose_music_model, null);
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        initView();
        // The list query for the current page goes out first; the status query follows after a
        // 2-second delay on a separate main-thread Handler.
        loadMoreData();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadMore();
            }
        }, 2000);
        // Highlights the button for the restored mode and sets biaozhi to match; for example,
        // cycleMode 4 highlights danqu and sets biaozhi to 0.
        if (cycleMode != 0) {
            if (cycleMode == 1) {
                danqu.setBackgroundResource(0);
                danquloop.setBackgroundResource(R.drawable.register2);
                orderplay.setBackgroundResource(0);
                randomplay.setBackgroundResource(0);
                biaozhi = 1;
            } else if (cycleMode == 2) {
                danqu.setBackgroundResource(0);
                danquloop.setBackgroundResource(0);
                orderplay.setBackgroundResource(R.drawable.register2);
                randomplay.setBackgroundResource(0);
                biaozhi = 2;
            } else if (cycleMode == 3) {
                danqu.setBackgroundResource(0);
                danquloop.setBackgroundResource(0);
                orderplay.setBackgroundResource(0);
                randomplay.setBackgroundResource(R.drawable.register2);
                biaozhi = 3;
            } else if (cycleMode == 4) {
                danqu.setBackgroundResource(R.drawable.register2);
                danquloop.setBackgroundResource(0);
                orderplay.setBackgroundResource(0);
                randomplay.setBackgroundResource(0);
                biaozhi = 0;
            }
        }
        receiver = new MyReceiver();
        // Registered under "ChildMusicFragment", the same tag passed with every request below, and
        // unregistered in onDestroy.
        BroadcastUtil.recBroadcast(receiver, context, "ChildMusicFragment");
        // The listener is added before the device query is sent so that onQueryDevice can catch
        // the reply.
        qgListener();
        byte[] QueryAssignOutletCmd = CmdUtil.getQueryAssignOutletCmd(wifiDevice.getUid());
        queryDeviceAction.queryDevice(QueryAssignOutletCmd, "ChildMusicFragment");
        // If no device-query answer arrives within 2.5 seconds, message 4 drops the listener and
        // sets sign to 2.
        handler.sendEmptyMessageDelayed(4, 2500);
        // musictop belongs to the host activity, not to this layout, and is hidden again in
        // onDestroyView.
        musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);
        return view;
    }

    /**
     * 开启监听
     */
    private void qgListener() {

        // Removing the listener first keeps it from being registered twice if this is called
        // again.
        CmdListenerManage.getInstance().removeQgListener(this);
        CmdListenerManage.getInstance().addQgListener(this);
    }

    /**
     * Requests one page of the Child list; MyReceiver handles the reply and appends its rows to
     * datalist.
     */
    private void loadMoreData() {
        // A session id is sent only when this device's socket model is 2; otherwise 0 is sent.
        int seriable = 0;
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            seriable = MicroSmartApplication.getInstance().getSessionId();
        }
        // The query request passes 4 and the current page, along with datalist.
        byte[] managListCmd = jnBase.getManageList(wifiDevice.getUid(),
                seriable, 4, "Child", "", page, 4, datalist);
        jnAction.jnControl(JsCmdHead.RESMANAGELIST, managListCmd, wifiDevice, "ChildMusicFragment", true, 4);
    }

    /**
     * 发送消息查询状态
     */
    private void loadMore() {
        int seriable = 0;
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            seriable = MicroSmartApplication.getInstance().getSessionId();
        }
        byte[] getuStatuesCmd = jnBase.getUStatus(wifiDevice.getUid(),
                seriable);
        // The reply arrives in MyReceiver with the RESCLOUNDDISKSTATUS head and sets isUse.
        jnAction.jnControl(JsCmdHead.RESCLOUNDDISKSTATUS, getuStatuesCmd, wifiDevice, "ChildMusicFragment", true, 4);

    }

    /**
     * Binds views and listeners. It runs after inflation and before any reply can arrive, because
     * the receiver and handler use adapter.
     */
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
        danqu = (TextView) view.findViewById(R.id.danqu);
        danqu.setOnClickListener(this);
        danquloop = (TextView) view.findViewById(R.id.danquloop);
        danquloop.setOnClickListener(this);
        orderplay = (TextView) view.findViewById(R.id.orderplay);
        orderplay.setOnClickListener(this);
        randomplay = (TextView) view.findViewById(R.id.randomplay);
        randomplay.setOnClickListener(this);
        ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.childConnect);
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
        // The adapter holds the same datalist instance, so changes to datalist appear after a
        // notify or setList call.
        adapter = new ChildMusicAdapter(context, datalist);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Pull-to-load footer: after one second, it asks for the next page while page is below
        // TotalPage, otherwise it shows the no-more toast. For example, with TotalPage 3 and page
        // 3, only the toast is shown. The footer stops in both cases.
        listView.setXListViewListener(new ZListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (page < TotalPage) {
                            page = page + 1;
                            loadMoreData();
                        } else {
                            ToastUtil.showToast(context, R.string.noMore_Music);
                        }
                        listView.stopLoadMore();
                    }
                }, 1000);
            }

        });
        // Second loading callback of ZListView; it does nothing until a reply has set TotalPage.
        listView.setOnLoadListener(new ZListView.OnLoadingListener() {
            @Override
            public void onLoad() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // TotalPage 0 means no query reply has arrived yet, so neither a request
                        // nor finishLoading happens.
                        if (TotalPage != 0) {
                            if (page < TotalPage) {
                                page = page + 1;

                                loadMoreData();
                            } else {
                                // Last page reached: the loader is finished and removed, and the
                                // toast is shown at most once.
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
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {


        // Taps only matter in edit mode, where they toggle the row's selection.
        if (type == 1) {
            if (adapter.isItemSelected(arg2)) {
                adapter.removeSelected(arg2);
                // With a single row, toggling it also switches the select-all icon to match.
                if (datalist.size() == 1) {
                    chooseButton.setImageResource(R.drawable.deletemode_default);
                }
            } else {
                adapter.addSelected(arg2);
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
                //添加音乐
                popupwindow.setFocusable(true);
                popupwindow.showAtLocation(customView, Gravity.CENTER_VERTICAL, 0, 0);
                // Any touch on the popup background dismisses it; returning false leaves the event
                // unconsumed.
                customView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        }


                        return false;
                    }

                });

                // The popup's two choices are wired after it is shown, and this fragment handles
                // their clicks.
                localMusic = (TextView) customView.findViewById(R.id.localMusic);
                localMusic.setOnClickListener(this);
                NetMusic = (TextView) customView.findViewById(R.id.NetMusic);
                NetMusic.setOnClickListener(this);
                break;
            case R.id.ivTitleBtnLeft:
                // Sends the current mode with event 110 on the set action before popping back;
                // onDestroyView then sends a second broadcast to ChildModelFragment.
                Intent intent3 = new Intent(Constant.yunduoChildSet_action);
                intent3.putExtra("event", 110);
                intent3.putExtra("cycleMode", cycleMode);

                BroadcastUtil.sendBroadcast(context, intent3);
                getFragmentManager().popBackStack();
                break;
            // Each mode button highlights itself, clears the others and any row selection, then
            // records its mode; danqu maps to cycleMode 4 with biaozhi 0.
            case R.id.danqu:
                danqu.setBackgroundResource(R.drawable.register2);
                danquloop.setBackgroundResource(0);
                orderplay.setBackgroundResource(0);
                randomplay.setBackgroundResource(0);
                biaozhi = 0;
                adapter.removeselected();
                adapter.notifyDataSetChanged();
                cycleMode = 4;
                break;
            case R.id.danquloop:

                danqu.setBackgroundResource(0);
                danquloop.setBackgroundResource(R.drawable.register2);
                orderplay.setBackgroundResource(0);
                randomplay.setBackgroundResource(0);
                biaozhi = 1;
                adapter.removeselected();
                adapter.notifyDataSetChanged();
                cycleMode = 1;
                break;
            case R.id.orderplay:
                danqu.setBackgroundResource(0);
                danquloop.setBackgroundResource(0);
                orderplay.setBackgroundResource(R.drawable.register2);
                randomplay.setBackgroundResource(0);
                biaozhi = 2;
                adapter.removeselected();
                adapter.notifyDataSetChanged();
                cycleMode = 2;
                break;
            case R.id.randomplay:
                danqu.setBackgroundResource(0);
                danquloop.setBackgroundResource(0);
                orderplay.setBackgroundResource(0);
                randomplay.setBackgroundResource(R.drawable.register2);
                biaozhi = 3;
                adapter.removeselected();
                adapter.notifyDataSetChanged();
                cycleMode = 3;
                break;
            case R.id.edit:
                // Entering edit mode shows the bottom bar and marks every loaded row for editing.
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
                    // Leaving edit mode clears markers and selections and resets the select-all
                    // toggle.
                    adapter.removeEditSelected();
                    type = 0;
                    adapter.removeselected();
                    adapter.notifyDataSetChanged();
                    chooseButton.setImageResource(R.drawable.deletemode_default);
                    editType = 0;
                }
                break;
            case R.id.editAll:

                // Select-all clears the current selection, then selects indexes 0 through size-1;
                // the next tap clears them.
                if (editType == 0) {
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
                // Collects selected rows into datas, then sends a delete request with 3, "Single"
                // and page values 0. The Delete reply in MyReceiver removes these rows from
                // datalist.
                for (int i = 0; i < datalist.size(); i++) {
                    if (adapter.isItemSelected(i)) {
                        datas.add(datalist.get(i));
                    }
                }
                int seriable1 = 0;
                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                    seriable1 = MicroSmartApplication.getInstance().getSessionId();
                }
                byte[] deleteDataCmd = jnBase.getManageList(wifiDevice.getUid(),
                        seriable1, 3, "Child", "Single", 0, 0, datas);
                jnAction.jnControl(JsCmdHead.RESMANAGELIST, deleteDataCmd, wifiDevice, "ChildMusicFragment", true, 4);
                break;

            case R.id.localMusic://本地歌曲
                // The local screen opens only if the status reply reported Enable; the popup
                // closes either way.
                if (isUse) {

                    YunDuoMusicFragment f3 = new YunDuoMusicFragment();
                    Bundle b3 = new Bundle();
                    b3.putString("uid", wifiDevice.getUid());
                    b3.putString("listtype", "Child");
                    f3.setArguments(b3);
                    // Added over the current screen in set_content and pushed on the back stack,
                    // so going back returns here.
                    FragmentManager m3 = getActivity().getSupportFragmentManager();
                    FragmentTransaction t3 = m3.beginTransaction();
                    t3.add(R.id.set_content, f3);
                    t3.addToBackStack("YunDuoMusicFragment");
                    t3.commit();
                } else {
                    ToastUtil.showToast(context, R.string.function_unUse);
                }
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
                break;
            case R.id.NetMusic://网络歌曲
                // Opens the network classify screen for "Child" with id "6" and type 4.
                YunClassifyLabelFragment f2 = new YunClassifyLabelFragment();
                Bundle b2 = new Bundle();
                String id = "6";
                b2.putString("uid", wifiDevice.getUid());
                b2.putString("id", id);
                b2.putString("titleName", "Child");
                b2.putInt("type", 4);
                f2.setArguments(b2);
                FragmentManager m2 = getActivity().getSupportFragmentManager();
                FragmentTransaction t2 = m2.beginTransaction();
                t2.add(R.id.set_content, f2);
                t2.addToBackStack("YunClassifyLabelFragment");
                t2.commit();
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 删除监听
     */
    private void reMoveQgListener() {
        CmdListenerManage.getInstance().removeQgListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Whenever the view is torn down, including on back navigation, the mode is sent to
        // ChildModelFragment with event 110.
        Intent intent = new Intent("ChildModelFragment");
        intent.putExtra("event", 110);
        intent.putExtra("cycleMode", cycleMode);
        BroadcastUtil.sendBroadcast(context, intent);

        musictop.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener, then the receiver, then clears the handler; handler becomes null,
        // which MyReceiver checks before parsing.
        CmdListenerManage.getInstance().removeQgListener(this);
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(4);
            handler.removeMessages(40);
            // Also drops pending load-more runnables that the list listeners posted on this
            // handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The query listener is not re-added on resume.
        CmdListenerManage.getInstance().removeQgListener(this);
    }

    @Override
    public void onQueryDevice(String dUid, int type) {
        // The device answered before the timeout: stop listening, cancel message 4 and post 40.
        CmdListenerManage.getInstance().removeQgListener(this);
        handler.removeMessages(4);
        handler.sendEmptyMessage(40);
    }

    /**
     * Handles broadcasts sent to the "ChildMusicFragment" tag: a value of 1 forces a reload from
     * page 1, otherwise flag 1016 carries a device reply.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            int value = intent.getIntExtra("value", -1);


            // Refresh request: the list and page are reset before page 1 is queried again.
            if (value == 1) {
                page = 1;
                datalist.clear();
                adapter.notifyDataSetChanged();
                loadMoreData();
            } else {


                // Replies are parsed only while handler is non-null, that is, before onDestroy has
                // run.
                if (flag == 1016 && receData != null && handler != null) {
                    // Byte 22 must be 0 for the reply to be parsed; replies with any other value
                    // are ignored.
                    int byteToInt = receData[22] & 0xff;
                    if (byteToInt == 0) {
                        try {
                            // The JSON text is read from offset 22 with a length of the array
                            // length minus 22; for example, a 122-byte reply passes a length of
                            // 100.
                            int transmitLength = receData.length - 22;
                            String transinfo = StringUtil
                                    .bytesToStringSec(receData, transmitLength, 22);
                            JSONObject info = new JSONObject();
                            JSONObject info2 = new JSONObject();
                            info2 = new JSONObject(transinfo);
                            // The reply head selects the branch: cloud-disk status or list
                            // management.
                            String re = StringUtil.getJSONHead(receData);
                            if (re.equals(JsCmdHead.RESCLOUNDDISKSTATUS)) {
                                JSONObject ResCloudDiskStatus = info2.getJSONObject("ResCloudDiskStatus");
                                isEnable = ResCloudDiskStatus.getString("IsEnable");
                                // Values other than Enable or Disable leave isUse unchanged.
                                if (isEnable.equals("Enable")) {
                                    isUse = true;
                                } else if (isEnable.equals("Disable")) {
                                    isUse = false;
                                }
                            } else if (re.equals(JsCmdHead.RESMANAGELIST)) {
                                JSONObject ResManageList = info2.getJSONObject("ResManageList");
                                String status = ResManageList.getString("Status");
                                // Replies whose status is not Success change nothing.
                                if (status.equals("Success")) {
                                    if (ResManageList.getString("OperateType").equals("Query")) {
                                        // TotalPage is refreshed on every query reply, so paging
                                        // follows the device's current count.
                                        TotalPage = ResManageList.getInt("TotalPage");
                                        if (!ResManageList.get("PageData").equals(null)) {


                                            JSONArray jsonPlayList = (JSONArray) ResManageList.get("PageData");

                                            // Each PageData element becomes a row built from its
                                            // R, P and N fields, with N trimmed, and is appended
                                            // after the rows already loaded.
                                            for (int i = 0; i < jsonPlayList.length(); i++) {
                                                JSONObject oo = jsonPlayList.getJSONObject(i);
                                                ManageListData pageList = new ManageListData();
                                                if (oo.getString("R") != null) {
                                                    pageList.setResourceType(oo.getString("R"));
                                                }
                                                if (oo.getString("P") != null) {

                                                    pageList.setPath(oo.getString("P"));
                                                }
                                                if (oo.getString("N") != null) {
                                                    pageList.setName(oo.getString("N").trim());

                                                }
                                                datalist.add(pageList);
                                            }
                                            count = datalist.size();
                                            // Only arg1 is set and what stays at its default of 0,
                                            // so handler case 0 refreshes the adapter.
                                            Message message = new Message();
                                            message.arg1 = 0;
                                            handler.sendMessage(message);
                                        }
                                    } else if (ResManageList.getString("OperateType").equals("Delete")) {
                                        // Removes each pending row from datalist by ManageListData
                                        // equality; handler case 1 then refreshes the view and
                                        // clears datas.
                                        for (int i = 0; i < datas.size(); i++) {

                                            datalist.remove(datas.get(i));
                                        }
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);


                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // A malformed reply or missing key is only logged, and no handler
                            // message is posted for it.
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }
}
