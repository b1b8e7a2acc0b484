/*
 * Holder that pairs a CustomBufferHead with a raw byte payload.
 */
package cc.miterio.bywioi.util;

public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
