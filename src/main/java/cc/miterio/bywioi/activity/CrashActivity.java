/*
 * Shows the crash popup and offers a restart: reportCrash only logs whether its checkbox is
 * checked, and restartWiwo relaunches the app's launch activity in a new task and then ends the
 * process.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;

/**
 * APP崩溃弹窗界面
 */
public class CrashActivity extends Activity{

    private final String TAG = "CrashActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crash_popup);
        AppManager.getAppManager().addActivity(this);
        
    }

    public void reportCrash(View v) {
        CheckBox cb = (CheckBox) v;
        if (cb.isChecked()) {
            Log.d(TAG, "发送异常信息到服务器");
        } else {
            Log.d(TAG, "不发送异常信息到服务器");
        }
        
    }

    public void restartWiwo(View v) {
        Log.d(TAG, "重启APP");
        restart();
    }
    
    /**
     * System.exit runs after startActivity, so the relaunched app starts without this process's
     * state.
     */
    private void restart() {
        Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName()); 
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        startActivity(i); 
        System.exit(0) ;  
  }
    
}
