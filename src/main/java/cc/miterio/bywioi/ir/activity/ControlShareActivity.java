/*
 * Lets the user share one infrared remote control's data with a server, starting from the
 * DBUserRemoteControl passed in the intent extra "control". The screen shows its type, brand and
 * model; the brand and model can be replaced by picker screens that reply under request codes 101
 * and 102. Tapping share checks both text fields and collects data through
 * ShareControlManager.sharedataOper on an AsyncTask. It then posts the "ir_code" array and the
 * typed fields as a form on NetThread, and myHander hands the outcome to paraseRespone on the main
 * thread. One proDialog field is reused across the collect and upload stages.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.util.ShareControlManager;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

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
 * 控制分享页面
 *
 */
public class ControlShareActivity extends BaseFragmentActivity{

	private Context context;
	private ViewGroup control_share_ll; //layout
	private ViewGroup control_share_title; // title layout
	private ImageView titleBack;	//返回按钮	
	private TextView titleContent;	//标题文字
	private ImageView titleMore; //更多按钮
	
	private TextView share_control_type; // 控制器类型
	private EditText share_control_brand; // 控制器品牌
	private EditText share_control_model; //     控制器型号
	
	private DBUserRemoteControl control;
	private ShareControlManager shareControlManager;
	
	private ViewGroup shareBrand_ll;
	private ViewGroup shareModel_ll;
	
	/**
	 * Starts empty and changes only through the brand picker result, so until a brand is picked,
	 * onClick sends control.b_id to the model picker.
	 */
	private String brandId ="";//品牌ID
	private String equName;//设备名称
	private String equVerName; //设备型号
	
	private TextView shareToService; // 点击分享
	
	private ProgressDialog proDialog;
	
	/**
	 * Built once when the activity object is created, from Constant.WEB followed by
	 * Constant.SHARE_CONTROL.
	 */
	private String url= Constant.WEB+Constant.SHARE_CONTROL;
	
	@Override
	protected int getContentViewID() {
		return R.layout.control_share;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without a reply intent leaves both fields unchanged.
		if(data==null)return;
		if(requestCode ==101){//品牌
			String brandName=data.getStringExtra("brandName");
			// A missing or empty name keeps the text already in the field, so the user's current
			// brand is not wiped.
			if(brandName!=null && brandName.length()>0){
				share_control_brand.setText(brandName);
			}
			// Assigned even when the extra is absent, giving null; the null check in onClick then
			// falls back to control.b_id.
			brandId=data.getStringExtra("brandId");
		}else if(requestCode==102){//型号
			String modelName=data.getStringExtra("modelName");
			if(modelName!=null && modelName.length()>0){
				share_control_model.setText(modelName);
			}
		}
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		
		// Every later step reads control, so launching this screen without the "control" extra
		// throws a NullPointerException on the next line.
		control=(DBUserRemoteControl) getIntent().getSerializableExtra("control");
		// The manager is bound to this control's id, as a string, and to the current user id.
		shareControlManager=new ShareControlManager(context,control.id+"",MicroSmartApplication.getInstance().getU_id());
		 
		control_share_title = (ViewGroup) getView(R.id.control_share_title);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) context, control_share_title,96, -1);
		 
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.control_share);
		titleMore= (ImageView) getView(R.id.title_more);
		// INVISIBLE, not GONE: the icon is hidden but still takes its space, so the title stays
		// centred.
		titleMore.setVisibility(View.INVISIBLE);
		
		
		control_share_ll =(ViewGroup) getView(R.id.control_share_ll);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) context, control_share_ll,1040, -1);
		
		share_control_type = (TextView) getView(R.id.share_control_type);
		share_control_brand = (EditText) getView(R.id.share_control_brand);
		share_control_model = (EditText) getView(R.id.share_control_model);
		
		share_control_type.setText(getControlTypeName());
		share_control_brand.setText(control.b_name);
		share_control_model.setText(control.t_name);
		
		shareBrand_ll = (ViewGroup) getView(R.id.shareBrand_ll);
		shareBrand_ll.setOnClickListener(this);
		shareModel_ll = (ViewGroup) getView(R.id.shareModel_ll);
		shareModel_ll.setOnClickListener(this);
		
		shareToService = (TextView) getView(R.id.shareToService);
		shareToService.setOnClickListener(this);
	}
	
	/**
	 * 控制器类型
	 * @return
	 */
	private String getControlTypeName(){
		String typeName;
		// Compared with equals on control.type, so the type must not be null; any other code, for
		// example "04", gets the custom label.
		if (control.type.equals("01")) {
			typeName = getString(R.string.TV);
		} else if (control.type.equals("02")) {
			typeName = getString(R.string.airC);
		} else if (control.type.equals("03")) {
			typeName = getString(R.string.setTopBox);
		} else {
			typeName = getString(R.string.custom);
		}
		return typeName;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.shareBrand_ll:{//选品牌
			intent = new Intent(context, ShareChooseBrandActivity.class);
			intent.putExtra("brandType", control.type);
            startActivityForResult(intent, 101);
		}
		break;
		case R.id.shareModel_ll:{//选型号
			intent = new Intent(context, SelectModelActivity.class);
			// Example: with brand "12" picked here, the model picker gets "12"; with no pick yet,
			// or a null reply, it gets the stored control.b_id.
			intent.putExtra("brandId", brandId != null && brandId.length() > 0 ? brandId : control.b_id);
			startActivityForResult(intent, 102);
		}
		break;
		case R.id.title_back: {// 返回
			finish();
		}
		break;
		case R.id.shareToService:{//分享
			// The trimmed texts are kept in fields because NetThread reads them later; a field
			// holding only spaces counts as empty.
			equName=share_control_brand.getText().toString().trim();
			equVerName=share_control_model.getText().toString().trim();
			// Breaking out of the switch here stops before any dialog shows or any work starts.
			if(equName.length()<=0){
    			ToastUtil.show(context,getString(R.string.inputBrand), 0);
    			break;
			}else if(equVerName.length()<=0){
				ToastUtil.show(context,getString(R.string.enter_model), 0);
    			break;
			}
			// Created on the first share and kept; getNetWork later changes its message and makes
			// it non-cancelable for the upload.
			if (proDialog == null) {
				proDialog = new ProgressDialog(context);
			}
			proDialog.setMessage(getString(R.string.inProcessOfGetData));//获取数据中
			proDialog.setCancelable(true);
			proDialog.show();
			probackupdata();
		}
		break;
		}
	}
	
	/**
     * 备份操作
     */
    private void probackupdata() {
        // sharedataOper runs off the UI thread, and onPostExecute returns its JSON to the UI
        // thread, where the dialog and toasts can be touched.
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
            	return shareControlManager.sharedataOper();
            }

            @Override
            protected void onPostExecute(JSONObject json) {//number 确定备份对象
            	// A null result, or one whose "number" is missing or empty, counts as a failed
            	// collection and ends the flow with a toast.
            	String number = json != null ? json.getString("number") : null;
            	if(json != null && !TextUtils.isEmpty(number)){                        
            		//获取json,调用网络请求
            		getNetWork(json);
            	}else{//备份错误
            		ToastUtil.showToast(context, getString(R.string.noback));
            		proDialog.dismiss();
            	}
            }
        }.execute();
    }

	/**
	 * 网络上传数据
	 */
	private void getNetWork(JSONObject json){
		JSONArray ir_code = json.getJSONArray("ir_code");
		// The value from getU_id() is passed through AESutil.Decode2str, and that result is what
		// the server receives as u_id.
		String u_id = AESutil.Decode2str(
				MicroSmartApplication.getInstance().getU_id(), "");
		// Normally already created by onClick; the check keeps this method usable if it is reached
		// another way.
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage(getString(R.string.beingBackup));//正在备份中...
		// Unlike the collect stage, the upload cannot be dismissed by the user, so the dialog
		// stays until a reply or error arrives.
		proDialog.setCancelable(false);
		proDialog.show();
		NetThread netThread = new NetThread(u_id, ir_code);
		netThread.start();
	}
	/**
	 * Performs the blocking HTTP POST away from the UI thread and reports through myHander; it
	 * reads control.type, equName and equVerName from the activity when it runs.
	 */
	private class NetThread extends Thread{
		String u_id=null;
		JSONArray ir_code=null;

		private NetThread(String u_id,JSONArray ir_code) {
			super();
			this.u_id=u_id;
			this.ir_code=ir_code;
		}

		@Override
		public void run() {
			String result=null;
			Map<String, String> parmas =new HashMap<String, String>();
			parmas.put("u_id",u_id);
			parmas.put("type", control.type);
			parmas.put("equName", equName);
			parmas.put("equVerName", equVerName);
			// The whole array is sent as JSON text in one form field.
			parmas.put("remoteData", ir_code.toString());
			DefaultHttpClient httpClient=null;
			try{
				HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                // Each map entry becomes one form pair; because the map is a HashMap, the order of
                // the pairs is not fixed.
                for (Map.Entry<String, String> entry : parmas.entrySet()) {
                    NameValuePair nameValuePairs = new BasicNameValuePair(
                            entry.getKey(), entry.getValue());
                    parameters.add(nameValuePairs);
                }
                // Encoding as UTF-8 keeps non-ASCII brand and model text intact in the form body.
                httpPost.setEntity(new UrlEncodedFormEntity(
                        parameters, "UTF-8"));
                httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse != null) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    // Its return value is discarded; EntityUtils.toString below picks the charset
                    // itself.
                    EntityUtils.getContentCharSet(httpEntity);
                    result=EntityUtils
                            .toString(httpEntity);
                }
			}catch(ClientProtocolException e){
				e.printStackTrace();				
			}catch(IOException e){
				e.printStackTrace();
			}catch(ParseException e){
				e.printStackTrace();
			}
			
			// Releases the client's connections once the body has been read.
			httpClient.getConnectionManager().shutdown();
			// Defaults to error code 1; only a non-null body switches it to 0 and attaches the
			// body, so any caught exception ends as a connection-error toast.
			Message msg = new Message();
			msg.what = 1;//上传出错
			if(result!=null){
				msg.obj=result;
				msg.what = 0;//上传成功
			}
			myHander.sendMessage(msg);
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show toasts and dismiss the dialog.
	 */
	Handler myHander=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {	    		
    		if(myHander != null){
    			switch (msg.what) {
			case 0:
				paraseRespone((String) msg.obj);
				break;
			case 1:
				ToastUtil.showToast(context, getString(R.string.abnormal_connect));
				proDialog.dismiss();
				break;
    			}
    		}
    	}
    };
    
	/**
	 * Turns the server body into a toast; text that fastjson cannot parse is reported as a service
	 * error.
	 */
	private void paraseRespone(String result){
    	if(result==null)return;
    	JSONObject respJson;
    	try{
    		respJson=JSONObject.parseObject(result);
    	}catch(JSONException e){
    		respJson=null;
    	}
    	if(respJson==null){
    		ToastUtil.showToast(context, getString(R.string.service_error));
    		proDialog.dismiss();
    		return;
    	}
    	// fastjson's getIntValue yields 0 when "code" is absent, so a reply without a code takes
    	// the first branch.
    	int code=respJson.getIntValue("code");
    	// Only codes 0, 1, 3 and -1 have a case; any other value matches none and shows no toast.
    	switch(code){
    		case 0://备份操作成功
    			ToastUtil.showToast(context, getString(R.string.Backup_success));
				proDialog.dismiss();
    			break;
    		case 1://用户验证失败/登录过期
    			ToastUtil.showToast(context, getString(R.string.auth_fail));
    	    	proDialog.dismiss();
    			break;
    		case 3://备份数据不正确
    			ToastUtil.showToast(context, getString(R.string.backup_incorrect));
    	    	proDialog.dismiss();
    			break;
    		case -1://服务异常
    			ToastUtil.showToast(context, getString(R.string.service_error));
    	    	proDialog.dismiss();
    			break;
    	}
	}

}
