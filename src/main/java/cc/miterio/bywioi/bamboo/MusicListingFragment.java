/*
 * Shows the local music stored on one device as a paged, swipeable list, and lets the user play,
 * delete or add tracks. JNBase builds the requests and JNAction sends them. Replies come back as
 * broadcasts to MyReceiver, which parses the JSON, fills datalist and posts messages to the
 * handler, which refreshes the adapter. onCreateView must run first: it finds wifiDevice from the
 * uid argument, registers the receiver and starts a device query; that query's answer, or its
 * 2.5-second timeout, decides whether adding music is allowed. onResume then restarts paging from
 * page 1, and the list's load listeners request later pages while page is below TotalPage.
 */
package cc.miterio.bywioi.bamboo;

import android.app.Activity;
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
import android.util.Log;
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
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.core.QueryDeviceAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.fragment.RbgAndMusicFragment;
import cc.miterio.bywioi.yun.bo.DeviceNewStatus;
import cc.miterio.bywioi.yun.bo.ManageListData;
import cc.miterio.bywioi.yun.dao.DeviceNewStatusDao;
import cc.miterio.bywioi.zlistview.BaseSwipeAdapter;
import cc.miterio.bywioi.zlistview.DragEdge;
import cc.miterio.bywioi.zlistview.ShowMode;
import cc.miterio.bywioi.zlistview.SimpleSwipeListener;
import cc.miterio.bywioi.zlistview.ZListView;
import cc.miterio.bywioi.zlistview.ZSwipeItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地音乐列表界面
 */
public class MusicListingFragment extends Fragment implements View.OnClickListener, ICmdListener.QGListener {

    private TextView ivTitleName;

    private ImageButton ivTitleBtnLeft;

    private View view;

    /**
     * One instance builds every byte request made here: list queries, single-item deletions and
     * the cloud disk status.
     */
    private JNBase jnBase = new JNBase();

    private ZListView music_lv;

    private String uid;

    private LinearLayout progressbar;

    /**
     * The 1-based page to request. onResume resets it to 1, and the load listeners raise it by one
     * before each later request, never past TotalPage.
     */
    private int page = 1;

    private JNAction jnAction;

    private QueryDeviceAction queryDeviceAction;

    private WifiDevicesDao wifiDevicesDao;

    private WifiDevices wifiDevice;

    private ListViewAdapter listViewAdapter;

    /**
     * The rows the adapter shows. The adapter holds this same list object, so replies append to it
     * and the handler only has to refresh. onResume swaps in a new instance and rebinds it.
     */
    private List<ManageListData> datalist = new ArrayList<ManageListData>();

    /**
     * Items sent for deletion whose reply has not arrived yet. Message 1 removes them from
     * datalist and empties this list.
     */
    private List<ManageListData> datas = new ArrayList<ManageListData>();

    private Context context;

    private TextView right;

    /**
     * Page count from the last successful Query reply. It stays 0 until one arrives, and while it
     * is 0 neither load listener requests another page.
     */
    private int TotalPage;

    /**
     * Passed on unchanged to RbgAndMusicFragment.
     */
    private String FLAG;

    /**
     * Compared with "yunduo" and "bamboo" to pick the player fragment and the title. Any other
     * value opens no player and sets no title.
     */
    private String deviceType;
    private DeviceNewStatusDao deviceNewStatusDao;

    /**
     * Last IsEnable value from a cloud disk status reply; null until such a reply is received.
     */
    private String isEnable = null;

    /**
     * Starts true, becomes true after an "Enable" reply and false after a "Disable" reply.
     */
    private boolean isUse = true;

    /**
     * State of the device query: 0 before any result, 1 once onQueryDevice answers, 2 when the
     * 2500 ms timeout fires first. Only 1 lets the add button open AddMusicFragment.
     */
    private int sign = 0;

    private MyReceiver receiver;

    // 是否已提示过没有更多音乐
    private boolean isFirst = false;


    /**
     * Results from the receiver and the query callback are turned into messages and handled here.
     * The codes are: 0 refreshes rows, 1 drops deleted rows, 4 is the query timeout and 40 means
     * the query was answered.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgWhat = msg.what;
            // 加载数据
            if (msgWhat == 0) {
                // Sent after a Query reply. Its rows are already in datalist, so rebinding the
                // same list just calls notifyDataSetChanged.
                listViewAdapter.setList(datalist);
            }
            // 判断设备是否同网
            if (msgWhat == 4) {
                // The device query got no answer within 2500 ms. The listener is removed so that a
                // late answer is no longer delivered here.
                sign = 2;
                reMoveQgListener();
            }
            // Posted by onQueryDevice, which cancels the pending timeout message first.
            if (msgWhat == 40) {
                sign = 1;
            }
            // Reply to a delete. removeAll drops every pending item at once, matching by equals;
            // the list is then rebound and datas emptied for the next delete.
            if (msgWhat == 1) {
                if (datas.size() != 0) {
                    datalist.removeAll(datas);
                }
                listViewAdapter.setList(datalist);
                listViewAdapter.notifyDataSetChanged();
                datas.clear();
            }
        }
    };

    private MicroSmartApplication wa;

    // popupwindow标志
    private PopupWindow popupwindow;

    private View customView; // PopupWindow

    /**
     * Screen size from PhoneUtil. The popup's height and offset are scaled against a reference
     * height of 1136.
     */
    private int phonewidth, phoneheight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the context for the DAOs, actions, toasts and the receiver.
        context = getActivity();
        wa = MicroSmartApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.music_listing, null);
        Bundle bundle = getArguments();
        // Without arguments, uid, deviceType and FLAG stay null.
        if (bundle != null) {
            uid = bundle.getString("uid");
            deviceType = bundle.getString("deviceType");
            FLAG = bundle.getString("FLAG");
        }
        wifiDevicesDao = new WifiDevicesDao(context);
        // The device row is looked up by uid for the logged-in user. Every later request and the
        // status check read wifiDevice.getUid().
        wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());// 路由器或插座
        // A receiver left from an earlier onCreateView of this instance is unregistered before a
        // new one is registered, so replies are not handled twice.
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        receiver = new MyReceiver();
        BroadcastUtil.recBroadcast(receiver, context, "MusicListingFragment");
        jnAction = new JNAction(context);
        queryDeviceAction = new QueryDeviceAction(context);
        deviceNewStatusDao = new DeviceNewStatusDao(context);
        // Index 0 of the returned pair is the width and index 1 is the height.
        phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
        phoneheight = PhoneUtil.getViewWandH(getActivity())[1];


        customView = LayoutInflater.from(context).inflate(R.layout.outline, null);
        // Full width (-1 is MATCH_PARENT) and 70/1136 of the screen height tall. For example, a
        // height of 1920 gives 1920*70/1136 = 118 with integer division.
        popupwindow = new PopupWindow(customView, -1, phoneheight * 70 / 1136);
        Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
        // A device with no recorded status, or with status 0 or 1, shows no popup; any other value
        // shows it.
        if (status != null && status != 0 && status != 1) {
            popupwindow.setFocusable(true);
            // Posting defers showAtLocation until the view is attached, since a popup needs a
            // window token. The offset is 120/1136 of the height, e.g. 1920*120/1136 = 202.
            view.post(new Runnable() {
                @Override
                public void run() {
                    popupwindow.showAtLocation(view, Gravity.TOP, 0, phoneheight * 120 / 1136);
                }
            });

            // Any touch on the popup dismisses it. Returning false leaves the event to other
            // handlers.
            customView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                    }
                    return false;
                }
            });
            ImageView cancel = (ImageView) customView.findViewById(R.id.cancelout);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                    }
                }
            });
        }

        // Order matters here. initLayout creates listViewAdapter before onResume uses it, and the
        // query listener is registered before the query is sent so that its answer is not missed.
        initLayout();
        qgListener();
        byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(wifiDevice.getUid());
        queryDeviceAction.queryDevice(qgCmd, "MusicListingFragment");
        // Timeout for the device query; onQueryDevice removes it if the answer comes first.
        handler.sendEmptyMessageDelayed(4, 2500);
        return view;
    }

    // 注册设备查询监听器
    private void qgListener() {
        // Removing first keeps the fragment registered only once when this runs again.
        CmdListenerManage.getInstance().removeQgListener(this);
        CmdListenerManage.getInstance().addQgListener(this);
    }

    // 重新从第一页加载音乐列表
    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        // A fresh list replaces the old one, and the adapter is bound to it at once so that rows
        // and datalist always match.
        datalist = new ArrayList<ManageListData>();
        listViewAdapter.setList(datalist);
        // Requests page 1; the reply appends its rows to the new datalist.
        loadMoreData();
    }

    /**
     * Asks the device for one page of LocalMusic entries, using operation 4, page number page and
     * 6 entries per page. The reply reaches MyReceiver as a Query result.
     */
    private void loadMoreData() {
        int sessionId = 0;
        // A session id is sent only when SocketModel reports mode 2; otherwise 0 is sent.
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4, "LocalMusic", "", page, 6, datalist);
        jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicListingFragment", true, 4);
    }

    // 先判断是否具备云存储功能
    private void loadMore() {
        // Asks for the cloud disk status. The reply sets isEnable and isUse in MyReceiver, and a
        // Disable reply also shows a toast.
        int sessionId = 0;
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        byte[] jn = jnBase.getUStatus(wifiDevice.getUid(), sessionId);
        jnAction.jnControl(JsCmdHead.RESCLOUNDDISKSTATUS, jn, wifiDevice, "MusicListingFragment", true, 4);
    }

    // 初始化布局控件
    private void initLayout() {
        music_lv = (ZListView) view.findViewById(R.id.musiclist);
        music_lv.setPullLoadEnable(true);
        listViewAdapter = new ListViewAdapter(getActivity(), datalist);
        music_lv.setAdapter(listViewAdapter);
        music_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                if (deviceType.equals("yunduo")) {
                    // arg2 indexes datalist directly. Model 3, TYPE 2 and FLAG go only to this
                    // player. It is added over the list and placed on the back stack, so going
                    // back returns here.
                    RbgAndMusicFragment musicPlayerFragment = new RbgAndMusicFragment();
                    Bundle musicBundle = new Bundle();
                    musicBundle.putString("uid", wifiDevice.getUid());
                    musicBundle.putString("path", datalist.get(arg2).getPath());
                    musicBundle.putString("name", datalist.get(arg2).getName());
                    musicBundle.putString("musicType", "LocalMusic");
                    musicBundle.putInt("model", 3);// 3: 播放本地音乐
                    musicBundle.putString("FLAG", FLAG);
                    musicBundle.putInt("TYPE", 2);
                    musicPlayerFragment.setArguments(musicBundle);
                    FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();
                    musicTransaction.setCustomAnimations(R.anim.fragment_in, 0, 0, R.anim.fragment_out);// 动画
                    musicTransaction.add(R.id.id_content, musicPlayerFragment);
                    musicTransaction.addToBackStack("RbgAndMusicFragment");
                    musicTransaction.commit();
                }
                if (deviceType.equals("bamboo")) {
                    // The bamboo player gets only uid, path, name and the music type.
                    BamMusicPlayerFragment musicPlayerFragment = new BamMusicPlayerFragment();
                    Bundle musicBundle = new Bundle();
                    musicBundle.putString("uid", wifiDevice.getUid());
                    musicBundle.putString("path", datalist.get(arg2).getPath());
                    musicBundle.putString("name", datalist.get(arg2).getName());
                    musicBundle.putString("musicType", "LocalMusic");
                    musicPlayerFragment.setArguments(musicBundle);
                    FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();
                    musicTransaction.setCustomAnimations(R.anim.fragment_in, 0, 0, R.anim.fragment_out);
                    musicTransaction.add(R.id.id_content, musicPlayerFragment);
                    musicTransaction.addToBackStack("BamMusicPlayerFragment");
                    musicTransaction.commit();
                }

                // After either player opens, the device's stored status records LocalMusic as the
                // play type.
                DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication
                        .getInstance().getU_id(), wifiDevice.getUid());
                // An existing status record goes through updDeviceStatus and a newly created one
                // through insDeviceStatus, with the music type set to LocalMusic.
                String action = "1";
                if (deviceStatus == null) {
                    deviceStatus = new DeviceNewStatus();
                    deviceStatus.setUid(wifiDevice.getUid());
                    deviceStatus.setUsername(MicroSmartApplication.getInstance().getU_id());
                    action = "0";
                }
                deviceStatus.setMusicPlayType("LocalMusic");
                if ("0".equals(action)) {
                    deviceNewStatusDao.insDeviceStatus(deviceStatus);
                } else if ("1".equals(action)) {
                    deviceNewStatusDao.updDeviceStatus(deviceStatus);
                }
            }
        });

        music_lv.setXListViewListener(new ZListView.IXListViewListener() {

            @Override
            public void onLoadMore() {
                // Every open swipe row closes as it is rebound, before paging starts.
                listViewAdapter.setClose(true);
                // After one second the next page is requested if there is one. For example, page 2
                // with TotalPage 3 requests page 3, while page 3 only shows the toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (page < TotalPage) {
                            page++;
                            loadMoreData();
                        } else {
                            ToastUtil.showToast(context, R.string.noMore_Music);
                        }
                        // Ends the pull-up state in both branches, before any page reply arrives.
                        music_lv.stopLoadMore();
                    }
                }, 1000);
            }
        });

        // 滚动到底部事件
        music_lv.setOnLoadListener(new ZListView.OnLoadingListener() {
            @Override
            public void onLoad() {
                listViewAdapter.setClose(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A TotalPage of 0 leaves no page to request, so the scroll-to-bottom load
                        // only finishes loading.
                        if (TotalPage != 0) {
                            // Same paging rule as onLoadMore. On the last page the footer is
                            // removed, and isFirst keeps the toast to one showing per fragment
                            // instance.
                            if (page < TotalPage) {
                                page++;
                                loadMoreData();
                            } else {
                                music_lv.finishLoading();
                                music_lv.remove();
                                if (!isFirst) {
                                    ToastUtil.showToast(context, R.string.noMore_Music);
                                    isFirst = true;
                                }
                            }
                            // finishLoading also runs after a new page request, so the loading
                            // state ends before that page's reply.
                            music_lv.finishLoading();
                        } else {
                            music_lv.finishLoading();
                        }
                    }
                }, 1000);
            }
        });
        progressbar = (LinearLayout) view.findViewById(R.id.progressbar);
        right = (TextView) view.findViewById(R.id.right);
        // The right title button is the add button; what it does depends on sign.
        right.setOnClickListener(this);
        right.setVisibility(View.VISIBLE);
        right.setText(R.string.add);
        ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
        if (deviceType.equals("yunduo")) {
            ivTitleName.setText(R.string.cloudmusic);
        } else if (deviceType.equals("bamboo")) {
            ivTitleName.setText(R.string.TF);
        }
        ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setImageResource(R.drawable.back_head);
        ivTitleBtnLeft.setOnClickListener(this);
    }

    private void reMoveQgListener() {
        CmdListenerManage.getInstance().removeQgListener(this);
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction;
        FragmentManager manager;
        switch (v.getId()) {
            case R.id.right:
                // sign is 1 only after the device answered the query. replace swaps this list out,
                // whereas the player fragments are added on top of it.
                if (sign == 1) {
                    AddMusicFragment three = new AddMusicFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("uid", wifiDevice.getUid());
                    three.setArguments(bundle2);
                    manager = getActivity().getSupportFragmentManager();
                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.id_content, three);
                    transaction.addToBackStack("AddMusicFragment");
                    transaction.commit();
                } else {
                    // Both 0 (no result yet) and 2 (timed out) show the same-network toast.
                    ToastUtil.showToast(context, R.string.samenetwork);
                }
                break;
            case R.id.ivTitleBtnLeft:
                // Pops the last back-stack entry, returning to whatever opened this list.
                getFragmentManager().popBackStack();
                break;

        }
    }

    /**
     * Binds ManageListData names to swipeable rows. The fragment always passes datalist, so list
     * and datalist are the same object; fillValues relies on this when it reads datalist by
     * position.
     */
    public class ListViewAdapter extends BaseSwipeAdapter {

        /**
         * When true, each row is closed as it is bound. Only true is ever passed to setClose here.
         */
        private boolean isClose = false;

        private Activity context;

        private List<ManageListData> list;

        /**
         * Positions of rows marked as selected. A row shows imageView1 only when its position is
         * in this list.
         */
        private List<Integer> seleteds;

        protected static final String TAG = "ListViewAdapter";

        public ListViewAdapter(Activity context, List<ManageListData> list) {
            this.context = context;
            this.list = list;
            seleteds = new ArrayList<Integer>();
        }

        public void setClose(boolean isClose) {
            this.isClose = isClose;
            notifyDataSetChanged();
        }

        public void setList(List<ManageListData> ls) {
            this.list = ls;
            notifyDataSetChanged();
        }

        public void addSelected(int position) {
            seleteds.add(position);
        }

        /**
         * Because the parameter is an Integer, remove(Object) runs and removes the value, not the
         * element at that index. With [5, 0], removeSelected(0) leaves [5].
         */
        public void removeSelected(Integer position) {
            if (seleteds.contains(position)) {
                seleteds.remove(position);
            }
        }

        /**
         * Leaves only this position selected.
         */
        public void removeOtherSe(int position) {
            seleteds.clear();
            seleteds.add(position);
        }

        public void removeselected() {
            seleteds.clear();
        }

        public boolean isItemSelected(int position) {
            return seleteds.contains(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row data; row data is read from datalist instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe_item;
        }

        @Override
        public View generateView(final int position, ViewGroup parent) {
            return context.getLayoutInflater().inflate(R.layout.item_listview, parent, false);
        }

        @Override
        public void fillValues(final int position, View convertView) {
            // 侧滑删除项
            final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe_item);
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);

            TextView tv = (TextView) convertView.findViewById(R.id.tv);

            tv.setText(list.get(position).getName());

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            // Hidden on every bind so that a recycled view does not keep a mark from another
            // position.
            imageView.setVisibility(View.INVISIBLE);
            if (seleteds.contains(position)) {
                imageView.setVisibility(View.VISIBLE);
            }
            if (isClose) {
                swipeItem.close();
            }
            // Show mode alternates by position: 1 and 3 mod 4 pull out, 0 and 2 lay down, and all
            // drag from the right. Position 6 gives 6 % 4 = 2, so LayDown.
            if (position % 4 == 1) {
                swipeItem.setShowMode(ShowMode.PullOut);
                swipeItem.setDragEdge(DragEdge.Right);
            } else if (position % 4 == 2) {
                swipeItem.setShowMode(ShowMode.LayDown);
                swipeItem.setDragEdge(DragEdge.Right);
            } else if (position % 4 == 3) {
                swipeItem.setShowMode(ShowMode.PullOut);
                swipeItem.setDragEdge(DragEdge.Right);
            } else if (position % 4 == 0) {
                swipeItem.setShowMode(ShowMode.LayDown);
                swipeItem.setDragEdge(DragEdge.Right);
            }

            // The R.id.tv tag marks a view that already has the logging listener, so a recycled
            // view gets only one. The tag is then updated, so the logs print the current position.
            boolean hasListener = swipeItem.getTag(R.id.tv) != null;
            swipeItem.setTag(R.id.tv, position);
            if (!hasListener)
            swipeItem.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(ZSwipeItem layout) {
                    Log.d(TAG, "打开:" + layout.getTag(R.id.tv));
                }

                @Override
                public void onClose(ZSwipeItem layout) {
                    Log.d(TAG, "关闭:" + layout.getTag(R.id.tv));
                }

                @Override
                public void onStartOpen(ZSwipeItem layout) {
                    Log.d(TAG, "准备打开:" + layout.getTag(R.id.tv));
                }

                @Override
                public void onStartClose(ZSwipeItem layout) {
                    Log.d(TAG, "准备关闭:" + layout.getTag(R.id.tv));
                }

                @Override
                public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {
                    Log.d(TAG, "手势释放");
                }

                @Override
                public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
                    Log.d(TAG, "位置更新");

                }
            });
            // A new click listener is set on each bind and captures that bind's position.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // datas holds the items whose delete is waiting for a reply. The "Delete"
                    // reply (message 1) removes them from datalist and then clears datas. The
                    // request carries only this item.
                    datas.add(datalist.get(position));
                    List<ManageListData> single = new ArrayList<ManageListData>();
                    single.add(datalist.get(position));
                    int sessionId = 0;
                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    // The request uses operation 3 with "Single" and page 0, size 0, and carries
                    // the one-item list. A reply with OperateType Delete triggers message 1.
                    byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 3, "LocalMusic", "Single", 0, 0,
                            single);
                    jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicListingFragment", true, 4);
                    // The progress bar stays visible until the next broadcast with flag 1016 hides
                    // it.
                    progressbar.setVisibility(View.VISIBLE);
                    swipeItem.close();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        // Pending timeout and refresh messages are dropped, and the handler is cleared after the
        // receiver is unregistered above.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(4);
            handler.removeMessages(40);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        System.gc();
        // Also removes the query listener in case neither the timeout nor an answer removed it.
        CmdListenerManage.getInstance().removeQgListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops query callbacks while paused. Only onCreateView registers again, so onResume alone
        // does not restore them.
        CmdListenerManage.getInstance().removeQgListener(this);
    }

    @Override
    public void onQueryDevice(String uid, int result) {
        // The answer arrived: stop listening, cancel the 2500 ms timeout and post 40 so that sign
        // becomes 1. uid and result are not checked.
        reMoveQgListener();
        handler.removeMessages(4);
        handler.sendEmptyMessage(40);
    }

    /**
     * Receives the broadcasts registered under "MusicListingFragment". Only flag 1016 is handled;
     * other flags are ignored.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            int result = intent.getIntExtra("value", -1);
            if (flag == 1016) {
                if (receData != null) {
                    // Any 1016 reply with data hides the progress bar, whatever its status.
                    progressbar.setVisibility(View.GONE);
                    // Byte 22 is read as unsigned; only 0 goes on to JSON parsing.
                    int status = receData[22] & 0xFF;
                    if (status == 0) {
                        String alljson = "";
                        try {
                            alljson = new String(receData, "utf-8");
                            alljson = alljson.trim();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The JSON text comes from offset 22 to the end, the length minus 22
                        // bytes; for example, 222 bytes give 200.
                        int playloadLength = receData.length - 22;
                        String ss = StringUtil.bytesToStringSec(receData, playloadLength, 22);
                        JSONObject jsonchange = new JSONObject();
                        JSONObject objsonArray = new JSONObject();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(ss);

                            // The response head names the reply type and picks the branch.
                            String re = StringUtil.getJSONHead(receData);
                            if (re.equals(JsCmdHead.RESCLOUNDDISKSTATUS)) {
                                JSONObject jsonObject2 = jsonObject.getJSONObject("ResCloudDiskStatus");
                                isEnable = jsonObject2.getString("IsEnable");
                                // Values other than Enable and Disable leave isUse unchanged.
                                if (isEnable.equals("Enable")) {
                                    isUse = true;
                                } else if (isEnable.equals("Disable")) {
                                    isUse = false;
                                    ToastUtil.showToast(context, R.string.function_unUse);
                                }
                            } else if (re.equals(JsCmdHead.RESMANAGELIST)) {
                                JSONObject jo = jsonObject.getJSONObject("ResManageList");
                                if (jo.getString("Status").equals("Success")) {
                                    if (jo.getString("OperateType").equals("Query")) {
                                        // TotalPage is updated on every Query reply, so the load
                                        // listeners use the latest count.
                                        TotalPage = jo.getInt("TotalPage");
                                        // org.json stores a JSON null as JSONObject.NULL, which
                                        // equals null. A null PageData therefore skips both the
                                        // rows and the refresh message, while an empty array still
                                        // sends the refresh.
                                        if (!jo.get("PageData").equals(null)) {
                                            JSONArray array = (JSONArray) jo.get("PageData");
                                            if (array.length() > 0) {
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject oo = array.getJSONObject(i);
                                                    ManageListData manageListData = new ManageListData();
                                                    if (oo.getString("R") != null) {
                                                        manageListData.setResourceType(oo.getString("R"));
                                                    }
                                                    if (oo.getString("P") != null) {
                                                        manageListData.setPath(oo.getString("P"));
                                                    }
                                                    if (oo.getString("N") != null) {
                                                        // Every ".mp3" in N is removed, so "song.mp3"
                                                        // becomes "song"; other names are only trimmed.
                                                        if (oo.getString("N").contains(".mp3")) {
                                                            String name = oo.getString("N").replace(".mp3", "");
                                                            manageListData.setName(name);
                                                        } else {
                                                            manageListData.setName(oo.getString("N").trim());
                                                        }
                                                    }
                                                    // Rows are appended, so later pages extend the list;
                                                    // only onResume starts a new list.
                                                    datalist.add(manageListData);
                                                }
                                            }
                                            // Only arg1 is set and what stays 0, so the handler
                                            // takes the refresh branch.
                                            Message message = new Message();
                                            message.arg1 = 0;
                                            handler.sendMessage(message);
                                        }
                                    } else if (jo.getString("OperateType").equals("Delete")) {
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    }

                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // A 1016 broadcast without data ends the scroll load and hides the progress
                    // bar.
                    music_lv.finishLoading();
                    progressbar.setVisibility(View.GONE);
                }
            }
        }
    }
}
