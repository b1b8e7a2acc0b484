/*
 * Shows a device's cloud disk status, meaning whether it is enabled plus its total and free
 * capacity, and lets the user format the disk after a confirmation prompt. Both requests are built
 * by JNBase and sent through JNAction with the device uid and, for remote connections, the app's
 * session id. Their replies come back as broadcasts handled by MyReceive, which initView registers
 * before the status request is sent. A reply carries a status byte at offset 22 followed by a JSON
 * payload. Its JSON head decides whether it is a status reply, which fills the views, or a format
 * reply, which shows a toast. The progress view stays until a successful status reply or an empty
 * reply arrives.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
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
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class UStatusActivity extends BaseFragmentActivity implements View.OnClickListener {

  private ImageButton ivTitleBtnLeft;
  private TextView ivTitleName;
  private TextView IsEnable;
  private TextView TotalCapacity;
  private TextView UsableCapacity;
  private LinearLayout content_list;
  private LinearLayout progressbar;
  private LinearLayout clearup;

  private LinearLayout total_capacity;
  private LinearLayout usable_capacity;

  private Context context;
  private WifiDevices wifiDevice;
  /**
   * Builds the raw request bytes for both the status and the format command.
   */
  private JNBase base = new JNBase();
  private MyReceive receive;
  /**
   * Hold the raw strings from a status reply; the two capacities are then overwritten with their
   * formatted text.
   */
  private String isEnable = null;
  private String totalCapacity = null;
  private String usableCapacity = null;
  private JNAction jnAction;

  @Override
  protected int getContentViewID() {
    return R.layout.u_status;
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    context = this;
    AppManager.getAppManager().addActivity(this);
    jnAction = new JNAction(context);
    wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
    receive = new MyReceive();
    // Registered under the same tag string that both requests pass to jnControl.
    BroadcastUtil.recBroadcast(receive, context, "UStatusActivity");
    initLayout();
    // Runs after initLayout so every view the receiver touches has been looked up before a reply
    // can be handled.
    loadMore();
  }

  private void loadMore() {
    int sessionId = 0;
    // model 2: remote connection, needs the session id
    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
      sessionId = MicroSmartApplication.getInstance().getSessionId();
    }
    byte[] jn = base.getUStatus(wifiDevice.getUid(), sessionId);
    jnAction.jnControl(JsCmdHead.RESCLOUNDDISKSTATUS, jn, wifiDevice, "UStatusActivity", true, 4);
  }

  private void initLayout() {
    content_list = (LinearLayout) findViewById(R.id.content_list);
    progressbar = (LinearLayout) findViewById(R.id.progressbar);
    ivTitleName = (TextView) findViewById(R.id.ivTitleName);
    ivTitleName.setText(R.string.deviceStatus);
    ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
    ivTitleBtnLeft.setImageResource(R.drawable.back_head);
    ivTitleBtnLeft.setOnClickListener(this);
    IsEnable = (TextView) findViewById(R.id.IsEnable);
    TotalCapacity = (TextView) findViewById(R.id.TotalCapacity);
    UsableCapacity = (TextView) findViewById(R.id.UsableCapacity);
    total_capacity = (LinearLayout) findViewById(R.id.total_capacity);
    usable_capacity = (LinearLayout) findViewById(R.id.usable_capacity);
    clearup = (LinearLayout) findViewById(R.id.clearup);
    clearup.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ivTitleBtnLeft:
        finish();
        break;
      case R.id.clearup:// 清除数据
        PromptPopUtil.getInstance().showPromptPop(UStatusActivity.this, getString(R.string.isClen), getString(R.string.confirm),
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                int sessionId = 0;
                // Same session-id rule as the status request in loadMore.
                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                  sessionId = MicroSmartApplication.getInstance().getSessionId();
                }
                byte[] jn = base.getFormatDisk(wifiDevice.getUid(), sessionId);
                jnAction.jnControl(JsCmdHead.RESFORMATDISK, jn, wifiDevice, "UStatusActivity", true, 4);
                // The prompt closes as soon as the request is sent; the outcome only shows later,
                // as a toast on success.
                PromptPopUtil.getInstance().dismissPop();
              }
            });
        break;
    }
  }

  private class MyReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      int flag = intent.getIntExtra("flag", -1);
      byte[] receData = intent.getByteArrayExtra("receData");
      // Only flag 1016 is handled; other flags are ignored, and a missing flag reads as -1.
      if (flag == 1016) {
        if (receData != null) {
          // A non-zero status byte changes nothing, so the progress view keeps showing.
          int Status = receData[22] & 0xff;// 从服务器获取到字节数组，并且开头判断是否成功，解析数据
          if (Status == 0) {// 成功
            content_list.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
            // The length of everything from offset 22 onward is passed to the string conversion
            // along with the start offset 22.
            int playloadLength = receData.length - 22;
            String result = StringUtil.bytesToStringSec(receData, playloadLength, 22);
            JSONObject object = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
              object = new JSONObject(result);
              // The command head in the raw bytes picks the branch, since replies to both requests
              // arrive at this receiver.
              String re = StringUtil.getJSONHead(receData);
              if (re.equals(JsCmdHead.RESCLOUNDDISKSTATUS)) {
                jsonObject = object.getJSONObject("ResCloudDiskStatus");
                isEnable = jsonObject.getString("IsEnable");
                if (isEnable.equals("Enable")) {
                  totalCapacity = jsonObject.getString("TotalCapacity");
                  usableCapacity = jsonObject.getString("UsableCapacity");

                  // The capacity is divided by 1024 twice: "3145728" gives 3072 and then 3, so it
                  // shows as 3.00G through the float division; "2048" gives 2 and then 0 and shows
                  // 2M; "500" gives 0 and shows 500K.
                  int M = (Integer.valueOf(totalCapacity)) / 1024;
                  int K = M / 1024;

                  if (K > 0) {
                    DecimalFormat df = new DecimalFormat("###.00");
                    float g = Float.valueOf(totalCapacity) / 1024 / 1024;
                    totalCapacity = df.format(g) + "G";
                  } else if (M > 0) {
                    totalCapacity = M + "M";
                  } else {
                    totalCapacity = Integer.valueOf(totalCapacity) + "K";
                  }

                  // Same scaling and suffix choice as the total capacity.
                  int M1 = (Integer.valueOf(usableCapacity)) / 1024;
                  int K1 = M1 / 1024;

                  if (K1 > 0) {
                    DecimalFormat df = new DecimalFormat("###.00");
                    float g = Float.valueOf(usableCapacity) / 1024 / 1024;
                    usableCapacity = df.format(g) + "G";
                  } else if (M1 > 0) {
                    usableCapacity = M1 + "M";
                  } else {
                    usableCapacity = Integer.valueOf(usableCapacity) + "K";
                  }
                  IsEnable.setText(R.string.available);
                  TotalCapacity.setText(totalCapacity);
                  UsableCapacity.setText(usableCapacity);
                } else if (isEnable.equals("Disable")) {
                  IsEnable.setText(R.string.unavailable);
                  total_capacity.setVisibility(View.INVISIBLE);
                  usable_capacity.setVisibility(View.INVISIBLE);
                  clearup.setVisibility(View.INVISIBLE);
                }
              } else if (re.equals(JsCmdHead.RESFORMATDISK)) {
                jsonObject = object.getJSONObject("ResFormatDisk");
                re = jsonObject.getString("Status");
                // Any other status string shows nothing.
                if (re != null && re.equals("Success")) {
                  ToastUtil.showToast(context, R.string.successful);
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        } else {
          content_list.setVisibility(View.VISIBLE);
          progressbar.setVisibility(View.GONE);
          IsEnable.setText(R.string.unavailable);
          total_capacity.setVisibility(View.INVISIBLE);
          usable_capacity.setVisibility(View.INVISIBLE);
          clearup.setVisibility(View.INVISIBLE);
        }
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    AppManager.getAppManager().finishActivity(this);
    // Undoes the receiver registration made in initView.
    BroadcastUtil.unregisterBroadcast(receive, context);
  }
}
