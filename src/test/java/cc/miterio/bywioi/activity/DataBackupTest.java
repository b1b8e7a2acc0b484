/*
 * A backup and restore round trip runs against AccountStandIn as the server. The test logs in,
 * inserts a device row, backs it up, then replaces the local rows. It picks the single backup from
 * the list and restores it by its createDate. The check is that the device rows match their state
 * at backup time, not the later state.
 */
package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.activity.AccountsTestSupport.*;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.backup.dao.BackupDao;
import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.AccountStandIn;

@RunWith(RobolectricTestRunner.class)
public class DataBackupTest {

	/**
	 * Inserts a wifiDevices row directly through DBHelper. Only username, uid and name vary; the
	 * other columns are fixed.
	 */
	private static void device(Context c, String u_id, String uid, String name) {
		ContentValues cv = new ContentValues();
		cv.put("username", u_id);
		cv.put("uid", uid);
		cv.put("name", name);
		cv.put("type", "1");
		cv.put("model", "BY-1");
		cv.put("localPassword", "AB");
		cv.put("udpIp", "127.0.0.2");
		DBHelper.getInstance(c).getWritableDatabase().insert("wifiDevices", null, cv);
	}

	@Test
	public void devicesAreBackedUpAndRestoredByDate() {
		http();
		Context app = RuntimeEnvironment.getApplication();
		String plainId = AccountStandIn.addUser("backup-user", "pw");
		// The returned u_id, not plainId, is the value stored in the rows' username column.
		// AccountStandIn keeps its backups under plainId.
		String u_id = loginLocally(app, plainId, "backup-user", "pw");
		device(app, u_id, "ACCF00000001", "Lamp");

		DataBeginBackupActivity b = Robolectric.buildActivity(DataBeginBackupActivity.class).setup().get();
		b.findViewById(R.id.dataBeginBackup).performClick();
		assertTrue(waitForToast(b, R.string.Backup_success));
		assertEquals(1, AccountStandIn.backups(plainId).size());

		// the local rows change after the backup
		SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
		// Swapping Lamp for Heater lets the restore be told apart from the current local state.
		db.delete("wifiDevices", "username = ?", new String[] { u_id });
		device(app, u_id, "ACCF00000002", "Heater");

		DataReductionActivity list = Robolectric.buildActivity(DataReductionActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.data_backup_list);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		// The list is measured and laid out at 480 x 800 so its row views exist before the click.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		shadowOf(lv).performItemClick(0);
		Intent byDate = shadowOf(list).getNextStartedActivity();
		assertEquals(AccountStandIn.backups(plainId).get(0).getString("createDate"), byDate.getStringExtra("createDate"));

		DataReductionByDateActivity r = Robolectric.buildActivity(DataReductionByDateActivity.class, byDate).setup().get();
		r.findViewById(R.id.dataBeginReduction).performClick();
		assertTrue(waitForToast(r, R.string.Data_recovery));
		List<WifiDevices> now = new BackupDao(app).queryAllWifiDevices(u_id);
		// A single Lamp row proves the restore replaced the Heater row rather than adding to it.
		assertEquals(1, now.size());
		assertEquals("ACCF00000001", now.get(0).getUid());
		assertEquals("Lamp", now.get(0).getName());
	}
}
