/*
 * Shows and edits one stored camera record chosen by the "device_ID" intent extra, and leads to
 * the password and more-settings screens or deletes the camera. initView loads the record from
 * NewCameraDao for the current app user id, then fills the title, name and UID fields from it.
 * Every click is routed through one onClick switch. Saving writes back through the DAO. Deleting
 * also disconnects the live camera and drops matching entries from HomePageFragment's static
 * CameraList and DeviceList. The static instance field lets CameraSetPswActivity finish this
 * screen after a password change succeeds.
 */
package cc.miterio.bywioi.tutk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.activity.WioiBasedFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.camera.dao.NewCameraDao;
import cc.miterio.bywioi.dao.OperationDao;
import cc.miterio.bywioi.fragment.HomePageFragment;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;

public class CameraModifyActivity extends BaseFragmentActivity implements View.OnClickListener {
   private TextView titleContent;
   private ImageView titleBack, titleMore;
   private ViewGroup camera_modify_inc;
   private LinearLayout camera_modify_ll;
   private LinearLayout cameraMoreSet, cameraPwdSet;
   private LayoutInflater inflater;
   /**
    * Set in initView and read by CameraSetPswActivity, which calls finish on it after a successful
    * password change.
    */
   public static CameraModifyActivity instance = null;
   private PopupWindow popupWindow;
   private OCamera camera;
   /**
    * Live connection object looked up in HomePageFragment.CameraList by UID. It stays null until a
    * click finds a match, and a match found on an earlier click stays in place.
    */
   private MyCamera myCamera;
   private View view = null;
   private EditText cameraName;
   private TextView cameraUid;
   private Button saveCameraInfo;
   private Context context;
   private NewCameraDao cameraDao;
   private String newCameraUid, newCameraName;

   @Override
   protected int getContentViewID() {
      return R.layout.camera_modifyinformation;
   }

   @Override
   protected void initView(Bundle savedInstanceState) {
      super.initView(savedInstanceState);
      // Registers with AppManager; onDestroy pairs this with finishActivity.
      AppManager.getAppManager().addActivity(this);
      context = this;
      inflater = LayoutInflater.from(context);
      cameraDao = new NewCameraDao(context);
      instance = this;
      initView();
   }

   private void initView() {
      String deviceID = this.getIntent().getStringExtra("device_ID");
      // The code after this assumes the query returns a record for this user and device id, since
      // camera is dereferenced right away.
      camera = cameraDao.queryAllCameraByDid(MicroSmartApplication.getInstance().getU_id(), deviceID);
      titleBack = getView(R.id.title_back);
      titleBack.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });
      titleContent = getView(R.id.title_content);
      titleContent.setText(camera.getName());
      titleMore = getView(R.id.title_more);
      titleMore.setOnClickListener(this);
      camera_modify_inc = getView(R.id.camera_modify_inc);
      camera_modify_ll = getView(R.id.camera_modify_ll);
      PhoneUtil.setLinearLayoutTitleHeight(this, camera_modify_inc, 96, -1);
      PhoneUtil.setLinearLayoutTitleHeight(this, camera_modify_ll, 1040, -1);
      cameraName = getView(R.id.modify_camera_name);
      cameraName.setText(camera.getName());
      // Puts the cursor after the prefilled name so typing appends to it.
      cameraName.setSelection(cameraName.getText().length());
      cameraUid = getView(R.id.modify_camera_uid);
      cameraUid.setText(camera.getDid());
      saveCameraInfo = getView(R.id.saveCameraInfo);
      saveCameraInfo.setOnClickListener(this);
      cameraMoreSet = getView(R.id.cameraMoreSet);
      cameraMoreSet.setOnClickListener(this);
      cameraPwdSet = getView(R.id.cameraPwdSet);
      cameraPwdSet.setOnClickListener(this);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      AppManager.getAppManager().finishActivity(this);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.cameraMoreSet:
            // Scans the whole list and keeps the last entry whose UID equals the stored did.
            for (int i = 0; i < HomePageFragment.CameraList.size(); i++) {
               if (HomePageFragment.CameraList.get(i).getUID().equals(camera.getDid())) {
                  myCamera = HomePageFragment.CameraList.get(i);
               }
            }
            if (myCamera == null) {
               ToastUtil.show(context, getString(R.string.device_not_on_line), Toast.LENGTH_SHORT);
            } else {
               // Only status 2 opens the more-settings screen; any other status gives the same
               // offline toast as a missing camera.
               if (myCamera.getStatus() == 2) {
                  Bundle extras = new Bundle();
                  extras.putString("dev_uid", camera.getDid());
                  Intent moresetintent = new Intent(this, NewCameraMoreSetActivity.class);
                  moresetintent.putExtras(extras);
                  startActivity(moresetintent);
               } else {
                  ToastUtil.show(context, getString(R.string.device_not_on_line), Toast.LENGTH_SHORT);
               }
            }
            break;
         case R.id.saveCameraInfo:
            saveCamera();
            break;
         case R.id.cameraPwdSet:
            startActivity(new Intent(this, CameraSetPswActivity.class).putExtra("dev_uid", camera.getDid()));
            break;
         case R.id.title_more:
            // Nothing is deleted until the confirm button in the prompt is pressed; the delete
            // order is stored row, then live camera and in-memory lists, then bound operations,
            // then a switch back to WioiBasedFragmentActivity.
            PromptPopUtil.getInstance().showPromptPop(this, getString(R.string.isConfirmDeleteThisCamera), getString(R.string.confirm), new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  PromptPopUtil.getInstance().dismissPop();
                  // Deletes by the device id together with the current user id, so only this
                  // user's row for the camera is targeted.
                  cameraDao.delCameraById(camera.getDid(), MicroSmartApplication.getInstance().getU_id());
                  for (int i = 0; i < HomePageFragment.CameraList.size(); i++) {
                     if (HomePageFragment.CameraList.get(i).getUID().equals(camera.getDid())) {
                        myCamera = HomePageFragment.CameraList.get(i);
                        myCamera.disconnect();
                        HomePageFragment.CameraList.remove(i);
                     }
                  }
                  for (int j = 0; j < HomePageFragment.DeviceList.size(); j++) {
                     if (HomePageFragment.DeviceList.get(j).UID.equals(camera.getDid())) {
                        HomePageFragment.DeviceList.remove(j);
                     }
                  }
                  // delete the operations bound to the device
                  OperationDao mOperationDao = new OperationDao(context);
                  mOperationDao.delOperationById(camera.getDid(), MicroSmartApplication.getInstance().getU_id());
                  finish();
                  Intent intent = new Intent(context, WioiBasedFragmentActivity.class);
                  startActivity(intent);
               }
            });
            break;
      }
   }

   /**
    * Validates the trimmed name and UID in this order: both fields non-empty, at least one
    * changed, name at most 10 characters. For example, "Front door cam" has 14 characters and gets
    * nameTooLong with nothing written.
    */
   private void saveCamera() {
      new VibratorUtil().setVirbrator(CameraModifyActivity.this);
      newCameraName = cameraName.getText().toString().trim();
      newCameraUid = cameraUid.getText().toString().trim();
      if (newCameraName.length() > 0 && newCameraUid.length() > 0) {
         if (newCameraName.equals(camera.getName()) && newCameraUid.equals(camera.getDid())) {
            ToastUtil.show(context, R.string.infoNoEdit, Toast.LENGTH_SHORT);
         } else {
            if (newCameraName.length() > 10) {
               ToastUtil.show(context, R.string.nameTooLong, Toast.LENGTH_SHORT);
            } else {
               // The in-memory camera takes the new values before the DAO call, so it holds them
               // whether or not updCamera reports success.
               camera.setDid(newCameraUid);
               camera.setName(newCameraName);
               // Passes the new UID and name along with the record's existing user, password and
               // username.
               boolean falg = cameraDao.updCamera(newCameraUid, newCameraName, camera.getUser(), camera.getPwd(), camera.getUsername());
               if (falg) {
                  titleContent.setText(newCameraName);
                  ToastUtil.show(context, R.string.modificationSucceed, Toast.LENGTH_SHORT);
               } else {
                  ToastUtil.show(context, R.string.modificationFail, Toast.LENGTH_SHORT);
               }
            }
         }
      } else {
         // The name is checked first, so when both fields are empty only the inputDeviceName
         // prompt appears.
         if (newCameraName.length() == 0) {
            ToastUtil.show(context, R.string.inputDeviceName, Toast.LENGTH_SHORT);
         } else if (newCameraUid != null) {
            ToastUtil.show(context, R.string.inputUID, Toast.LENGTH_SHORT);
         }
      }
   }
}
