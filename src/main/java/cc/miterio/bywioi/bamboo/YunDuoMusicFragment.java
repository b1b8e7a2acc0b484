/*
 * Shows a paged list of music entries fetched from a Wi-Fi device. The user can mark rows and send
 * them to another music list, or tap a single row to send a request for just that entry.
 * onCreateView reads uid, listtype and From from the arguments, looks up the device, registers
 * MyReceiver under the "YunDuoMusicFragment" action and requests page 1. Every request is built by
 * JNBase.getManageList and sent through JNAction.jnControl with the "YunDuoMusicFragment" tag, and
 * the device's replies return as broadcasts that MyReceiver sorts by OperateType. The fragment,
 * its adapter and the receiver all share datalist, so parsed rows show up once the receiver's
 * handler calls setList.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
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
 * Serves as the click listener for both the title-bar back button and the add button, telling them
 * apart by view id in onClick.
 */
public class YunDuoMusicFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private JNBase jnBase = new JNBase();
    private JNAction jnAction;
    private MicroSmartApplication wa;
    private ZListView music_lv;
    private ListViewAdapter listViewAdapter;
    private ImageButton ivTitleBtnLeft;
    private TextView ivTitleName, add;
    private View view;
    private WifiDevices wifiDevice;
    /**
     * listtype is sent with add requests and picks which fragment is told of a successful add,
     * while From is only checked for null to choose the title text.
     */
    private String listtype, uid, From, activity;
    private WifiDevicesDao wifiDevicesDao;
    private MyReceiver receiver;
    /**
     * The adapter holds this same list object, so rows the receiver appends here are what the list
     * draws after setList.
     */
    private List<ManageListData> datalist = new ArrayList<ManageListData>();
    /**
     * Holds the rows tapped for a single-item request; the Delete reply reads its first element
     * and then clears it.
     */
    private List<ManageListData> datas = new ArrayList<ManageListData>();
    /**
     * Collects the rows marked when add is pressed; it is cleared only when an Add reply arrives.
     */
    private List<ManageListData> addDatas = new ArrayList<ManageListData>();
    /**
     * Pages are counted from 1. TotalPage stays 0 until the first Query reply, so a load-more
     * before then shows the no-more toast, because 1 < 0 fails.
     */
    private int page = 1;
    private int TotalPage;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        wa = MicroSmartApplication.getInstance();
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.yunduo_music, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
            listtype = bundle.getString("listtype");
            From = bundle.getString("From");
        }
        wifiDevicesDao = new WifiDevicesDao(context);
        // Later requests call wifiDevice.getUid() with no null check, so this lookup must find a
        // device for the given uid and user.
        wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
        // Drops any receiver left by an earlier onCreateView so one reply is not handled twice.
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        receiver = new MyReceiver();
        BroadcastUtil.recBroadcast(receiver, context, "YunDuoMusicFragment");
        jnAction = new JNAction(context);
        initLayout();
        // Runs after initLayout because replies to this request use listViewAdapter, which must
        // already exist.
        loadMoreData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes input focus for the root view each time the fragment resumes.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    private void loadMoreData() {
        int sessionId = 0;
        // The application's session id is sent only when the socket model for this device is 2;
        // otherwise 0 is sent.
        if ((SocketModel.getModel(context, wifiDevice.getUid())) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        // Sends the current page number along with datalist; the reply's rows are appended to
        // datalist rather than replacing it.
        byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4, "LocalMusic",
                "", page, 5, datalist);
        jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "YunDuoMusicFragment", true, 4);
    }

    private void initLayout() {
        add = (TextView) view.findViewById(R.id.add);
        add.setOnClickListener(this);
        ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
        if (From != null) {
            ivTitleName.setText(R.string.TF);
        } else {
            ivTitleName.setText(R.string.yunduo_music);
        }
        ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setImageResource(R.drawable.back_head);
        ivTitleBtnLeft.setOnClickListener(this);

        music_lv = (ZListView) view.findViewById(R.id.musiclist);
        // 设置可以上拉加载更多
        music_lv.setPullLoadEnable(true);
        listViewAdapter = new ListViewAdapter(getActivity(), datalist);
        music_lv.setAdapter(listViewAdapter);
        music_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Tapping a row toggles its position in the adapter's selection, for example a
                // first tap on row 2 marks it and a second tap unmarks it, and the redraw shows or
                // hides its check image.
                if (listViewAdapter.isItemSelected(arg2)) {
                    listViewAdapter.removeSelected(arg2);
                } else {
                    listViewAdapter.addSelected(arg2);
                }
                listViewAdapter.notifyDataSetChanged();
            }
        });
        music_lv.setXListViewListener(new ZListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // Waits 1000 ms before acting. With TotalPage 3, pages 1 and 2 advance and send a
                // request, and at page 3 only the toast appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (page < TotalPage) {
                            page++;
                            loadMoreData();
                        } else {
                            ToastUtil.showToast(context, R.string.noMoreDate);
                        }
                        // Called on both branches so the load-more footer always resets, even when
                        // no request is sent.
                        music_lv.stopLoadMore();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                getFragmentManager().popBackStack();
                break;
            case R.id.add:
                int number = listViewAdapter.getSelectSize();
                if (number > 0) {
                    // Walks datalist by index, so addDatas follows list order rather than the
                    // order the rows were tapped.
                    for (int i = 0; i < datalist.size(); i++) {
                        if (listViewAdapter.isItemSelected(i)) {
                            addDatas.add(datalist.get(i));
                        }
                    }
                    int sessionId = 0;
                    if ((SocketModel.getModel(context, wifiDevice.getUid())) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    // Sends the marked rows with the target listtype and zero page values; the
                    // result arrives as an Add reply.
                    byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 1, listtype, "", 0,
                            0, addDatas);
                    jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "YunDuoMusicFragment",
                            true, 4);
                } else {
                    ToastUtil.showToast(context, getString(R.string.chooseMusic));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Releases the receiver when the fragment is destroyed so replies are no longer
            // delivered here.
            BroadcastUtil.unregisterBroadcast(receiver, null);
            receiver = null;
        }
        System.gc();
    }

    /**
     * Adapter for the swipeable rows. It keeps the data list plus a separate list of selected row
     * positions used for check marks and for the add request.
     */
    public class ListViewAdapter extends BaseSwipeAdapter {
        protected static final String TAG = "ListViewAdapter";
        private List<ManageListData> list;
        /**
         * Stores row positions, not data items, so when a row is removed, positions below it must
         * be shifted, which the Delete branch of the receiver does.
         */
        private List<Integer> seleteds;
        private Activity context;

        public ListViewAdapter(Activity context, List<ManageListData> list) {
            this.context = context;
            this.list = list;
            this.seleteds = new ArrayList<Integer>();
        }

        public void setList(List<ManageListData> ls) {
            list = ls;
            notifyDataSetChanged();
        }

        public void addSelected(int position) {
            seleteds.add(position);
        }

        /**
         * The parameter is an Integer so List.remove(Object) removes the matching value; with an
         * int it would remove by index instead.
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

        public int getSelectSize() {
            return seleteds.size();
        }

        public boolean isItemSelected(int position) {
            return seleteds.contains(position);
        }

        public int getCount() {
            return list.size();
        }

        /**
         * Returns the position itself rather than the data row; callers read rows from datalist
         * directly.
         */
        public Object getItem(int position) {
            return position;
        }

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
            // Binds one row: sets the name, shows the check image only for selected positions,
            // sets the swipe style and wires the row click.
            final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe_item);
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            tv.setText(list.get(position).getName());
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            imageView.setVisibility(View.INVISIBLE);
            if (seleteds.contains(position)) {
                imageView.setVisibility(View.VISIBLE);
            }
            // The swipe style cycles with position mod 4: position 5 gives 1 and PullOut, and
            // position 6 gives 2 and LayDown. Every row drags from the right edge.
            if (position % 4 == 1) {
                swipeItem.setShowMode(ShowMode.PullOut);//PullOut
                swipeItem.setDragEdge(DragEdge.Right);
            } else if (position % 4 == 2) {
                swipeItem.setShowMode(ShowMode.LayDown);//LayDown
                swipeItem.setDragEdge(DragEdge.Right);
            } else if (position % 4 == 3) {
                swipeItem.setShowMode(ShowMode.PullOut);//PullOut
                swipeItem.setDragEdge(DragEdge.Right);
            } else if (position % 4 == 0) {
                swipeItem.setShowMode(ShowMode.LayDown);//LayDown
                swipeItem.setDragEdge(DragEdge.Right);
            }

            // A listener is added each time the row is bound; its callbacks only write log lines.
            swipeItem.addSwipeListener(new SimpleSwipeListener() {//添加滑动监听器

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
            // A tap on the row body sends a single-item request for that row and then closes its
            // swipe.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Appends the row, and the later Delete reply removes whatever is at datas
                    // index 0.
                    datas.add(datalist.get(position));
                    int sessionId = 0;
                    if ((SocketModel.getModel(context, wifiDevice.getUid())) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 3, "LocalMusic",
                            "Single", 0, 0, datas);
                    jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "YunDuoMusicFragment"
                            , true, 4);
                    swipeItem.close();
                }
            });
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Only replies with flag 1016 and a non-null byte array are handled; anything else is
            // ignored.
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            if (flag == 1016 && receData != null) {
                // The byte at index 22 is the reply status, and only 0 leads to parsing.
                int status = (receData[22] & 0xff);
                if (status == 0) {
                    try {
                        // The JSON text is read starting at offset 22; for a 100-byte reply, the
                        // length passed is 78.
                        int playloadLength = receData.length - 22;
                        String ss = StringUtil.bytesToStringSec(receData, playloadLength, 22);
                        JSONObject object = new JSONObject(ss);
                        JSONObject jsonObject = object.getJSONObject("ResManageList");
                        // Failed replies are dropped without any message to the user.
                        if (jsonObject.getString("Status").equals("Success")) {
                            if (jsonObject.getString("OperateType").equals("Query")) {
                                // TotalPage is updated on every Query reply and drives the
                                // load-more check.
                                TotalPage = jsonObject.getInt("TotalPage");
                                // JSONObject.NULL.equals(null) is true, so a JSON null PageData
                                // skips the loop and no refresh message is sent.
                                if (!jsonObject.get("PageData").equals(null)) {
                                    JSONArray array = (JSONArray) jsonObject.get("PageData");
                                    for (int i = 0; i < array.length(); i++) {
                                        final JSONObject oo = array.getJSONObject(i);
                                        ManageListData manageListData = new ManageListData();
                                        // getString throws JSONException when a key is missing,
                                        // which ends the loop in the catch below. Rows already
                                        // appended stay in datalist, but no refresh message is
                                        // sent.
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
                                    Message message = new Message();
                                    // The what field keeps its default 0, which is the value the
                                    // handler's first branch tests.
                                    message.arg1 = 0;
                                    handler.sendMessage(message);
                                }
                            } else if (jsonObject.getString("OperateType").equals("Delete")) {
                                // The index is found before removal, through ManageListData's
                                // equals, so the selection shift below knows which row left.
                                int removedIndex = datalist.indexOf(datas.get(0));
                                datalist.remove(datas.get(0));
                                if (removedIndex >= 0) {
                                    // Selections are row positions, so those below the removed
                                    // row move up by one.
                                    listViewAdapter.removeSelected(removedIndex);
                                    // Example: with rows 1, 4 and 6 selected and row 4 removed, 4
                                    // is dropped and 6 becomes 5, giving 1 and 5.
                                    for (int i = 0; i < listViewAdapter.seleteds.size(); i++) {
                                        int p = listViewAdapter.seleteds.get(i);
                                        if (p > removedIndex) {
                                            listViewAdapter.seleteds.set(i, p - 1);
                                        }
                                    }
                                }
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                                datas.clear();
                            } else if (jsonObject.getString("OperateType").equals("Add")) {
                                // Only "Child" and "Sleep" notify another fragment, each with
                                // value 1; any other listtype just clears addDatas and returns.
                                if (listtype.equals("Child")) {
                                    Intent intent2 = new Intent("ChildMusicFragment");
                                    intent2.putExtra("value", 1);
                                    BroadcastUtil.sendBroadcast(context, intent2);
                                } else if (listtype.equals("Sleep")) {
                                    Intent intent2 = new Intent("SleepMusicFragment");
                                    intent2.putExtra("value", 1);
                                    BroadcastUtil.sendBroadcast(context, intent2);
                                }
                                addDatas.clear();
                                // getString and getFragmentManager need an attached fragment, so
                                // the toast and back navigation are skipped once it is detached.
                                if (isAdded()) {
                                    ToastUtil.showToast(context, getString(R.string.successful));
                                    getFragmentManager().popBackStack();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, and no error is shown to the user.
                        e.printStackTrace();
                    }
                }
            }

        }

        /**
         * Created when the receiver is constructed in onCreateView, so it runs on that thread's
         * looper, and the list updates happen there.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int msgWhat = msg.what;
                if (msgWhat == 0) {
                    // Passes the same shared list back in, and setList triggers the redraw.
                    listViewAdapter.setList(datalist);
                }
                if (msgWhat == 1) {
                    listViewAdapter.setList(datalist);
                    listViewAdapter.notifyDataSetChanged();
                }
            }
        };
    }


}
