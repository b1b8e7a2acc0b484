package cc.miterio.bywioi.ir.bo;

/**
 * All three fields are strings, version included.
 */
public class InfraRedSwitchJsonItem {

	public String k;// UUID

	public String v;// IR Device 唯一标示符

	public String equVerId;// 设备版本
}
