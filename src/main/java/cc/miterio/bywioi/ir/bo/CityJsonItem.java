/*
 * Plain holder pairing a city's positionId with its positionName, both strings.
 */
package cc.miterio.bywioi.ir.bo;

/**
 * 城市json封装
 */
public class CityJsonItem {
    public String positionId;

    public String positionName;

}
