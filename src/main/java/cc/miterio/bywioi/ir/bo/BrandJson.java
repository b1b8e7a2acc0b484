/*
 * Holds BrandJsonItem entries in e, null until assigned.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.List;

/**
 * 从服务器获取来的品牌Json对象
 */
public class BrandJson {
	public List<BrandJsonItem> e;

}
