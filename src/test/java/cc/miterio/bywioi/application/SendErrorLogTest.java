package cc.miterio.bywioi.application;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AccountStandIn;

@RunWith(RobolectricTestRunner.class)
public class SendErrorLogTest {

	@Test
	public void crashWrittenToTheErrorFolderIsUploadedAndRemoved() throws Exception {
		standin.HttpStandIn.start();
		File crash = CrashHandler.getInstance().saveCrashInfo(new IllegalStateException("boom-at-start"));
		assertTrue(crash.exists());
		new SendErrorLog(RuntimeEnvironment.getApplication());
		// The file is removed some time after the constructor returns, so this polls up to 100
		// times 50 ms, about 5 s.
		for (int i = 0; i < 100 && crash.exists(); i++) {
			Thread.sleep(50);
		}
		assertFalse(crash.exists());
		boolean found = false;
		synchronized (AccountStandIn.class) {
			for (java.util.Map<String, String> log : AccountStandIn.errorLogs) {
				found |= log.get("error").contains("boom-at-start") && "2".equals(log.get("type"));
			}
		}
		assertTrue(found);
	}
}
