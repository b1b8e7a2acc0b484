/*
 * Holds ProviderJsonItem entries in sup, null until assigned.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.List;

/**
 * 服务商列表对象
 */
public class ProviderJson {

	public List<ProviderJsonItem> sup;

}
