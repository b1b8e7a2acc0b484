/*
 * Holds ModelJsonItem entries in ev, null until assigned.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.List;

/**
 * 遥控器模式集合
 */
public class ModelJson {
    public List<ModelJsonItem> ev;
}
