/*
 * Packages the IR codes stored for one remote and one user as JSON for sharing. The constructor
 * keeps both ids and opens UserDatabase, and sharedataOper then queries the codes. It returns
 * "number" as a string count and, when there are codes, an "ir_code" array of objects holding
 * "order" and "remoteRed".
 */
package cc.miterio.bywioi.ir.util;

import android.content.Context;

import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ShareControlManager {
	private String ir_remote_id;
	private String u_id;
	private  UserDatabase database;
	public ShareControlManager(Context context,String ir_remote_id,String u_id) {
		this.ir_remote_id = ir_remote_id;
		this.u_id = u_id;
		// 初始化数据库
		database = new UserDatabase(context);
	}
	
	/**
	 * 分享数据处理
	 * @return 包含红外码数量和红外码列表的json数据
	 */
	public JSONObject sharedataOper() {
		JSONObject jObject = new JSONObject();
		String number = "";
		List<DBIrCode> ir_codeList = database.queryAllInfraRedByControlId(ir_remote_id, u_id);
		// With no codes, the result holds only "number" set to "" and has no "ir_code" key. Three
		// codes give number "3".
		if(ir_codeList != null && ir_codeList.size() >0){
			number = ir_codeList.size()+"";
			JSONArray ir_codeArray = new JSONArray();
			for (DBIrCode dbIrCode :ir_codeList) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("order", dbIrCode.ir_no);
				jsonObj.put("remoteRed", dbIrCode.ir_value);
				ir_codeArray.add(jsonObj);
			}
			jObject.put("ir_code", ir_codeArray);
		}
		jObject.put("number", number);
		return jObject;
	}
	
	
}
