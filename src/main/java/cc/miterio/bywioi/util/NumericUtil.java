package cc.miterio.bywioi.util;

import java.math.BigDecimal;

public class NumericUtil {

  /**
   * 对double类型的数据进行四舍五入运算，固定保留三位小数.
   * 
   * @param d
   *            需要四舍五入的double类型数据
   * @param count
   *            未使用
   * @return 四舍五入后的double类型数据
   */
  public static double RoundingDouble(double d, int count) {
    // Scale is always 3 and count is ignored. For example, 2.71828 becomes 2.718.
    return BigDecimal.valueOf(d).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
  }
}
