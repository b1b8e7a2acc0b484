/*
 * Holds CityJsonItem entries in position, starting as an empty list.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市json封装
 */
public class CityJson {
    public List<CityJsonItem> position = new ArrayList<>();
}
