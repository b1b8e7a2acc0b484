/*
 * Holds InfraredJsonItem entries in r, null until assigned.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.List;

/**
 * 从服务器获取到的单个遥控器的二进制码发射集合
 */
public class InfraredJson {
    public List<InfraredJsonItem> r;
}
