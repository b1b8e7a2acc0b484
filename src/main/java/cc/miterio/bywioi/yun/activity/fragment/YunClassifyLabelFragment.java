/*
 * Shows the tags of one content category as a grid and opens a detail fragment for the tapped tag.
 * onCreateView reads uid, id, titleName and type from the arguments, finds the stored device for
 * uid and the current user, builds the title bar, then calls getTags, which asks the CommonRequest
 * SDK for the tags of category id. A successful answer appends the tags to list and sends a
 * message to handler, which creates the ClassifyLabelAdapter on the first delivery and refreshes
 * it after that. onItemClick reads list by grid position, and onDestroyView may push a music list
 * fragment when type is 4.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.dao.BambooListDao;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.himalayas.adapter.ClassifyLabelAdapter;
import cc.miterio.bywioi.yun.himalayas.bo.ChildList;
import cc.miterio.bywioi.yun.himalayas.dao.ChildListDao;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class YunClassifyLabelFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View view;
    private Context context;
    private MicroSmartApplication application;
    private GridView gridView;
    private String titleName;
    /**
     * Category id as a decimal string from the arguments; it is sent as category_id in getTags and
     * parsed back to an int in onItemClick, so a non-numeric or null value makes a tap throw.
     */
    private String id;
    private String uid;
    private TextView title_content;
    private ClassifyLabelAdapter adapter;
    private ImageView title_back;                                       //返回键
    private ImageView title_more;                                       //设备设置按钮
    private String tmDevice, tmSerial, androidId, tmPhone;
    private BambooListDao bambooListDao;
    private WifiDevices wifiDevice;
    private WifiDevicesDao wifiDevicesDao;
    private ChildListDao childListDao;
    /**
     * Starts at 0 but becomes -1 whenever arguments exist without a type key; only the value 4
     * changes behaviour here (onDestroyView), and the value is passed on to YunSpecialsFragment.
     */
    private int type = 0;
    private LinearLayout musictop;
    private boolean hadIntercept;
    /**
     * Tags shown in the grid, filled only by the success callback of getTags; grid positions index
     * straight into it.
     */
    private List<Tag> list = new ArrayList<>();
    private int category_id;
    private String deviceType;

    public YunClassifyLabelFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        application = MicroSmartApplication.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.classifylabel, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
            id = bundle.getString("id");
            titleName = bundle.getString("titleName");
            type = bundle.getInt("type", -1);
        }
        bambooListDao = new BambooListDao(context);
        wifiDevicesDao = new WifiDevicesDao(context);
        // uid and the logged-in user id select the stored device; onItemClick and onDestroyView
        // dereference wifiDevice, so both need this lookup to find a row.
        wifiDevice = wifiDevicesDao.queryOutletByUid(uid, application.getU_id());
        childListDao = new ChildListDao(context);
        // initLayout must run after the arguments are read because it uses titleName for the
        // title.
        initLayout();

        /** 获得IMEI作为设备的唯一标识 **/
        TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        getTags();
        // Looked up in the hosting activity rather than in this fragment's view; it is only used
        // to hide that bar in onDestroyView.
        musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);
        return view;
    }

    //加载子分类
    private boolean cLoading = false;

    /**
     * Guarded by cLoading: a request goes out only while no earlier one is pending or has
     * succeeded, because success leaves the flag true and only onError clears it. The request
     * carries category_id = id and type "0"; a null or empty tag list adds nothing and sends no
     * message.
     */
    private void getTags() {
        if (!cLoading) {
            cLoading = true;
            Map<String, String> map = new HashMap<String, String>();
            map.put("category_id", id);
            map.put("type", "0");
            CommonRequest.getTags(map, new IDataCallBack<TagList>() {
                @Override
                public void onSuccess(TagList object) {
                    if (getActivity() == null) return;// an answer that arrives after the screen was closed


                    if (object != null) {
                        List<Tag> ts = object.getTagList();
                        if (ts != null && ts.size() > 0) {
                            list.addAll(ts);
                            // The adapter is not touched here; the message hands that work to
                            // handler, which runs it on the looper the handler was created with.
                            Message message = new Message();
                            // arg1 0 is the only case handleMessage acts on.
                            message.arg1 = 0;
                            handler.sendMessage(message);
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    cLoading = false;
                }


            });
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    // The first delivery binds a new adapter over list; later deliveries only call
                    // notifyDataSetChanged.
                    if (adapter == null) {
                        adapter = new ClassifyLabelAdapter(context, list);
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Being focusable in touch mode is needed for requestFocus to take effect while the device
        // is in touch mode.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * 初始化布局控件
     */
    private void initLayout() {
        gridView = (GridView) view.findViewById(R.id.definitecontent);
        gridView.setOnItemClickListener(this);

        //设置标题文字
        title_content = (TextView) view.findViewById(R.id.title_content);
        // A null or empty titleName leaves the layout's own title text; the literal "Child" is
        // replaced by the localized R.string.child, and any other value is shown as is.
        if (titleName != null && !titleName.equals("")) {
            if ("Child".equals(titleName)) {
                title_content.setText(R.string.child);
            } else {
                title_content.setText(titleName);
            }
        }

        //设置返回键
        title_back = (ImageView) view.findViewById(R.id.title_back);
        title_back.setImageResource(R.drawable.back_head);
        title_back.setOnClickListener(this);

        title_more = (ImageView) view.findViewById(R.id.title_more);
        // The settings button in the shared title bar has no use on this screen, so it is removed
        // from layout.
        title_more.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        musictop.setVisibility(View.GONE);
        // With type 4, leaving this screen pushes YunModelMusicListFragment when child lists are
        // stored for the device's user and uid. titleName is passed as listtype. A view torn down
        // with its activity (not taken off the stack) pushes nothing.
        if (type == 4 && isRemoving()) {
            List<ChildList> childLists = childListDao.queryAllChildList(wifiDevice.getUsername(), wifiDevice.getUid());
            if (childLists.size() > 0) {
                YunModelMusicListFragment resideMenuInfoFragment = new YunModelMusicListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", wifiDevice.getUid());
                bundle.putString("listtype", titleName);
                resideMenuInfoFragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.set_content, resideMenuInfoFragment);
                transaction.addToBackStack("YunModelMusicListFragment");
                transaction.commit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Pops the top back stack entry, which takes this fragment off the stack and leads
                // into onDestroyView.
                getFragmentManager().popBackStack();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes list directly, which matches because the adapter was built over list.
        Tag tag = list.get(position);
        YunSpecialsFragment resideMenuInfoFragment = new YunSpecialsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", wifiDevice.getUid());
        // this.id is the category field; the parameter named id is the row id and shadows it.
        // Example: id "12" is sent on as category_id 12.
        bundle.putInt("category_id", Integer.parseInt(this.id));
        bundle.putString("titlename", tag.getTagName());
        bundle.putInt("type", type);
        resideMenuInfoFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add rather than replace keeps this fragment under the new one, so its view is not
        // destroyed going forward and the push in onDestroyView does not fire then.
        transaction.add(R.id.set_content, resideMenuInfoFragment);
        transaction.addToBackStack("YunSpecialsFragment");
        transaction.commit();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // System.gc only asks the runtime for a collection; nothing here depends on it running.
        System.gc();// 内存
    }
}
