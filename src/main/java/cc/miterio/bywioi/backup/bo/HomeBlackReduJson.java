package cc.miterio.bywioi.backup.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装 获取云相关的实体
 *
 */
public class HomeBlackReduJson {
	
	// 云端备份列表
	public List<HomeCloudBackup> backupList = new ArrayList<HomeCloudBackup>();

}
