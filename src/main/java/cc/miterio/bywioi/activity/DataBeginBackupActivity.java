/*
 * Uploads a snapshot of the user's local data to the backup server. A button click shows a
 * progress dialog and runs BackupManager.backupdataOper in an AsyncTask. If that yields a JSON
 * object with a non-empty "remark", the remark and its "data" object are posted as a URL-encoded
 * form from a NetThread. The thread passes the response body, or a failure code, back to the main
 * thread through myHander. There paraseRespone reads the server's "code" field to pick a toast and
 * close the dialog.
 */
package cc.miterio.bywioi.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.backup.BackupManager;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The Handler is created as an anonymous inner class, so it holds a reference to this activity;
 * the annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class DataBeginBackupActivity extends BaseFragmentActivity {
    private final String TAG = "DataBeginBackupActivity";
    @ViewInject(R.id.ivTitleBtnLeft)
    private ImageButton ivTitleBtnLeft;
    @ViewInject(R.id.ivTitleName)
    private TextView ivTitleName;
    /**
     * Holds this activity as a Context, used for the toasts and for building BackupManager.
     */
    private Context context;
    /**
     * Built once in initView with the stored u_id; its backupdataOper result decides whether an
     * upload happens at all.
     */
    private BackupManager backupManager;
    /**
     * Created lazily on the first click and reused by later clicks; every path that ends the
     * backup dismisses this same instance.
     */
    private ProgressDialog proDialog;
    @ViewInject(R.id.backupToDateText)
    private TextView reductionToDateText;
    @ViewInject(R.id.dataBeginBackup)
    private Button dataBeginBackup;
    @ViewInject(R.id.backupReqxt)
    private TextView reductionReqxt;
    /**
     * Endpoint read by NetThread.run on the worker thread; it is fixed when the activity object is
     * constructed.
     */
    private String url = Constant.WEB + Constant.BACKUPS;

    @Override
    protected int getContentViewID() {
        return R.layout.databeginbackup;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Registers the activity with AppManager; onDestroy makes the matching finishActivity
        // call.
        AppManager.getAppManager().addActivity(this);
        // Fills the @ViewInject fields and binds the @OnClick handler, so it must run before any
        // view field is used below; otherwise they are still null.
        ViewUtils.inject(this);
        context = this;
        backupManager = new BackupManager(context, MicroSmartApplication.getInstance().getU_id());
        ivTitleBtnLeft.setImageResource(R.drawable.title_btn_back);
        ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataBeginBackupActivity.this.finish();
            }
        });
        ivTitleName.setText(R.string.dataSyncToService);
        reductionToDateText.setText(getString(R.string.presentTime) + DateUtil.getNowStr());
        // Shows the same Build.DEVICE value that NetThread later sends as the "device" form field.
        reductionReqxt.setText(getString(R.string.backupsDevice) + getString(R.string.androidDevice) + Build.DEVICE);
    }

    @OnClick(R.id.dataBeginBackup)
    public void dataBeginBackup(View v) {
        if (proDialog == null) {
            proDialog = new ProgressDialog(this);
        }
        proDialog.setMessage(getString(R.string.inProcessOfGetData));
        proDialog.setCancelable(true);
        proDialog.show();
        probackupdata();
    }

    /**
     * doInBackground builds the snapshot off the main thread; onPostExecute runs on the main
     * thread, so it may touch views and the dialog.
     */
    private void probackupdata() {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                return backupManager.backupdataOper();
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                // Guards against a null result before reading "remark"; a missing key also gives
                // null here.
                String remark = json != null ? json.getString("remark") : null;
                LogUtil.d(TAG, "remark : " + remark);
                // Only this branch leads to the upload. A null result or an empty or missing
                // remark ends the flow with the noback toast.
                if (json != null && !TextUtils.isEmpty(remark)) {
                    getNetWork(json);
                } else {
                    ToastUtil.showToast(context, getString(R.string.noback));
                    proDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Runs on the main thread and hands all network work to a new thread. The u_id sent is the
     * stored value passed through AESutil.Decode2str with an empty second argument.
     */
    private void getNetWork(JSONObject json) {
        String remark = json.getString("remark");
        JSONObject data = json.getJSONObject("data");
        String u_id = AESutil.Decode2str(MicroSmartApplication.getInstance().getU_id(), "");
        LogUtil.d(TAG, "remark : " + remark + "data :" + data);
        new NetThread(u_id, remark, data).start();
    }

    /**
     * Carries its own copies of u_id, remark and data, so run reads only url and myHander from the
     * activity.
     */
    private class NetThread extends Thread {
        String u_id = null;
        String remark = null;
        JSONObject data = null;

        private NetThread(String u_id, String remark, JSONObject data) {
            this.u_id = u_id;
            this.remark = remark;
            this.data = data;
        }

        @Override
        public void run() {
            String result = null;
            Map<String, String> parmas = new HashMap<String, String>();
            parmas.put("u_id", u_id);
            parmas.put("remark", remark);
            // The data object is serialized and suffixed with "$$". DataReductionByDateActivity
            // requires this suffix and strips it before restoring.
            parmas.put("data", data.toString() + "$$");
            // Type "0" is the value that DataReductionActivity later shows as an Android device.
            parmas.put("type", "0");
            parmas.put("device", Build.DEVICE);
            DefaultHttpClient defaultHttpClient = null;
            try {
                HttpPost post = new HttpPost(url);
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                // The map is a HashMap, so the order of the form fields is not fixed; the server
                // must read them by name.
                for (Map.Entry<String, String> entry : parmas.entrySet()) {
                    NameValuePair nameValuePairs = new BasicNameValuePair(entry.getKey(), entry.getValue());
                    parameters.add(nameValuePairs);
                }
                // Encodes the form as UTF-8 so non-ASCII remark or data text survives.
                post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
                defaultHttpClient = new DefaultHttpClient();
                HttpResponse response = defaultHttpClient.execute(post);
                if (response != null) {
                    HttpEntity entity = response.getEntity();
                    // The returned charset is discarded; toString picks the charset itself.
                    EntityUtils.getContentCharSet(entity);
                    // result stays null on any caught exception or when no response object came
                    // back.
                    result = EntityUtils.toString(entity);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            defaultHttpClient.getConnectionManager().shutdown();
            Message msg = new Message();
            // Defaults to 1, the connection-error case, and switches to 0 only when a body was
            // read. Any network exception therefore ends with the abnormal_connect toast.
            msg.what = 1;
            if (result != null) {
                msg.obj = result;
                msg.what = 0;
            }
            // Posts from the worker thread so that the response is handled on the main thread.
            myHander.sendMessage(msg);
        }
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * the main thread, and handleMessage runs there.
     */
    Handler myHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (myHander != null) {
                switch (msg.what) {
                    case 0:
                        String result = (String) msg.obj;
                        paraseRespone(result);
                        break;
                    case 1:
                        ToastUtil.showToast(context, getString(R.string.abnormal_connect));
                        proDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Parses the body as JSON; text that is not JSON makes parseObject throw, which is caught, and
     * json stays null.
     */
    private void paraseRespone(String result) {
        if (result != null) {
            JSONObject json = null;
            try {
                json = JSONObject.parseObject(result);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (json == null) {
                ToastUtil.showToast(context, getString(R.string.service_error));
                proDialog.dismiss();
                return;
            }
            // getIntValue yields 0 when "code" is absent, so a JSON body without it is reported as
            // success. For example, {"code":1} shows auth_fail and {"code":3} shows
            // backup_incorrect.
            int code = json.getIntValue("code");
            switch (code) {
                case -1:
                    ToastUtil.showToast(context, getString(R.string.service_error));
                    proDialog.dismiss();
                    break;
                case 0:
                    ToastUtil.showToast(context, getString(R.string.Backup_success));
                    proDialog.dismiss();
                    break;
                case 1:
                    ToastUtil.showToast(context, getString(R.string.auth_fail));
                    proDialog.dismiss();
                    break;
                case 3:
                    ToastUtil.showToast(context, getString(R.string.backup_incorrect));
                    proDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

}
