package cc.miterio.bywioi.core;

/**
 * 控制集群命令
 */
public class Cluster {
	
	//颜色
	public static final String RGB_CLUSTER = "0003";
	//白灯
	public static final String WHITE_LAMP_CLUSTER = "0800";
	
	//色温cluster
	public static final byte[] C_COLOUR_CONTROL_CLUSTER = new byte[]{00,03};
	//亮度cluster
	public static final byte[] C_LEVEL_CONTROL_CLUSTER = new byte[]{8,00};
	//开关灯cluster
	public static final byte[] C_BASIC_CONTROL_CLUSTER = new byte[]{00,00};
	
}
