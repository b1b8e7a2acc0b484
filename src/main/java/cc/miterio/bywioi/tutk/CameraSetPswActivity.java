/*
 * Changes a camera's access password over its IOTC link. initView finds the live MyCamera and its
 * CDeviceInfo in HomePageFragment's static lists by the "dev_uid" extra and registers this
 * activity as the camera's listener. Commit checks the inputs, sends a set-password IO control
 * request, arms a timeout message and shows a spinner. IOTC callbacks post messages to the
 * handler. The handler either reports the timeout, or on the password response updates the camera,
 * the device info and the stored record, then closes the related screens. onDestroy unregisters
 * the listener and clears pending messages.
 */
package cc.miterio.bywioi.tutk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.camera.dao.NewCameraDao;
import cc.miterio.bywioi.fragment.HomePageFragment;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class CameraSetPswActivity extends BaseFragmentActivity implements IRegisterIOTCListener {
   private String uid;
   private MyCamera mycamera;
   private CDeviceInfo cdeviceinfo;
   private EditText oldpsd, newpsd, verifynewpsd;
   private TextView commit, title_content;
   private ImageView title_more, title_back;
   private ProgressDialog progressdlg = null;
   /**
    * Kept in a field so the handler can apply the value when the camera's response arrives later.
    */
   private String newPwd = null;
   /**
    * A message code, not a duration; the handler switches on it beside the IOTC response type, and
    * the delay itself is rdTimeoutTime in milliseconds, so 20000 is 20 seconds.
    */
   private final int rdTimeout = 12;
   private int rdTimeoutTime = 20000;// 修改密码超时时间

   @Override
   protected int getContentViewID() {
      return R.layout.activity_camerasetpsw;
   }

   @Override
   protected void initView(Bundle savedInstanceState) {
      super.initView(savedInstanceState);
      AppManager.getAppManager().addActivity(this);
      oldpsd = (EditText) findViewById(R.id.oldpsd);
      newpsd = (EditText) findViewById(R.id.newpsd);
      verifynewpsd = (EditText) findViewById(R.id.verifynewpsd);
      commit = (TextView) findViewById(R.id.commit);
      title_more = (ImageView) findViewById(R.id.title_more);
      title_content = (TextView) findViewById(R.id.title_content);
      title_back = (ImageView) findViewById(R.id.title_back);
      title_more.setVisibility(View.GONE);
      commit.setVisibility(View.VISIBLE);

      progressdlg = new ProgressDialog(this);
      progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressdlg.setMessage(getString(R.string.modify_password_wait));
      uid = getIntent().getStringExtra("dev_uid");
      // Registers this listener on each camera whose UID matches; the last match becomes mycamera.
      for (int i = 0; i < HomePageFragment.CameraList.size(); i++) {
         if (HomePageFragment.CameraList.get(i).getUID().equals(uid)) {
            mycamera = HomePageFragment.CameraList.get(i);
            // 设置当前类为连接类
            mycamera.registerIOTCListener(CameraSetPswActivity.this);
         }
      }
      for (int aa = 0; aa < HomePageFragment.DeviceList.size(); aa++) {
         if (HomePageFragment.DeviceList.get(aa).UID.equals(uid)) {
            cdeviceinfo = HomePageFragment.DeviceList.get(aa);
         }
      }
      title_content.setText(R.string.securitypass);
      title_back.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });
      commit.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            String oldPwd = oldpsd.getText().toString();
            newPwd = newpsd.getText().toString();
            String confirmPwd = verifynewpsd.getText().toString();
            // All three fields must be non-empty. They are not trimmed, so a field holding only
            // spaces passes this check.
            if (oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0) {
               Toast.makeText(CameraSetPswActivity.this, getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_SHORT).show();
            } else {
               // This check ignores case, so "Abc1" matches "abc1".
               if (!oldPwd.equalsIgnoreCase(cdeviceinfo.View_Password)) {
                  Toast.makeText(CameraSetPswActivity.this, getText(R.string.tips_old_password_is_wrong).toString(), Toast.LENGTH_SHORT).show();
               } else {
                  // New and confirm passwords must match exactly, case included.
                  if (!newPwd.equals(confirmPwd)) {
                     Toast.makeText(CameraSetPswActivity.this, getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
                  } else {
                     // When no live camera was found, no request goes out, but the timeout and
                     // spinner below still start, so the user sees the failure toast after 20
                     // seconds.
                     if (mycamera != null) {
                        mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPwd, newPwd));
                     }
                     handler.sendEmptyMessageDelayed(rdTimeout, rdTimeoutTime);
                     progressdlg.show();
                  }
               }
            }
         }
      });
   }

   @Override
   protected void onDestroy() {
      if (mycamera != null) {
         mycamera.unregisterIOTCListener(this);
      }
      // Drops a pending timeout so it cannot fire a toast or touch the dialog after the activity
      // is gone.
      handler.removeCallbacksAndMessages(null);
      super.onDestroy();
      AppManager.getAppManager().finishActivity(this);
   }

   @SuppressLint("HandlerLeak")
   private Handler handler = new Handler() {
      @Override
      public void handleMessage(android.os.Message msg) {
         // The "data" bytes are read for every message but used only in the response case; a
         // timeout message carries no bytes.
         Bundle data = msg.getData();
         byte[] btdata = data.getByteArray("data");
         switch (msg.what) {
            case rdTimeout:
               Toast.makeText(CameraSetPswActivity.this, getText(R.string.tips_modify_security_code_fail).toString(), Toast.LENGTH_SHORT).show();
               progressdlg.dismiss();
               break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP:
               // Cancels the timeout first so a late timeout cannot show failure after this
               // response.
               handler.removeMessages(rdTimeout);
               // A first byte of 0 takes the success branch; any other value shows the failure
               // toast and only dismisses the spinner.
               if (btdata[0] == 0) {
                  Toast.makeText(CameraSetPswActivity.this, getText(R.string.tips_modify_security_code_ok).toString(), Toast.LENGTH_SHORT).show();
                  if (newPwd != null) {
                     mycamera.setPassword(newPwd);
                     cdeviceinfo.View_Password = newPwd;
                  }
                  NewCameraDao mNewCameraDao = new NewCameraDao(CameraSetPswActivity.this);
                  // Stores the record with the user name "admin", the new password and the current
                  // app user id.
                  mNewCameraDao.updCamera(mycamera.getUID(), mycamera.getName(), "admin", newPwd, MicroSmartApplication.getInstance().getU_id());
                  progressdlg.dismiss();
                  finish();
                  // Closes the more-settings screen (when the password row was reached through it)
                  // and the modify screen through their static references.
                  AppManager.getAppManager().finishActivity(NewCameraMoreSetActivity.intance);
                  CameraModifyActivity.instance.finish();
               } else {
                  Toast.makeText(CameraSetPswActivity.this, getText(R.string.tips_modify_security_code_fail).toString(), Toast.LENGTH_SHORT).show();
                  progressdlg.dismiss();
               }
               break;
         }
      }
   };

   @Override
   public void receiveFrameData(Camera arg0, int arg1, Bitmap arg2) {

   }

   @Override
   public void receiveFrameDataForMediaCodec(Camera arg0, int arg1, byte[] arg2, int arg3, int arg4, byte[] arg5, boolean arg6, int arg7) {

   }

   @Override
   public void receiveFrameInfo(Camera arg0, int arg1, long arg2, int arg3, int arg4, int arg5, int arg6) {

   }

   @Override
   public void receiveSessionInfo(Camera camera, int state) {
      Bundle bundle = new Bundle();
      // The session state becomes the message code, so the handler acts on it only when it equals
      // one of the two codes it switches on.
      bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
      Message msg = handler.obtainMessage();
      msg.what = state;
      msg.setData(bundle);
      handler.sendMessage(msg);
   }

   @Override
   public void receiveChannelInfo(Camera arg0, int arg1, int arg2) {
   }

   @Override
   public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
      // Compares by identity, so only callbacks for the camera this screen found are forwarded.
      // The handler was created with the activity on the main thread, so posting to it runs the UI
      // work there.
      if (mycamera == camera) {
         Bundle bundle = new Bundle();
         bundle.putInt("sessionChannel", sessionChannel);
         bundle.putByteArray("data", data);
         Message msg = new Message();
         msg.what = avIOCtrlMsgType;
         msg.setData(bundle);
         handler.sendMessage(msg);
      }
   }
}
