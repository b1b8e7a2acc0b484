/*
 * Plain holder for one brand entry's two strings, e1 and e2.
 */
package cc.miterio.bywioi.ir.bo;

/**
 * 从服务器获取来的品牌单个对象
 */
public class BrandJsonItem {

    public String e1;

    public String e2;

}
