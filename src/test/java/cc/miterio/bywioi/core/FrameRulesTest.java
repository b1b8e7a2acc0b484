package cc.miterio.bywioi.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.StringUtil;

import org.junit.Test;

/** The frame rules every command rests on: header, byte orders, versions, JSON heads. */
public class FrameRulesTest {
	private static final String UID = "A00000000000000000000001";

	/** "hd", length big-endian, letters, uid, session little-endian; then the read-table fields little-endian. */
	@Test
	public void readTableFrameLayout() {
		byte[] b = CmdUtil.getReadTableCmd(UID, 0x01020304, 260, 7, 1, 3);
		assertEquals(29, b.length);
		assertEquals("hd", new String(b, 0, 2));
		assertEquals(29, StringUtil.byte2Int(b, 2));
		assertEquals("rt", StringUtil.bytesToString(b, 2, 4));
		assertEquals(UID, StringUtil.bytesToHexString(b, 6, 12));
		assertEquals(0x01020304, StringUtil.bytes2Int2(b, 18));
		assertEquals(260, StringUtil.byte2Int2(b, 22));
		assertEquals(7, StringUtil.byte2Int2(b, 24));
		assertEquals(1, b[26]);
		assertEquals(3, StringUtil.byte2Int2(b, 27));
	}

	/** The app's own broadcasts have the lengths ReceiveThread drops as echoes (qa 6, qg 18). */
	@Test
	public void queryFramesAreTheEchoLengths() {
		assertArrayEquals(new byte[] { 'h', 'd', 0, 6, 'q', 'a' }, CmdUtil.getQueryAllOutletBrodcastCmd());
		byte[] qg = CmdUtil.getQueryAssignOutletCmd(UID);
		assertEquals(18, qg.length);
		assertEquals(18, StringUtil.byte2Int(qg, 2));
	}

	/** Versions are stored byte-reversed; a feature needs at least the version it names. */
	@Test
	public void versions() {
		assertEquals("2.1.0.0", StringUtil.bytes2Version(new byte[] { 0, 0, 1, 2 }, 0));
		assertTrue(StringUtil.isOldVersion("2.1.0.0", "2.0.1"));
		assertTrue(StringUtil.isOldVersion("2.0.1", "2.0.1"));
		assertFalse(StringUtil.isOldVersion("2.0.0.9", "2.0.1"));
		assertFalse(StringUtil.isOldVersion(null, "2.0.0"));
	}

	/** The message type of a JSON frame is its first key. */
	@Test
	public void jsonHead() {
		byte[] json = "{\"ResCloudStatus\":{\"Light\":1}}".getBytes();
		byte[] b = new byte[22 + json.length];
		System.arraycopy(json, 0, b, 22, json.length);
		assertEquals("ResCloudStatus", StringUtil.getJSONHead(b));
	}
}
