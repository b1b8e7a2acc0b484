/*
 * Lists the user's cloud backups and opens the restore screen for the chosen one. initView clears
 * the list, shows a progress dialog and posts the u_id to the DATA_CREATEDATE endpoint through
 * HttpRequest. infoCallBack appends the returned backupList to backs and creates or refreshes
 * DataBackupListAdapter over that same list. Tapping a row puts that row's id, date, remark and a
 * device label built from its type into an Intent for DataReductionByDateActivity.
 */
package cc.miterio.bywioi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.backup.adapter.DataBackupListAdapter;
import cc.miterio.bywioi.backup.bo.HomeBlackReduJson;
import cc.miterio.bywioi.backup.bo.HomeCloudBackup;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class DataReductionActivity extends BaseFragmentActivity {

    @ViewInject(R.id.ivTitleBtnLeft)
    private ImageButton ivTitleBtnLeft;
    @ViewInject(R.id.ivTitleName)
    private TextView ivTitleName;
    private Context context;
    @ViewInject(R.id.data_backup_list)
    private ListView listView;
    private ProgressDialog proDialog;
    private String url = Constant.WEB + Constant.DATA_CREATEDATE;
    /**
     * The same list instance is handed to the adapter, so appending to it and calling
     * notifyDataSetChanged refreshes the rows without building a new adapter.
     */
    private List<HomeCloudBackup> backs;
    /**
     * Created on the first successful load; later loads only notify it.
     */
    private DataBackupListAdapter dataBackupListAdapter;

    @Override
    protected int getContentViewID() {
        return R.layout.datareduction;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        context = this;
        AppManager.getAppManager().addActivity(this);
        ViewUtils.inject(this);
        ivTitleBtnLeft.setImageResource(R.drawable.title_btn_back);
        ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataReductionActivity.this.finish();
            }
        });
        ivTitleName.setText(R.string.dataSyncToClient);
        backs = new ArrayList<HomeCloudBackup>();
        getNetWorkData();
    }

    private void getNetWorkData() {
        // Cleared before each request, so a reload replaces the rows instead of appending
        // duplicates.
        backs.clear();
        if (proDialog == null) {
            proDialog = new ProgressDialog(context);
        }
        proDialog.setCancelable(true);
        proDialog.show();
        RequestParams params = new RequestParams("UTF-8"); // 防止中文参数出错
        // The u_id is the stored value passed through AESutil.Decode2str with an empty second
        // argument, as in the backup upload.
        params.addQueryStringParameter("u_id", AESutil.Decode2str(MicroSmartApplication.getInstance().getU_id(), ""));
        HttpRequest.getInstance().sendPostRequest(infoCallBack, url, params);
    }

    /**
     * The response body is mapped onto HomeBlackReduJson before successCallBack runs.
     */
    BaseRequestCallBack<HomeBlackReduJson> infoCallBack = new BaseRequestCallBack<HomeBlackReduJson>(
            HomeBlackReduJson.class) {
        @Override
        public void successCallBack(HomeBlackReduJson result) {
            proDialog.dismiss();
            // An empty backup list shows noMoreData, but the adapter is still set or refreshed
            // below, which leaves an empty list view.
            if (result != null && result.backupList.size() > 0) {
                backs.addAll(result.backupList);
            } else {
                ToastUtil.showToast(context, getString(R.string.noMoreData));
            }
            if (backs != null) {
                if (dataBackupListAdapter == null) {
                    dataBackupListAdapter = new DataBackupListAdapter(DataReductionActivity.this, backs);
                    listView.setAdapter(dataBackupListAdapter);
                } else {
                    dataBackupListAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void failureCallBack(String result) {
            // On failure only the dialog closes; backs keeps whatever it held, which is empty
            // after the clear in getNetWorkData.
            proDialog.dismiss();
        }
    };

    /**
     * position indexes backs directly, because the adapter shows that list in the same order.
     */
    @OnItemClick(R.id.data_backup_list)
    public void data_backup_list(AdapterView<?> av, View v, int position, long id) {
        String cloudBackupId = backs.get(position).cloudBackupId;
        String createDate = backs.get(position).createDate;
        String remark = backs.get(position).remark;
        String device = backs.get(position).device;
        String type = backs.get(position).type;
        Intent intent = new Intent(context, DataReductionByDateActivity.class);
        intent.putExtra("cloudBackupId", cloudBackupId);
        intent.putExtra("createDate", createDate);
        intent.putExtra("remark", remark);
        // Replaces a null or empty device name with "" so that the concatenation below never shows
        // "null".
        if (TextUtils.isEmpty(device)) {
            device = "";
        }
        // Maps the stored type to a label: "0" (the value the Android backup upload sends) gives
        // androidDevice plus the name, "1" gives isoDevice plus the name, and anything else gives
        // the unknown-device text, a space, then the name. For example, type "0" with device "x"
        // gives androidDevice + "x".
        if ("0".equals(type)) {
            device = getString(R.string.androidDevice) + device;
        } else if ("1".equals(type)) {
            device = getString(R.string.isoDevice) + device;
        } else {
            device = getString(R.string.connstus_unknown_device) + " " + device;
        }
        intent.putExtra("device", device);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

}
