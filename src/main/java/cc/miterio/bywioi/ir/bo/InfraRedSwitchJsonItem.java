package cc.miterio.bywioi.ir.bo;

/**
 * All three fields are strings, version included.
 */
public class InfraRedSwitchJsonItem {

	public String k;// 红外编码

	public String v;// 发射二进制码值

	public String equVerId;// 设备版本
}
