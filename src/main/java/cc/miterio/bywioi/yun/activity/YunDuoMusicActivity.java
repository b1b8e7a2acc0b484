/*
 * Shows a device's local music list page by page and lets the user pick tracks to add to another
 * list, or act on one track by tapping it. initView reads the device, target type and calling
 * screen from the intent, binds the swipe list to datalist and sends the first query. Each request
 * is built by jnBase.getManageList and sent by jnAction.jnControl under the name
 * "YunDuoMusicActivity", the same name MyReceiver is registered with. MyReceiver parses the
 * replies: Query appends rows and sets TotalPage, Delete drops the row held in datas, and Add
 * notifies the calling screen and closes this one. The adapter keeps the selection as row indices
 * into datalist.
 */
package cc.miterio.bywioi.yun.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.ManageListData;
import cc.miterio.bywioi.zlistview.BaseSwipeAdapter;
import cc.miterio.bywioi.zlistview.DragEdge;
import cc.miterio.bywioi.zlistview.ShowMode;
import cc.miterio.bywioi.zlistview.SimpleSwipeListener;
import cc.miterio.bywioi.zlistview.ZListView;
import cc.miterio.bywioi.zlistview.ZSwipeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐列表
 */
public class YunDuoMusicActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Context context;
    private ZListView music_lv;
    /**
     * Every row shown so far, accumulated across pages. The adapter holds this same list object,
     * so rows added here appear after the next notify.
     */
    private List<ManageListData> datalist;
    private JNAction jnAction;
    private JNBase jnBase = new JNBase();
    private ListViewAdapter listViewAdapter;
    private int phonewith;

    private int count;
    private WifiDevices wifiDevice;

    /**
     * Starts at 1 and is raised only in onLoadMore, never past TotalPage.
     */
    private int page = 1;// 页码 默认第一页
    private int lastItem;// 底部的item
    private String type;
    /**
     * Rows sent by a single-row tap; the Delete reply reads its first entry to find the row to
     * drop, then empties it.
     */
    private List<ManageListData> datas;
    /**
     * Rows picked for the Add request; rebuilt on each tap of the add button.
     */
    private List<ManageListData> addDatas;
    /**
     * Name of the screen that opened this one; the Add reply uses it to choose which broadcast to
     * send.
     */
    private String activity;// 管理的界面

    /**
     * Filled in from each Query reply. It stays 0 until the first reply arrives, so load-more
     * before then only shows the no-more-data toast.
     */
    private int TotalPage;// 总页码
    private TextView add;
    private MyReceiver receiver;
    private Handler mhandler;
    private ImageButton ivTitleBtnLeft;
    private TextView ivTitleName;

    /**
     * The lists are created here, before initView, so the adapter and the receiver share these
     * exact instances.
     */
    public YunDuoMusicActivity() {
        datalist = new ArrayList<ManageListData>();
        datas = new ArrayList<ManageListData>();
        addDatas = new ArrayList<ManageListData>();
        mhandler = new Handler();
    }

    @Override
    protected int getContentViewID() {
        return R.layout.yunduo_music;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The extras must be read before loadMoreData, because building the request needs
        // wifiDevice.
        super.initView(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        context = this;
        wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
        type = getIntent().getStringExtra("type");
        activity = getIntent().getStringExtra("activity");
        jnAction = new JNAction(context);
        phonewith = PhoneTool.obtainResolution(context)[0];
        initLayout();
        loadMoreData();

        receiver = new MyReceiver();
        // Registered after the first query is sent; the reply is expected through this receiver.
        BroadcastUtil.recBroadcast(receiver, context, "YunDuoMusicActivity");
    }


    /**
     * 初始化布局文件
     */
    private void initLayout() {
        add = (TextView) findViewById(R.id.add);
        add.setOnClickListener(this);

        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.TF);
        ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setImageResource(R.drawable.back_head);
        ivTitleBtnLeft.setOnClickListener(this);
        music_lv = (ZListView) findViewById(R.id.musiclist);
        music_lv.setPullLoadEnable(true);
        listViewAdapter = new ListViewAdapter(this, datalist);
        music_lv.setAdapter(listViewAdapter);
        music_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the row in the adapter's selection; the tick mark is redrawn by
                // the notify that follows.
                if (listViewAdapter.isItemSelected(position)) {
                    listViewAdapter.removeSelected(position);
                } else {
                    listViewAdapter.addSelected(position);
                }
                listViewAdapter.notifyDataSetChanged();
            }
        });
        music_lv.setXListViewListener(new ZListView.IXListViewListener() {

            @Override
            public void onLoadMore() {

                // Runs one second after the pull. With TotalPage 3: page 1 becomes 2 and then 3,
                // and a further pull shows the toast. stopLoadMore runs in both cases, so the
                // footer always resets.
                mhandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (page < TotalPage) {
                            page++;
                            loadMoreData();
                        } else {
                            ToastUtil.showToast(context, R.string.noMoreDate);
                        }
                        music_lv.stopLoadMore();
                    }
                }, 1000);
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadMoreData() {
        // In model 2 the request carries the application's session id; in every other model it
        // carries 0.
        int model = SocketModel.getModel(context, wifiDevice.getUid());
        int sid = 0;
        if (model == 2) {
            sid = MicroSmartApplication.getInstance().getSessionId();
        }
        // Query request for the current page of "LocalMusic"; datalist is passed in along with it.
        byte[] getManageList = jnBase.getManageList(wifiDevice.getUid(), sid, 4, "LocalMusic", "", page, 4,
                datalist);
        jnAction.jnControl(JsCmdHead.RESMANAGELIST, getManageList, wifiDevice, "YunDuoMusicActivity",
                true, 4);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                finish();
                break;
            case R.id.add:
                // The request is sent even when nothing is selected; in that case addDatas is
                // empty. With no rows loaded, the tap does nothing.
                if (datalist.size() > 0) {
                    addDatas.clear();
                    // Picks the selected rows in list order, whatever order they were tapped in.
                    for (int i = 0; i < datalist.size(); i++) {
                        if (listViewAdapter.isItemSelected(i)) {
                            addDatas.add(datalist.get(i));
                        }
                    }
                    int model = SocketModel.getModel(context, wifiDevice.getUid());
                    int sid = 0;
                    if (model == 2) {
                        sid = MicroSmartApplication.getInstance().getSessionId();
                    }
                    // Uses the type from the intent as the target list and sends no page. The Add
                    // reply later closes this screen.
                    byte[] addList = jnBase.getManageList(wifiDevice.getUid(), sid, 1, type, "", 0, 0, addDatas);
                    jnAction.jnControl(JsCmdHead.RESMANAGELIST, addList, wifiDevice,
                            "YunDuoMusicActivity", true, 4);
                }
                break;

            default:
                break;
        }
    }


    // ---------------------列表适配器------------------------------
    public class ListViewAdapter extends BaseSwipeAdapter {
        protected static final String TAG = "ListViewAdapter";
        private List<ManageListData> list;
        private Activity context;
        /**
         * Selected row positions. They are indices into list, so they must be shifted whenever a
         * row is removed.
         */
        private List<Integer> seleteds;

        public void setList(List<ManageListData> ls) {
            this.list = ls;
            notifyDataSetChanged();
        }

        public ListViewAdapter(Activity context, List<ManageListData> list) {
            this.context = context;
            this.list = list;
            seleteds = new ArrayList<Integer>();
        }

        public void addSelected(int position) {
            seleteds.add(position);
        }

        /**
         * Takes an Integer so that List.remove(Object) removes the value. With an int it would
         * call remove(int) and drop whatever sits at that index.
         */
        public void removeSelected(Integer position) {
            if (seleteds.contains(position)) {
                seleteds.remove(position);
            }
        }

        /**
         * Leaves only the given position selected.
         */
        public void removeOtherSe(int position) {
            seleteds.clear();
            seleteds.add(position);
        }

        public void removeselected() {
            seleteds.clear();
        }

        /**
         * Keeps selections in step after a row is deleted. Selections before the removed row stay,
         * the removed row is dropped, and later ones move down one. Example: {1, 3, 5} with 3
         * removed gives {1, 4}.
         */
        private void shiftSelected(int removed) {
            List<Integer> shifted = new ArrayList<Integer>();
            for (Integer p : seleteds) {
                if (p < removed) {
                    shifted.add(p);
                } else if (p > removed) {
                    shifted.add(p - 1);
                }
            }
            seleteds = shifted;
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
            // Returns the position itself rather than the row object; the row data is read from
            // list directly.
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

            final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe_item);
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            tv.setText(list.get(position).getName());

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            imageView.setVisibility(View.INVISIBLE);

            // The tick icon is hidden first and then shown only for selected positions, so
            // recycled views don't keep a stale tick.
            if (seleteds.contains(position)) {
                imageView.setVisibility(View.VISIBLE);
            }

            // Positions with remainder 1 or 3 (odd) pull out and those with remainder 0 or 2
            // (even) lay down. All four cases drag from the right edge.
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

            // The listener only logs swipe events for the position this view was filled for.
            swipeItem.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(ZSwipeItem layout) {
                    Log.d(TAG, "打开:" + position);
                }

                @Override
                public void onClose(ZSwipeItem layout) {
                    Log.d(TAG, "关闭:" + position);
                }

                @Override
                public void onStartOpen(ZSwipeItem layout) {
                    Log.d(TAG, "准备打开:" + position);
                }

                @Override
                public void onStartClose(ZSwipeItem layout) {
                    Log.d(TAG, "准备关闭:" + position);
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

            ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tapped row is queued in datas so that the Delete reply can find it in
                    // datalist later.
                    datas.add(datalist.get(position));
                    int model = SocketModel.getModel(context, wifiDevice.getUid());
                    int sid = 0;
                    if (model == 2) {
                        sid = MicroSmartApplication.getInstance().getSessionId();
                    }
                    // Sent with "Single" and the queued rows in datas, with no page.
                    byte[] addList = jnBase.getManageList(wifiDevice.getUid(), sid, 3, "LocalMusic", "Single", 0, 0,
                            datas);
                    jnAction.jnControl(JsCmdHead.RESMANAGELIST, addList, wifiDevice,
                            "YunDuoMusicActivity", true, 4);
                    // Closes the swipe panel once the request is sent.
                    swipeItem.close();

                }
            });
        }
    }

    /**
     * 广播接收者
     */
    private class MyReceiver extends BroadcastReceiver {
        /**
         * Built when the receiver is constructed in initView, so list refreshes run on the main
         * thread.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                // Query replies arrive here with what left at its default of 0; only arg1 is set.
                if (what == 0) {
                    listViewAdapter.setList(datalist);
                }
                if (what == 1) {
                    listViewAdapter.setList(datalist);
                    listViewAdapter.notifyDataSetChanged();
                }
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            // Only flag 1016 replies that carry data are handled. The byte at index 22 is read
            // unsigned and must be 0 for the body to be parsed.
            if (flag == 1016 && receData != null) {
                String isSuccess = String.valueOf(receData[22] & 0xFF);
                if (isSuccess.equals("0")) {
                    try {
                        // The JSON text is decoded with the count receData.length - 22 and the
                        // offset 22. For example, a 122-byte reply gives a count of 100.
                        int i = receData.length - 22;
                        String s = StringUtil.bytesToStringSec(receData, i, 22);
                        JSONObject object = new JSONObject(s);
                        JSONObject jsonObject = object.getJSONObject("ResManageList");
                        if (jsonObject.getString("Status").equals("Success")) {
                            if (jsonObject.getString("OperateType").equals("Query")) {
                                TotalPage = jsonObject.getInt("TotalPage");
                                // A JSON null PageData equals null under org.json, so such a reply
                                // sets TotalPage but adds no rows and triggers no refresh.
                                if (!jsonObject.get("PageData").equals(null)) {
                                    JSONArray array = (JSONArray) jsonObject.get("PageData");
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject oo = array.getJSONObject(j);
                                        ManageListData manageListData = new ManageListData();
                                        if (oo.getString("R") != null)
                                            manageListData.setResourceType(oo.getString("R"));
                                        if (oo.getString("P") != null)
                                            manageListData.setPath(oo.getString("P"));
                                        if (oo.getString("N") != null)
                                            manageListData.setName(oo.getString("N").trim());
                                        datalist.add(manageListData);
                                    }
                                    count = datalist.size();
                                    Message message = new Message();
                                    message.arg1 = 0;
                                    handler.sendMessage(message);
                                }
                            } else if (jsonObject.getString("OperateType").equals("Delete")) {
                                if (!datas.isEmpty()) {
                                    // Finds the queued row by object identity or equals in
                                    // datalist. If it is not found, nothing is removed, but the
                                    // list still refreshes and datas is still cleared.
                                    int removed = datalist.indexOf(datas.get(0));
                                    if (removed >= 0) {
                                        datalist.remove(removed);
                                        // The shift must follow the removal so that selected
                                        // indices keep pointing at the same tracks.
                                        listViewAdapter.shiftSelected(removed);
                                    }
                                }
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                                datas.clear();
                            } else if (jsonObject.getString("OperateType").equals("Add")) {
                                // Only the three named calling screens are notified, and
                                // MusicListingActivity only for the types Child and Sleep. The
                                // screen still finishes in every case.
                                if (activity.equals("MusicListingActivity")) {
                                    if (type.equals("Child")) {
                                        Intent intent2 = new Intent("MusicListingActivity");
                                        intent2.putExtra("flag", 0);
                                        intent2.putExtra("value", 1);
                                        intent2.putExtra("type", "Child");
                                        BroadcastUtil.sendBroadcast(context, intent2);
                                    } else if (type.equals("Sleep")) {
                                        Intent intent2 = new Intent("MusicListingActivity");
                                        intent2.putExtra("flag", 0);
                                        intent2.putExtra("value", 1);
                                        intent2.putExtra("type", "Sleep");
                                        BroadcastUtil.sendBroadcast(context, intent2);
                                    }
                                } else if (activity.equals("ChildMusicActivity")) {
                                    Intent intent2 = new Intent("ChildMusicActivity");
                                    intent2.putExtra("value", 1);
                                    BroadcastUtil.sendBroadcast(context, intent2);
                                } else if (activity.equals("SleepMusicSecActivity")) {
                                    Intent intent2 = new Intent("SleepMusicSecActivity");
                                    intent2.putExtra("value", 1);
                                    BroadcastUtil.sendBroadcast(context, intent2);
                                }
                                addDatas.clear();
                                YunDuoMusicActivity.this.finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered here, so replies that arrive after this point are not
        // handled.
        addDatas.clear();
        BroadcastUtil.unregisterBroadcast(receiver, context);
        AppManager.getAppManager().finishActivity(this);
    }
}
