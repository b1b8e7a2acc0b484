/*
 * Lets the user pick an alarm sound, and reports the pick when the screen closes. A spinner offers
 * five categories. The first four list file names read over FTP from the device's address on a
 * background thread and delivered through a Handler. The fifth lists radio stations from the local
 * database, sorted by pinyin initial, with a letter side bar. A row click records the name, link
 * and type in fields, and onDestroy broadcasts those fields with event 102, so the last click
 * before leaving is the one reported.
 */
package cc.miterio.bywioi.yun.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.addmusic.FTPUtils;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.sortlist.CharacterParser;
import cc.miterio.bywioi.sortlist.PinyinComparator;
import cc.miterio.bywioi.sortlist.SideBar;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.activity.adapter.RingingAdapter;
import cc.miterio.bywioi.yun.activity.adapter.RingingRadioAdapter;
import cc.miterio.bywioi.yun.bo.BroadcastModel;
import cc.miterio.bywioi.yun.dao.BroadcastDao;
import cc.miterio.bywioi.zlistview.MusicListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择闹铃歌曲
 */
public class RingingSongActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    private ImageButton ivTitleBtnLeft;
    private Context context;
    private BroadcastDao broadcastDao;
    private Spinner spinner;
    /**
     * Spinner labels: indexes 0 to 3 are the FTP folders keyed in typeMap, and index 4 is the
     * radio list.
     */
    private static String[] cityInfo = new String[]{"云朵音乐", "儿歌", "故事汇", "睡眠音乐", "电台"};
    private RingingAdapter adapter;
    private RingingRadioAdapter radioadapter;
    private ListView listView;
    /**
     * FTP操作类
     */
    private FTPUtils ftpUtils = null;
    private WifiDevices wifiDevice;
    /**
     * Names currently shown by adapter; onItemClick indexes this field by row position, so it is
     * always replaced together with the adapter's list.
     */
    private List<String> list = new ArrayList<String>();
    private SideBar sideBar;
    //汉字转换成拼音的类
    private CharacterParser characterParser;
    /**
     * Stations loaded from BroadcastDao in initView, then replaced by the pinyin-tagged, sorted
     * copy each time the radio category is chosen.
     */
    private List<BroadcastModel> radiolist = null;
    //根据拼音来排列ListView里面的数据类
    private PinyinComparator pinyinComparator;
    /**
     * 播放歌曲路径
     */
    private String ringLink = "";
    /**
     * 播放歌曲名称
     */
    private String ringName = "";
    /**
     * 闹钟类型  1:云朵, 2:电台
     */
    private int radioType = -1;
    private int radioStatus = 1;
    /**
     * Category currently chosen in the spinner; the handler compares it with each FTP reply's tag,
     * and onItemClick uses it to choose between list and radiolist.
     */
    private int typePosition;
    /**
     * Maps a category index to the device-side folder path stored as ringLink; the FTP listing
     * searches the same folder without the /mnt/ prefix.
     */
    private Map<Integer, String> typeMap = new HashMap<Integer, String>();

    @Override
    protected int getContentViewID() {
        return R.layout.ringing;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        context = this;
        AppManager.getAppManager().addActivity(this);
        broadcastDao = new BroadcastDao(context);
        ftpUtils = FTPUtils.getInstance();
        radiolist = broadcastDao.selectAllBroadcastModelList();
        Intent intent = getIntent();
        // The device can come from the launching intent, otherwise from the application's current
        // device; its UDP address is used as the FTP host.
        wifiDevice = (WifiDevices) intent.getSerializableExtra("wifiDevice");
        if (wifiDevice == null) {
            wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
        }
        typeMap.clear();
        // For example, with ringName a.mp3 in category 1, onItemClick builds /mnt/ +
        // DEFAULT_FTP_URL + /song/a.mp3.
        typeMap.put(0, "/mnt/" + Constant.DEFAULT_FTP_URL + "/music");
        typeMap.put(1, "/mnt/" + Constant.DEFAULT_FTP_URL + "/song");
        typeMap.put(2, "/mnt/" + Constant.DEFAULT_FTP_URL + "/story");
        typeMap.put(3, "/mnt/" + Constant.DEFAULT_FTP_URL + "/sleep");
        // onItemSelected uses adapter and sideBar, so both view setups must have run before the
        // spinner reports a selection.
        initView();
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) this.findViewById(R.id.sidrbar);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = radioadapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void initView() {
        ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setImageResource(R.drawable.back_head);
        ivTitleBtnLeft.setOnClickListener(this);
        spinner = (Spinner) findViewById(R.id.spinner);
        listView = (ListView) findViewById(R.id.ringlist);
        adapter = new RingingAdapter(context, list);
        MusicListAdapter adap = new MusicListAdapter(context, cityInfo);
        spinner.setPopupBackgroundResource(R.drawable.bj);
        spinner.setAdapter(adap);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        // A fresh empty list clears the old rows at once, so the previous category can't be shown
        // or clicked while the new listing loads.
        list = new ArrayList<String>();
        adapter.setList(list);
        if (position == 0) {
            typePosition = 0;
            sideBar.setVisibility(View.GONE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            // The FTP listing runs off the main thread and reaches the UI through handler. Port 21
            // is used with an anonymous login and an empty password. If the login fails, no
            // message is sent and the list view stays empty.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locking the shared FTP singleton keeps listing threads started by quick
                    // category changes from logging in and searching on it at the same time.
                    synchronized (ftpUtils) {
                        boolean flag = ftpUtils.initFTPSetting(wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
                        if (flag) {
                            // The handler assigns this result to the field that onItemClick indexes
                            // and gives the same list to the adapter, so click positions match the
                            // rows shown.
                            List<String> names = ftpUtils.searchFilename(Constant.DEFAULT_FTP_URL + "/music");
                            Message message = new Message();
                            message.what = 0;
                            message.obj = names;
                            Bundle bundle = new Bundle();
                            // The category is tagged on the message so the handler can drop this
                            // reply if the user switched categories before it arrived.
                            bundle.putInt("name", position);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();

        } else if (position == 1) {
            // Categories 1 to 3 repeat category 0 with their own folder.
            typePosition = 1;
            sideBar.setVisibility(View.GONE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (ftpUtils) {
                        boolean flag = ftpUtils.initFTPSetting(wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
                        if (flag) {
                            List<String> names = ftpUtils.searchFilename(Constant.DEFAULT_FTP_URL + "/song");
                            Message message = new Message();
                            message.what = 0;
                            message.obj = names;
                            Bundle bundle = new Bundle();
                            bundle.putInt("name", position);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        } else if (position == 2) {
            typePosition = 2;
            sideBar.setVisibility(View.GONE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (ftpUtils) {
                        boolean flag = ftpUtils.initFTPSetting(wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
                        if (flag) {
                            List<String> names = ftpUtils.searchFilename(Constant.DEFAULT_FTP_URL + "/story");
                            Message message = new Message();
                            message.what = 0;
                            message.obj = names;
                            Bundle bundle = new Bundle();
                            bundle.putInt("name", position);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        } else if (position == 3) {
            typePosition = 3;
            sideBar.setVisibility(View.GONE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (ftpUtils) {
                        boolean flag = ftpUtils.initFTPSetting(wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
                        if (flag) {
                            List<String> names = ftpUtils.searchFilename(Constant.DEFAULT_FTP_URL + "/sleep");
                            Message message = new Message();
                            message.what = 0;
                            message.obj = names;
                            Bundle bundle = new Bundle();
                            bundle.putInt("name", position);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        } else if (position == 4) {
            typePosition = 4;
            sideBar.setVisibility(View.VISIBLE);
            // Stations are copied with a sort letter before sorting; choosing this category again
            // repeats the copy on the already sorted list.
            radiolist = filledData(radiolist);
            // 根据a-z进行排序源数据
            Collections.sort(radiolist, pinyinComparator);
            radioadapter = new RingingRadioAdapter(context, radiolist);
            listView.setAdapter(radioadapter);
            listView.setOnItemClickListener(this);

        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds new models carrying only name, url and a sort letter: the upper-cased first pinyin
     * letter of the name, or # when that letter is not A to Z. For example, a name whose pinyin
     * starts with b gets B, and one starting with a digit gets #.
     */
    private List<BroadcastModel> filledData(List<BroadcastModel> lists) {
        List<BroadcastModel> mSortList = new ArrayList<BroadcastModel>();

        for (int i = 0; i < lists.size(); i++) {
            BroadcastModel broadcast = new BroadcastModel();
            broadcast.setBroadcast(lists.get(i).getBroadcast());
            broadcast.setUrl(lists.get(i).getUrl());
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(lists.get(i).getBroadcast());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                broadcast.setSortLetters(sortString.toUpperCase());
            } else {
                broadcast.setSortLetters("#");
            }
            mSortList.add(broadcast);
        }
        return mSortList;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                finish();
                break;
            default:
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int info = msg.what;
            List<String> tempList = (List<String>) msg.obj;
            switch (info) {
                case 0:
                    // Replies for a category that is no longer selected are ignored, so a slow
                    // listing can't overwrite the current rows.
                    if (msg.getData().getInt("name") == typePosition) {
                        list = tempList;
                        adapter.setList(tempList);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // FTP categories take the name from list and build the link from typeMap, while the radio
        // category takes both from radiolist; positions line up because each adapter was given
        // that same list.
        if (typePosition == 0 || typePosition == 1 || typePosition == 2 || typePosition == 3) {
            radioType = 1;
            ringName = list.get(position);
            ringLink = typeMap.get(typePosition) + "/" + ringName;
            adapter.removeOtherSe(position);
            adapter.notifyDataSetChanged();
        } else if (typePosition == 4) {
            radioType = 2;
            ringName = radiolist.get(position).getBroadcast();
            ringLink = radiolist.get(position).getUrl();
            radioadapter.removeOtherSe(position);
            radioadapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The selection goes back by broadcast rather than as an activity result; if no row was
        // clicked, radioType stays -1 and the name and link are empty.
        Intent intent = new Intent(Constant.yunduoTimmingSet_action);
        intent.putExtra("event", 102);
        intent.putExtra("radioType", radioType);
        intent.putExtra("ringName", ringName);
        intent.putExtra("ringLink", ringLink);
        BroadcastUtil.sendBroadcast(context, intent);
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }
}
