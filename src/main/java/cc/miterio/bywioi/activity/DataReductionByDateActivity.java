/*
 * Restores one cloud backup onto the device. initView shows the date, device label and remark
 * passed in the Intent and keeps cloudBackupId. A click shows a non-cancelable dialog and posts
 * u_id and cloudBackupId to the REDUCTION endpoint. On code 0 the returned "data" string goes to
 * reductiondata, which checks and strips the "$$" suffix on a background thread and passes the
 * JSON text to BackupReductionManager.backupdataReduciton. onPostExecute reads the manager's
 * result field to choose the toast and, on success, clears DeviceStatusManage's cache and the
 * application's current user control.
 */
package cc.miterio.bywioi.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.backup.BackupReductionManager;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@SuppressLint("HandlerLeak")
public class DataReductionByDateActivity extends BaseFragmentActivity {
    private final String TAG = "DataReductionByDateActivity";
    /**
     * Read from the Intent in initView and sent with the restore request to choose which backup
     * the server returns.
     */
    private String cloudBackupId;
    @ViewInject(R.id.ivTitleBtnLeft)
    private ImageButton ivTitleBtnLeft;
    @ViewInject(R.id.ivTitleName)
    private TextView ivTitleName;
    private Context context;
    private MicroSmartApplication application;
    /**
     * Built once with the stored u_id; its public result field carries the restore outcome from
     * the worker thread back to onPostExecute.
     */
    private BackupReductionManager backupReductionManager;
    private ProgressDialog proDialog;
    @ViewInject(R.id.deviceRemark)
    private TextView deviceRemark;
    @ViewInject(R.id.reductionToDateText)
    private TextView reductionToDateText;
    @ViewInject(R.id.reductionRemark)
    private TextView reductionRemark;
    @ViewInject(R.id.dataBeginReduction)
    private Button dataBeginReduction;
    /**
     * Fixed when the activity object is built; used only by the click handler.
     */
    private String url = Constant.WEB + Constant.REDUCTION;

    @Override
    protected int getContentViewID() {
        return R.layout.databeginreduction;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ViewUtils.inject(this);
        application = MicroSmartApplication.getInstance();
        AppManager.getAppManager().addActivity(this);
        context = this;
        backupReductionManager = new BackupReductionManager(context, MicroSmartApplication.getInstance().getU_id());
        ivTitleBtnLeft.setImageResource(R.drawable.title_btn_back);
        ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataReductionByDateActivity.this.finish();
            }
        });
        ivTitleName.setText(R.string.dataSyncToClient);
        // These extras are filled by DataReductionActivity's item click; device already includes
        // the platform label.
        String createDate = getIntent().getStringExtra("createDate");
        String remark = getIntent().getStringExtra("remark");
        String device = getIntent().getStringExtra("device");
        cloudBackupId = getIntent().getStringExtra("cloudBackupId");
        reductionToDateText.setText(getString(R.string.recoverArrive) + ":" + createDate);
        deviceRemark.setText(getString(R.string.backupsDevice) + device);
        reductionRemark.setText(getString(R.string.recoverData) + remark);
    }

    @OnClick(R.id.dataBeginReduction)
    public void dataBeginReduction(View v) {
        if (proDialog == null) {
            proDialog = new ProgressDialog(this);
        }
        proDialog.setMessage(getString(R.string.retrieve));
        // Not cancelable, so the back key cannot hide the dialog while the request and the restore
        // are running.
        proDialog.setCancelable(false);
        proDialog.show();
        RequestParams params = new RequestParams("UTF-8"); // 防止中文参数出错
        params.addQueryStringParameter("u_id", AESutil.Decode2str(MicroSmartApplication.getInstance().getU_id(), ""));
        params.addQueryStringParameter("cloudBackupId", cloudBackupId);
        HttpRequest.getInstance().sendPostRequest(infoCallBack, url, params);
    }

    /**
     * The response body is parsed as a fastjson JSONObject before successCallBack runs.
     */
    BaseRequestCallBack<JSONObject> infoCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {
        @Override
        public void successCallBack(JSONObject json) {
            // getIntValue yields 0 when "code" is absent, so a body without it goes down the
            // restore path.
            int code = json.getIntValue("code");
            switch (code) {
                case -1:
                    ToastUtil.showToast(context, getString(R.string.service_error));
                    proDialog.dismiss();
                    break;
                case 0:
                    // The dialog is kept open and only its message changes, because the restore
                    // step still has to run.
                    proDialog.setCancelable(false);
                    proDialog.setMessage(getString(R.string.resolve));
                    // The server returns the uploaded data as one string, still ending in the "$$"
                    // marker that the backup upload added.
                    String datastr = json.getString("data");
                    reductiondata(datastr);
                    break;
                case 1:
                    ToastUtil.showToast(context, getString(R.string.not_match));
                    proDialog.dismiss();
                    break;
                case 3:
                    ToastUtil.showToast(context, getString(R.string.miss_paramenter));
                    proDialog.dismiss();
                    break;
            }
        };

        @Override
        public void failureCallBack(String result) {
            ToastUtil.showToast(context, getString(R.string.get_anomal));
            proDialog.dismiss();
        }
    };

    private void reductiondata(final String data) {
        new AsyncTask<Void, Void, BackupReductionManager>() {
            @Override
            protected BackupReductionManager doInBackground(Void... params) {
                LogUtil.d(TAG, "云端数据" + data);
                // The payload must be non-empty and end with the "$$" marker; otherwise the
                // manager's result is set to -1 and no restore runs. For example, "{...}$$"
                // becomes "{...}".
                if (!TextUtils.isEmpty(data) && data.endsWith("$$")) {
                    // Because endsWith was checked, lastIndexOf finds the final marker, so exactly
                    // the last two characters are cut.
                    String jsonstr = data.substring(0, data.lastIndexOf("$$"));
                    backupReductionManager.backupdataReduciton(jsonstr);
                } else {
                    backupReductionManager.result = -1;
                }
                // Returns the same manager instance, so onPostExecute reads the result field that
                // was set here or by backupdataReduciton.
                return backupReductionManager;
            }

            @Override
            protected void onPostExecute(BackupReductionManager backupReductionManager) {
                // result 0 means the restore succeeded, -1 means a bad or unmarked payload, and
                // any other value means backupdataReduciton reported failure.
                if (backupReductionManager.result == 0) {// 数据同步成功
                    ToastUtil.showToast(context, getString(R.string.Data_recovery));
                    // 清空缓存中的数据
                    DeviceStatusManage.getDeviceStatus().clear();
                    // Runs only after a successful restore, together with the cache clear above.
                    application.setNowUsercontrol(null);
                } else if (backupReductionManager.result == -1) {
                    ToastUtil.showToast(context, getString(R.string.data_incorrect));
                } else {// 数据同步失败
                    ToastUtil.showToast(context, getString(R.string.Data_recovery_fail));
                }
                // Dismissed after every outcome of the restore task, since the dialog cannot be
                // cancelled by the user.
                proDialog.dismiss();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

}
