/*
 * Shows a device's song lists, with a "Like" entry pinned first, and lets the user open, rename,
 * delete or add lists by sending manage-list requests through JNAction and applying the replies
 * that come back as broadcasts. onResume first sends the "Like" query. That reply triggers the
 * request for the first page of lists, and that reply appends the named lists, which the handler
 * deduplicates and shows. The fragment's fields carry the paging state, the list data and three
 * reusable popups. These fields are read and written by the receiver, by the handler and by the
 * adapter's click listeners, all on the main thread through the handler and the broadcast
 * callbacks. A successful rename or delete reply clears the list and runs the whole load chain
 * again from page 1.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.InputUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.bo.ManageListData;
import cc.miterio.bywioi.yun.bo.MySongList;
import cc.miterio.bywioi.zlistview.ZListView;
import cc.miterio.bywioi.zlistview.ZListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the title back button and the add-list button, dispatching
 * on view id in onClick.
 */
public class BambooListingFragment extends Fragment implements OnClickListener {
    private TextView ivTitleName;
    private ImageButton ivTitleBtnLeft;
    private int phoneheight, phonewidth;
    private View view;
    private JNAction jnAction;
    private BanbooListingAdapter adapter;
    private String From;
    private String uid;
    private WifiDevices wifiDevice;
    private WifiDevicesDao wifiDevicesDao;
    private MicroSmartApplication application;
    private View customView, customView2, customView3;
    private PopupWindow popupwindow, popupwindow2, popupwindow3;
    /**
     * The rows currently shown. The receiver appends to it, and it is passed into outgoing list
     * requests. onResume replaces it with a new object, so the adapter keeps the old list until
     * the handler calls setList again.
     */
    private List<MySongList> datalist = new ArrayList<MySongList>();
    /**
     * Holds the "Like" entry built from a Query reply until the handler moves it to the front of
     * datalist.
     */
    private List<MySongList> songLists = new ArrayList<MySongList>();
    private TextView addMusicList, listSize;
    private JNBase jnBase = new JNBase();
    private ZListView music_lv;
    /**
     * One-based page number of the named lists. It is reset to 1 before every full reload and
     * raised only by onLoadMore.
     */
    private int page = 1;
    /**
     * Totals from the latest QueryList reply. TotalPage stays 0 until the first reply arrives, so
     * pull-to-load-more only shows the no-more toast before then.
     */
    private int ToTalCount, TotalPage;
    private Context context;
    private boolean mHandledPress = true;
    private int type;
    /**
     * Passed to the "Like" query in searchLike and replaced with an empty list on each resume.
     */
    private List<ManageListData> datas = new ArrayList<ManageListData>();
    private MyReceiver receiver;
    /**
     * Runs the UI side of the replies parsed in MyReceiver. arg1 0 means a page of named lists was
     * appended, and arg1 1 means the "Like" count arrived.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int msgWhat = msg.arg1;
            // arg1 is the selector here. The receiver leaves what at 0 and sets only arg1.
            if (msgWhat == 0) {
                // drop entries whose list name is already present earlier in the list
                for (int i = 0; i < datalist.size() - 1; i++) {
                    // Scans from the end toward i, so removing index j never shifts an index this
                    // inner loop still has to visit. For example, names [Like, A, B, A] lose the
                    // last A when i reaches 1, leaving [Like, A, B], so a name that arrives in
                    // more than one reply shows once.
                    for (int j = datalist.size() - 1; j > i; j--) {
                        if (datalist.get(j).getSongname().equals(datalist.get(i).getSongname())) {
                            datalist.remove(j);
                        }
                    }
                }
                // setList also collapses any expanded row, because the positions may have changed.
                adapter.setList(datalist);
                // The header shows the server's TotalCount, not the number of rows kept after
                // deduplication.
                String text = getActivity().getResources().getString(R.string.totalList);
                String total = String.format(text, ToTalCount);
                listSize.setText(total);
            } else if (msgWhat == 1) {
                // The "Like" reply starts a new load, so paging restarts and page 1 of the named
                // lists is requested. Its reply appends to datalist after the "Like" entry
                // inserted just below.
                page = 1;
                loadMoreData();
                // Inserting at index 0 makes "Like" the first row. The item click handler relies
                // on this when it treats position 0 as the "Like" list.
                datalist.addAll(0, songLists);
                adapter.setList(datalist);
                songLists.clear();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once here, because the receiver, the adapter and the popups all use this context
        // after onCreate.
        context = getActivity();
        application = MicroSmartApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout's own layout params are not applied from
        // a container.
        view = inflater.inflate(R.layout.mysonglist, null);
        // "uid" selects the device and "From" records the caller; From is later forwarded to child
        // fragments and decides the deviceType they receive.
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
            From = bundle.getString("From");
        }
        // Created per view, so every request in this fragment goes out through this one action
        // object.
        jnAction = new JNAction(context);
        // Unregisters a receiver left from an earlier onCreateView of the same instance before
        // registering a fresh one, so replies are not handled twice.
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        receiver = new MyReceiver();
        // Registered under the same name that every jnControl call here passes, which is how
        // replies reach MyReceiver.
        BroadcastUtil.recBroadcast(receiver, context, "BanbooListingFragment");
        // The rename and delete popups are built once and reused. Their buttons get new listeners
        // each time a row's rename or delete is tapped.
        customView = LayoutInflater.from(context).inflate(R.layout.rename_dialog, null);
        popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        customView2 = LayoutInflater.from(context).inflate(R.layout.cancel_dialog, null);
        popupwindow2 = new PopupWindow(customView2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wifiDevicesDao = new WifiDevicesDao(context);
        // Loads the device record for this uid and the signed-in user. The code that follows
        // dereferences it without a null check, so the uid must match a stored device.
        wifiDevice = wifiDevicesDao.queryOutletByUid(uid, application.getU_id());
        phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
        customView3 = LayoutInflater.from(context).inflate(R.layout.outline, null);
        // Banner height is scaled from a 1136-pixel reference height. For example, on a 1920-pixel
        // screen 1920*70/1136 gives 118 pixels.
        popupwindow3 = new PopupWindow(customView3, LayoutParams.MATCH_PARENT, phoneheight * 70 / 1136);
        // The banner appears only when a status is recorded for this device and it is neither 0
        // nor 1. No record means no banner.
        Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
        if (status != null && status != 0 && status != 1) {
            popupwindow3.setFocusable(true);
            // Placed 120/1136 of the screen height from the top, which is 202 pixels on a
            // 1920-pixel screen.
            popupwindow3.showAtLocation(customView3, Gravity.TOP, 0, phoneheight * 120 / 1136);
            customView3.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupwindow3 != null && popupwindow3.isShowing()) {
                        popupwindow3.dismiss();
                    }
                    // Returning false dismisses the banner on the first touch without consuming
                    // the event.
                    return false;
                }
            });
            ImageView cancel = (ImageView) customView3.findViewById(R.id.cancelout);
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (popupwindow3 != null && popupwindow3.isShowing()) {
                        popupwindow3.dismiss();
                    }
                }
            });
        }
        initLayout();
        return view;
    }

    /**
     * Requests the "Like" list. Its "Query" reply starts the chain that loads the named lists.
     */
    private void searchLike() {
        int sessionId = 0;
        // The session id is sent only when the socket model for this device is 2. Otherwise 0 is
        // sent.
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4, "Like", "", page, 4, datas);
        jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BanbooListingFragment", true, 4);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from scratch: paging is reset, the lists are replaced and the
        // "Like" query is sent again.
        page = 1;
        datalist = new ArrayList<MySongList>();
        datas = new ArrayList<ManageListData>();
        searchLike();
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Taking focus in touch mode lets this root view receive the back key, so the source
        // activity can be notified.
        view.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Intent intent = new Intent("BambooSourceActivity");
                        intent.putExtra("flag", 0);
                        BroadcastUtil.sendBroadcast(context, intent);
                    }
                }
                // Returning false leaves the back press to the normal handling after the
                // broadcast.
                return false;
            }
        });
    }

    private void initLayout() {
        addMusicList = (TextView) view.findViewById(R.id.addMusicList);
        addMusicList.setOnClickListener(this);
        listSize = (TextView) view.findViewById(R.id.listSize);
        ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.mySong);
        ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setImageResource(R.drawable.back_head);
        ivTitleBtnLeft.setOnClickListener(this);
        music_lv = (ZListView) view.findViewById(R.id.mymusiclist);
        // The adapter is built with the current datalist. Later loads hand it the refreshed list
        // through setList.
        adapter = new BanbooListingAdapter(context, datalist);
        // Enables the footer pull that calls onLoadMore below.
        music_lv.setPullLoadEnable(true);
        music_lv.setAdapter(adapter);
        music_lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 always opens "Like", because the handler keeps that entry first.
                // Other positions open the list named by their row.
                if (position == 0) {
                    BamSongsFragment second = new BamSongsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", wifiDevice.getUid());
                    bundle.putString("title", "Like");
                    bundle.putString("frag", "BambooListingFragment");
                    bundle.putString("From", From);
                    // a list opened from the Bamboo source screen carries From; the YunDuo one does not
                    bundle.putString("deviceType", From != null ? "bamboo" : "yunduo");
                    second.setArguments(bundle);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.id_content, second);
                    ft.addToBackStack("BamSongsFragment");
                    ft.commit();

                } else {
                    BamSongsFragment second = new BamSongsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", wifiDevice.getUid());
                    // The list name is read from the adapter, which holds the list most recently
                    // passed to setList.
                    bundle.putString("title", ((MySongList) adapter.getItem(position)).getSongname());
                    bundle.putString("frag", "BambooListingFragment");
                    bundle.putString("From", From);
                    // a list opened from the Bamboo source screen carries From; the YunDuo one does not
                    bundle.putString("deviceType", From != null ? "bamboo" : "yunduo");
                    second.setArguments(bundle);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.id_content, second);
                    ft.addToBackStack("BamSongsFragment");
                    ft.commit();
                }
            }
        });
        // Loads the next page of named lists after a one-second delay. The delayed runnable is
        // cleared in onDestroy, together with the handler's other callbacks.
        music_lv.setXListViewListener(new IXListViewListener() {
            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // For example, with TotalPage 3 and page 1, the page moves to 2 and is
                        // requested. Once page reaches 3, only the toast is shown.
                        if (page >= TotalPage) {
                            ToastUtil.showToast(context, R.string.noMoreDate);
                        } else {
                            page++;
                            loadMoreData();
                        }
                        // Stops the footer spinner in both branches, including when nothing was
                        // requested.
                        music_lv.stopLoadMore();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Requests the current page of the named lists. The QueryList reply appends its entries to
     * datalist instead of replacing it.
     */
    private void loadMoreData() {
        int sessionId = 0;
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        // The request is built with the current datalist and the page field, so page must be set
        // before calling this.
        byte[] jn = jnBase.getManageListes(wifiDevice.getUid(), sessionId, 4, "MusicList", "", page, 6, datalist, "", "");
        jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BanbooListingFragment", true, 4);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                // Tells the source activity with flag 0 before leaving, the same signal the back
                // key sends, then pops this fragment and hides the keyboard.
                Intent intent = new Intent("BambooSourceActivity");
                intent.putExtra("flag", 0);
                BroadcastUtil.sendBroadcast(context, intent);
                getFragmentManager().popBackStack();
                InputUtil.hideInput(getActivity());
                break;
            case R.id.addMusicList:
                // Opens the add-list screen for the same device. Its From value is passed on
                // unchanged.
                BamAddSongListFragment second = new BamAddSongListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", wifiDevice.getUid());
                bundle.putString("From", From);
                second.setArguments(bundle);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.id_content, second);
                ft.addToBackStack("BamAddSongListFragment");
                ft.commit();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies from reaching a destroyed fragment. Clearing the handler
        // drops pending redraws and the delayed load-more runnable.
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        System.gc();
    }

    // 适配器
    public class BanbooListingAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private Context context;
        private List<MySongList> list;
        /**
         * Index of the one row showing its rename and delete bar, or -1 when none is open.
         */
        private int expandPosition = -1;
        private int phonewidth, phoneheight;

        /**
         * Resets the expanded row first, because a new list can put a different entry at the old
         * position.
         */
        public void setList(List<MySongList> list) {
            this.expandPosition = -1;
            this.list = list;
            this.notifyDataSetChanged();
        }

        /**
         * The context must be an Activity, because it is cast to one to measure the screen.
         */
        public BanbooListingAdapter(Context context, List<MySongList> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
            phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
            phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHold viewHold;
            // Rows are inflated and sized only when no recycled view is given. A recycled view
            // keeps its holder in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.banboo_listing, null);
                viewHold = new ViewHold();
                // The rename and delete bar is 68/1136 of the screen height, for example 114
                // pixels on a 1920-pixel screen.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        new ScreenInfo((Activity) context).getHeight() * 68 / 1136);
                viewHold.llItemTop = (ImageView) convertView.findViewById(R.id.llItemTop);
                viewHold.llItemBottom = (LinearLayout) convertView.findViewById(R.id.llItemBottom);
                viewHold.llItemBottom.setLayoutParams(layoutParams);
                // Icon size is scaled from a 640 by 1136 reference. On a 1080 by 1920 screen this
                // gives 1080*100/640 = 168 by 1920*100/1136 = 169 pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        phonewidth * 100 / 640,
                        phoneheight * 100 / 1136);
                viewHold.bam_img = (ImageView) convertView.findViewById(R.id.bam_img);
                viewHold.bam_img.setLayoutParams(params);
                viewHold.listTitleName = (TextView) convertView.findViewById(R.id.listTitleName);
                viewHold.listTitleNumber = (TextView) convertView.findViewById(R.id.listTitleNumber);
                viewHold.rename = (LinearLayout) convertView.findViewById(R.id.rename);
                viewHold.delete = (LinearLayout) convertView.findViewById(R.id.delete);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            // The "Like" entry is shown under a localized label, while other lists show their
            // stored name.
            if (list.get(position).getSongname().equals("Like")) {
                viewHold.listTitleName.setText(context.getResources().getString(R.string.bamlike));
            } else {
                viewHold.listTitleName.setText(list.get(position).getSongname());
            }
            String total = context.getResources().getString(R.string.total);
            String text = String.format(total, list.get(position).getCount());
            viewHold.listTitleNumber.setText(text);
            if (list.get(position).getSongname().equals("Like")) {
                viewHold.bam_img.setImageResource(R.drawable.likelist_icon);
                // The "Like" row hides its expand control but keeps its space. That row therefore
                // cannot open the rename and delete bar, while other rows still line up.
                viewHold.llItemTop.setVisibility(View.INVISIBLE);
            } else {
                viewHold.bam_img.setImageResource(R.drawable.otherlist_icon);
                viewHold.llItemTop.setVisibility(View.VISIBLE);
            }
            // Listeners and tags are reset on every bind, because a recycled view may have
            // belonged to another position or list.
            viewHold.llItemTop.setOnClickListener(new OnLvItemClickListener(position));
            viewHold.rename.setOnClickListener(new OnBtnClickListener());
            viewHold.rename.setTag(list.get(position));
            viewHold.delete.setOnClickListener(new OnBtnClickListener());
            viewHold.delete.setTag(list.get(position));
            // Only the row whose position equals expandPosition shows its bar, so a single row is
            // open at a time.
            if (expandPosition == position) {
                viewHold.llItemBottom.setVisibility(View.VISIBLE);
            } else {
                viewHold.llItemBottom.setVisibility(View.GONE);
            }
            return convertView;
        }

        class OnLvItemClickListener implements View.OnClickListener {
            private int position;

            public OnLvItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Tapping the open row closes it, and tapping another row moves the bar there. The
                // redraw applies the change.
                if (expandPosition == position) {
                    expandPosition = -1;
                } else {
                    expandPosition = position;
                }
                notifyDataSetChanged();
            }
        }

        class OnBtnClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rename:
                        // The tag holds the list bound to this row at the last bind, so the rename
                        // targets that list.
                        final MySongList songList = (MySongList) v.getTag();
                        TextView rename_ok = (TextView) customView.findViewById(R.id.rename_ok);
                        TextView rename_cancel = (TextView) customView.findViewById(R.id.rename_cancel);
                        rename_cancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupwindow != null && popupwindow.isShowing()) {
                                    popupwindow.dismiss();
                                }
                            }
                        });
                        final TextView nameLength = (TextView) customView.findViewById(R.id.nameLength);
                        final EditText newName = (EditText) customView.findViewById(R.id.newName);
                        rename_ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String ListIndexNew = newName.getText().toString();
                                // Names must be 1 to 15 characters. Otherwise a toast is shown and
                                // the popup stays open.
                                if (ListIndexNew.length() == 0) {
                                    ToastUtil.showToast(context, getString(R.string.inputName));
                                } else if (ListIndexNew.length() > 15) {
                                    ToastUtil.showToast(context, getString(R.string.overstep));
                                } else {
                                    int sessionId = 0;
                                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                                    }
                                    // Sends the old and new names. A successful ModifyList reply
                                    // clears and reloads everything in MyReceiver.
                                    byte[] jn = jnBase.getManageListes(wifiDevice.getUid(), sessionId, 5, "MusicList", "",
                                            page, 4, datalist, songList.getSongname(), ListIndexNew);
                                    jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BanbooListingFragment", true, 4);
                                    // The popup closes as soon as the request is sent, before any
                                    // reply, so a failed rename gives no feedback here.
                                    popupwindow.dismiss();
                                }
                            }

                        });
                        // The edit field is reused across openings, so the watcher from the
                        // previous opening, kept in its tag, is removed before a new one is added.
                        if (newName.getTag() instanceof TextWatcher) {
                            newName.removeTextChangedListener((TextWatcher) newName.getTag());
                        }
                        // Keeps a counter label such as "9/15" for a nine-character name.
                        // afterTextChanged shows toasts instead when the length leaves the 1 to 15
                        // range.
                        TextWatcher watcher = new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                int leng = s.length();
                                nameLength.setText(new StringBuilder(String.valueOf(leng)).append("/15").toString());
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                int leng = s.length();
                                // Over 15 characters the label keeps the value onTextChanged just
                                // wrote, for example 16/15, and a toast is shown.
                                if (leng > 15) {
                                    ToastUtil.showToast(context, getString(R.string.overstep));
                                } else if (leng == 0) {
                                    ToastUtil.showToast(context, getString(R.string.inputName));
                                } else {
                                    nameLength.setText(new StringBuilder(String.valueOf(leng)).append("/15").toString());
                                }
                            }
                        };
                        // The watcher is stored before it is added, so the next opening can find
                        // and remove it.
                        newName.setTag(watcher);
                        newName.addTextChangedListener(watcher);
                        // Prefilling with the current name runs the watcher, so the counter shows
                        // the old name's length. The cursor is then placed at the end.
                        newName.setText(songList.getSongname());
                        newName.setSelection(songList.getSongname().length());
                        popupwindow.setFocusable(true);
                        if (popupwindow != null && !popupwindow.isShowing()) {
                            popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
                        }
                        break;
                    case R.id.delete:
                        // The confirmation names the list from the tapped row, and the OK button
                        // deletes that same list.
                        final MySongList mySongList = (MySongList) v.getTag();
                        TextView deleteTitle = (TextView) customView2.findViewById(R.id.deleteTitle);
                        String delete = getActivity().getResources().getString(R.string.suredelete);
                        String text = String.format(delete, mySongList.getSongname());
                        deleteTitle.setText(text);
                        TextView ok = (TextView) customView2.findViewById(R.id.ok);
                        ok.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int sessionId = 0;
                                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                                }
                                // The list name is sent in a different argument position than in
                                // the rename request. A successful DelList reply clears the list
                                // and reloads.
                                byte[] jn = jnBase.getManageListes(wifiDevice.getUid(), sessionId, 3, "MusicList",
                                        mySongList.getSongname(), page, 4, datalist, "", "");
                                jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BanbooListingFragment", true, 4);
                                popupwindow2.dismiss();
                            }
                        });
                        TextView cancel = (TextView) customView2.findViewById(R.id.cancel);
                        cancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupwindow2 != null && popupwindow2.isShowing()) {
                                    popupwindow2.dismiss();
                                }
                            }
                        });
                        // Focusable lets the dialog take touches and keys. It is shown only if it
                        // is not already open.
                        popupwindow2.setFocusable(true);
                        if (popupwindow2 != null && !popupwindow2.isShowing()) {
                            popupwindow2.showAtLocation(customView2, Gravity.CENTER, 0, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        public class ViewHold {
            ImageView bam_img;
            TextView listTitleName;
            TextView listTitleNumber;
            LinearLayout rename;
            LinearLayout delete;
            LinearLayout llItemBottom;
            ImageView llItemTop;
        }
    }

    /**
     * Turns raw device replies into list updates. Flag 1016 carries a manage-list packet, and flag
     * 0 asks for the named lists to be reloaded.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Flags default to -1 when absent, which matches neither branch.
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            intent.getIntExtra("value", -1);
            if (flag == 1016) {
                if (receData != null) {
                    // Byte 22 of the packet is the status. Only 0 goes on to parsing.
                    int status = receData[22] & 0xff;
                    if (status == 0) {
                        String ss;
                        try {
                            // The JSON text is read from offset 22 to the end of the packet. The
                            // command head is then read from the raw packet and must be the
                            // manage-list reply.
                            int playloadLength = receData.length - 22;
                            ss = StringUtil.bytesToStringSec(receData, playloadLength, 22);
                            JSONObject object = new JSONObject();
                            JSONObject jsonObject2 = new JSONObject();
                            object = new JSONObject(ss);
                            String re = StringUtil.getJSONHead(receData);
                            if (re.equals(JsCmdHead.RESMANAGELIST)) {
                                jsonObject2 = object.getJSONObject("ResManageList");
                                String status_ = jsonObject2.getString("Status");
                                // Only Success replies change anything. Other statuses and other
                                // operate types are ignored.
                                if (status_.equals("Success")) {
                                    // A QueryList reply is one page of named lists. It updates the
                                    // paging totals and appends its entries.
                                    if (jsonObject2.getString("OperateType").equals("QueryList")) {
                                        TotalPage = jsonObject2.getInt("TotalPage");
                                        ToTalCount = jsonObject2.getInt("TotalCount");
                                        // org.json's JSONObject.NULL equals null, so this skips a
                                        // ListData that is JSON null. An empty array sends no
                                        // handler message.
                                        if (!jsonObject2.get("ListData").equals(null)) {
                                            JSONArray array = (JSONArray) jsonObject2.get("ListData");
                                            if (array.length() > 0) {
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject oo = array.getJSONObject(i);
                                                    MySongList mySongList = new MySongList();
                                                    // The "Like" entry is skipped here, because it is
                                                    // added separately from the Query reply so that it
                                                    // stays first.
                                                    if (!oo.getString("L").equals("Like")) {
                                                        if (oo.getString("L") != null) {
                                                            mySongList.setSongname(oo.getString("L"));
                                                        }
                                                        if (oo.getString("T") != null) {
                                                            mySongList.setCount(oo.getString("T"));
                                                        }
                                                        datalist.add(mySongList);
                                                    }
                                                }
                                                // One message is sent after the whole page is
                                                // appended, so deduplication and the redraw happen
                                                // once per page.
                                                Message message = new Message();
                                                message.arg1 = 0;
                                                handler.sendMessage(message);
                                            }
                                        }
                                    } else if (jsonObject2.getString("OperateType").equals("ModifyList")) {
                                        // A successful rename: a toast is shown only while
                                        // attached, then the keyboard is hidden and the list is
                                        // reloaded from the "Like" query.
                                        if (isAdded()) {
                                            type = 1;
                                            mHandledPress = false;
                                            ToastUtil.showToast(context, getString(R.string.irCodeSendSucceed));
                                        }
                                        View view = getActivity().getWindow().peekDecorView();
                                        if (view != null) {
                                            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                        }
                                        // Clears datalist and redraws, so the old rows vanish
                                        // before the reload refills the list.
                                        datalist.removeAll(datalist);
                                        adapter.notifyDataSetChanged();
                                        page = 1;
                                        searchLike();
                                    } else if (jsonObject2.getString("OperateType").equals("DelList")) {
                                        // A successful delete is handled like a rename, without
                                        // the keyboard step: the list is cleared and reloaded from
                                        // the "Like" query.
                                        if (isAdded()) {
                                            type = 1;
                                            mHandledPress = false;
                                            ToastUtil.showToast(context, getString(R.string.irCodeSendSucceed));
                                        }
                                        datalist.removeAll(datalist);
                                        adapter.notifyDataSetChanged();
                                        page = 1;
                                        searchLike();
                                    } else if (jsonObject2.getString("OperateType").equals("Query")) {
                                        // A Query reply carries the "Like" count. It becomes a
                                        // "Like" entry that the handler inserts first before the
                                        // named lists are requested.
                                        JSONObject obje = new JSONObject();
                                        obje = jsonObject2;
                                        MySongList mySongList = new MySongList();
                                        mySongList.setCount(new StringBuilder(String.valueOf(obje.getInt("TotalCount"))).toString());
                                        mySongList.setSongname("Like");
                                        songLists.add(mySongList);
                                        Message message = new Message();
                                        message.arg1 = 1;
                                        handler.sendMessage(message);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (flag == 0) {
                // Flag 0 clears the rows and reloads page 1 of the named lists only. No "Like"
                // query is sent, so the "Like" row is not rebuilt here.
                type = 1;
                mHandledPress = false;
                datalist.removeAll(datalist);
                adapter.notifyDataSetChanged();
                page = 1;
                loadMoreData();
            }
        }
    }
}
