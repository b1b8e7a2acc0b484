/*
 * Holds ContentJsonItem entries in p, starting as an empty list.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容查询对象
 */
public class ContentJson {
    public List<ContentJsonItem> p = new ArrayList<>();
}
