/*
 * Serializable holder for one chart x value stored as an int, with a String alongside.
 */
package cc.miterio.bywioi.wifioutlet.bo;

import java.io.Serializable;

public class XChartData implements Serializable {

	private static final long serialVersionUID = -5595002456563816714L;
	private int xData;
	private String xFmt;

	/**
	 * Returns double, so the stored int is widened.
	 */
	public double getxData() {
		return xData;
	}

	public void setxData(int xData) {
		this.xData = xData;
	}

	public String getxFmt() {
		return xFmt;
	}

	public void setxFmt(String xFmt) {
		this.xFmt = xFmt;
	}

}
