/*
 * Plain holder pairing a provider's supId with its supName.
 */
package cc.miterio.bywioi.ir.bo;

/**
 * 服务商对象
 */
public class ProviderJsonItem {

	public String supId;

	public String supName;


}
