/*
 * Plain holder for one key k and one value v, both strings.
 */
package cc.miterio.bywioi.ir.bo;

/**
 * 从服务器获取到的单个遥控器的二进制码发射集合
 */
public class InfraredJsonItem {
    public String k;

    public String v;
}
