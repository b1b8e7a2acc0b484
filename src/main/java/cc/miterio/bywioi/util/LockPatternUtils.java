package cc.miterio.bywioi.util;

import android.content.Context;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;

import java.util.List;

/**
 * Gesture password helpers: the string form of a pattern and clearing the stored one.
 */
public class LockPatternUtils {
	private Context mContext;

	public LockPatternUtils(Context context) {
		this.mContext = context;
	}

	/** The pattern as the digits of its cells in drawing order, cell = row * 3 + column. */
	public static String patternString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}

	/** Removes the stored gesture password of the logged-in user. */
	public void clearLock() {
		String u_id = MicroSmartApplication.getInstance().getU_id();
		if (u_id != null) {
			new UserDao(mContext).updategesturepdpwByU_id(u_id, "");
		}
	}
}
