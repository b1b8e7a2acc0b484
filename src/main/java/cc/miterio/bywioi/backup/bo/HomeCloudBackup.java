package cc.miterio.bywioi.backup.bo;

/**
 *  云端备份列表 实体类
 */ 
public class HomeCloudBackup {
    
	/** 用户相关云端备份的id */
	public String cloudBackupId;
	
	/** 创建的时间 */
	public String createDate;
	
	/** 类型 */
	public String type;
	
	/** 设备备份 */
	public String device;
	
	/** 备注 */
	public String remark;

	
  
}
