/*
 * Plain holder for the two string fields ev1 and ev2.
 */
package cc.miterio.bywioi.ir.bo;

/**
 * 遥控器模式信息
 */
public class ModelJsonItem {
    public String ev1;

    public String ev2;
}
