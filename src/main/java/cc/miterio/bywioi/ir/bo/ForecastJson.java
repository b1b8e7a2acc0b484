/*
 * Holds ForecastJsonItem entries in p, null until assigned.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.List;

public class ForecastJson {
    public List<ForecastJsonItem> p;
}
