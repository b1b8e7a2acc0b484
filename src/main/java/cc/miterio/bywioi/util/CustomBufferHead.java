/*
 * Plain header holder with two public ints and no validation.
 */
package cc.miterio.bywioi.util;

public class CustomBufferHead {
	public int startcode;
	public int length;
}
