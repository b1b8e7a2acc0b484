/*
 * Exercises the camera screens under Robolectric: adding by id, renaming, settings, password,
 * Wi-Fi, deleting, LAN search, scanning, event lists and the home list. setUp fills the
 * Camera.CAMERAS_SETTING and WIFI_SETTING system properties with five camera ids and two networks,
 * makes USER the current user and replaces the HomePageFragment static lists, so each test starts
 * with no cameras. homeCamera stores a row through NewCameraDao, connects a MyCamera and puts it
 * in both static lists; openMoreSettings goes from CameraModifyActivity to
 * NewCameraMoreSetActivity. Answers from the camera arrive on other threads, so tests either poll
 * with waitFor or sleep briefly and then move the main looper's clock on.
 */
package cc.miterio.bywioi.tutk;

import static cc.miterio.bywioi.testing.TestSupport.toast;
import static cc.miterio.bywioi.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.AddNewtutkActivity;
import cc.miterio.bywioi.activity.CameraAddActivity;
import cc.miterio.bywioi.activity.NewAddDeviceGuideActivity;
import cc.miterio.bywioi.activity.WioiBasedFragmentActivity;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.camera.dao.NewCameraDao;
import cc.miterio.bywioi.fragment.HomePageFragment;

import com.Zxing.Demo.CaptureActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/** Adding, viewing and setting cameras against the camera SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * User under which cameras are stored and queried; setUp makes it the application's current
	 * user, so rows the screens write are found by queries on USER.
	 */
	private static final String USER = "cam-user";

	@Before
	public void setUp() {
		// Comma-separated entries, each an id with the password the tests use for it, e.g.
		// CAMADD...A with secret and the others with admin; the CAMVIEW entry has a third field,
		// motion.
		System.setProperty(Camera.CAMERAS_SETTING, "CAMADD0000000000000A:secret,CAMVIEW000000000000B:admin:motion,"
				+ "CAMSET0000000000000C:admin,CAMPWD0000000000000D:admin,CAMWIFI000000000000E:admin");
		// Two networks with their passwords; the Wi-Fi tests expect HomeNet first and Office at
		// list position 1.
		System.setProperty(Camera.WIFI_SETTING, "HomeNet:homepass,Office:officepass");
		MicroSmartApplication.getInstance().setU_id(USER);
		// Replaces the static lists the home screen and the camera screens share, so cameras left
		// by an earlier test are not seen; DeviceList is wrapped in a synchronized list.
		HomePageFragment.CameraList = new java.util.ArrayList<MyCamera>();
		HomePageFragment.DeviceList = java.util.Collections.synchronizedList(new java.util.ArrayList<CDeviceInfo>());
	}

	/**
	 * Reads the text fresh on each call, which is why it is used inside waitFor conditions that
	 * poll a screen until its text is filled.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void wifi() {
		// Reports a connected Wi-Fi network as the active one; the LAN search and home list tests
		// call this first.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	/** Next on the ID screen: the test connection, judged 6 s later. */
	private static void nextAndJudge(KaUrlEditActivity edit) throws InterruptedException {
		// Next starts a test connection on KaUrlEditActivity's static mycamera; the test waits
		// until its session mode reads 2 before letting time pass.
		edit.findViewById(R.id.nexttype).performClick();
		assertTrue(waitFor(() -> KaUrlEditActivity.mycamera.getSessionMode() == 2));
		// The short real sleep lets replies from other threads land; moving the looper's clock 6 s
		// on then runs the delayed judgement, after which a toast or a next screen can be read.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	/** A stored camera connected as the home screen leaves it, in both home lists. */
	private MyCamera homeCamera(String uid, String name) throws InterruptedException {
		// Stores the row as the add flow leaves it, with user and password admin, under USER, so
		// screens opened by device_ID find it.
		OCamera row = new OCamera();
		row.setDid(uid);
		row.setName(name);
		row.setUser("admin");
		row.setPwd("admin");
		row.setUsername(USER);
		new NewCameraDao(MicroSmartApplication.getInstance()).insCamera(row);
		final MyCamera cam = new MyCamera(name, uid, "admin", "admin");
		// Connects and starts a session with admin and admin, the credentials setUp lists for
		// every camera but CAMADD.
		cam.connect(uid);
		cam.start(0, "admin", "admin");
		// The home list entry carries the camera's UUID, uid, name and credentials, matching the
		// MyCamera added to CameraList.
		CDeviceInfo dev = new CDeviceInfo(1, cam.getUUID(), name, uid, "admin", "admin", "", -1, 0, null);
		HomePageFragment.DeviceList.add(dev);
		HomePageFragment.CameraList.add(cam);
		// Both lists hold the camera before the session is up, as the home screen keeps them.
		assertTrue(waitFor(() -> cam.getSessionMode() == 2));
		// The sleep lets late replies land before status 2 is set directly, the value the home
		// list test waits for.
		Thread.sleep(200);
		cam.setStatus(2);
		return cam;
	}

	/** Camera settings as opened from the home list: modify screen, then more settings. */
	private NewCameraMoreSetActivity openMoreSettings(String uid) throws InterruptedException {
		// device_ID picks the camera by uid, the same extra the home list passes.
		CameraModifyActivity modify = Robolectric.buildActivity(CameraModifyActivity.class,
				new Intent().putExtra("device_ID", uid)).setup().get();
		modify.findViewById(R.id.cameraMoreSet).performClick();
		// Robolectric only records the started Intent; the next screen is built from it by hand.
		Intent next = shadowOf(modify).getNextStartedActivity();
		final NewCameraMoreSetActivity more = Robolectric.buildActivity(NewCameraMoreSetActivity.class, next)
				.setup().get();
		// The Wi-Fi and motion fields fill from the camera's answers, so the screen is returned
		// only once neither is empty.
		assertTrue(waitFor(() -> text(more, R.id.cwifitv).length() > 0 && text(more, R.id.cmovemonitortv).length() > 0));
		return more;
	}

	@Test
	public void addCameraByUidThenSaveReadsItsIdBack() throws Exception {
		// A static value the add screens read; this flow sets 41 by hand, while
		// newCameraGetsItsWifiThenIsNamed sees the guide set 42.
		NewAddDeviceGuideActivity.whatcamera = 41;
		KaUrlEditActivity edit = Robolectric.buildActivity(KaUrlEditActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.editDID)).setText("CAMADD0000000000000A");
		((EditText) edit.findViewById(R.id.editPwd)).setText("secret");
		// The id and password match the CAMADD entry, so the judgement passes and KaSaveActivity
		// is the next screen.
		nextAndJudge(edit);
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(KaSaveActivity.class.getName(), next.getComponent().getClassName());

		KaSaveActivity save = Robolectric.buildActivity(KaSaveActivity.class, next).setup().get();
		((EditText) save.findViewById(R.id.socket_input_name)).setText("Front door");
		// Saving shows the end view at once and writes the row, read back below by id under USER.
		save.findViewById(R.id.complete_add_yunduo).performClick();
		assertEquals(View.VISIBLE, save.findViewById(R.id.cameraaddend).getVisibility());
		OCamera row = new NewCameraDao(save).queryAllCameraByDid(USER, "CAMADD0000000000000A");
		assertEquals("Front door", row.getName());
		assertTrue(row.getId() > 0);
		// The row's generated id must reach the home entry's DBID, tying the list entry to its
		// database row.
		assertEquals(row.getId(), HomePageFragment.DeviceList.get(0).DBID);
		assertEquals("CAMADD0000000000000A", HomePageFragment.CameraList.get(0).getUID());
	}

	@Test
	public void wrongCameraPasswordIsToldAndNothingOpens() throws Exception {
		NewAddDeviceGuideActivity.whatcamera = 41;
		KaUrlEditActivity edit = Robolectric.buildActivity(KaUrlEditActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.editDID)).setText("CAMADD0000000000000A");
		((EditText) edit.findViewById(R.id.editPwd)).setText("guess");
		// guess is not CAMADD's password, so the judgement fails: the camera error toast and no
		// next screen.
		nextAndJudge(edit);
		assertEquals(edit.getString(R.string.camera_error), toast());
		assertEquals(null, shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void renameThenSetMotionDetectionAsTheCameraReadsItBack() throws Exception {
		// The camera must be connected and in the home lists before its modify screen opens.
		homeCamera("CAMSET0000000000000C", "Hall");
		CameraModifyActivity modify = Robolectric.buildActivity(CameraModifyActivity.class,
				new Intent().putExtra("device_ID", "CAMSET0000000000000C")).setup().get();
		((EditText) modify.findViewById(R.id.modify_camera_name)).setText(" ");
		// A name of only a space is refused with the input-name toast, so blank names count as
		// empty.
		modify.findViewById(R.id.saveCameraInfo).performClick();
		assertEquals(modify.getString(R.string.inputDeviceName), toast());
		((EditText) modify.findViewById(R.id.modify_camera_name)).setText("Garage");
		modify.findViewById(R.id.saveCameraInfo).performClick();
		assertEquals(modify.getString(R.string.modificationSucceed), toast());
		// The rename is in the row at once, without waiting for the camera.
		assertEquals("Garage", new NewCameraDao(modify).queryAllCameraByDid(USER, "CAMSET0000000000000C").getName());

		NewCameraMoreSetActivity more = openMoreSettings("CAMSET0000000000000C");
		assertEquals("Medium", text(more, R.id.cmovemonitortv));
		assertEquals("HomeNet", text(more, R.id.cwifitv));
		// CameraSetClick is called directly with the motion row view, as that row's click would
		// call it.
		more.CameraSetClick(more.findViewById(R.id.cmovemonitorly));
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((RadioButton) pop.findViewWithTag("3")).setChecked(true);
		// Confirming sends the chosen level; the radio button tagged 3 is the one read back as
		// High below.
		pop.findViewById(R.id.setsexConfirm).performClick();
		// Leaving through title_more finishes the screen; the new level must already have gone to
		// the camera.
		more.findViewById(R.id.title_more).performClick();
		assertTrue(more.isFinishing());

		// A fresh settings screen asks the camera again, so reading High shows the camera kept the
		// value, not the old screen.
		more = openMoreSettings("CAMSET0000000000000C");
		assertEquals("High", text(more, R.id.cmovemonitortv));
	}

	@Test
	public void passwordChangeChecksOldAndConfirmThenUpdatesCameraAndRow() throws Exception {
		// The returned camera is kept so its password can be checked after the change.
		MyCamera cam = homeCamera("CAMPWD0000000000000D", "Yard");
		final CameraModifyActivity modify = Robolectric.buildActivity(CameraModifyActivity.class,
				new Intent().putExtra("device_ID", "CAMPWD0000000000000D")).setup().get();
		modify.findViewById(R.id.cameraPwdSet).performClick();
		final CameraSetPswActivity psw = Robolectric.buildActivity(CameraSetPswActivity.class,
				shadowOf(modify).getNextStartedActivity()).setup().get();
		EditText old = psw.findViewById(R.id.oldpsd), neu = psw.findViewById(R.id.newpsd),
				confirm = psw.findViewById(R.id.verifynewpsd);
		// A wrong old password is refused first, even though the new and confirm fields match.
		old.setText("nope");
		neu.setText("n3w");
		confirm.setText("n3w");
		psw.findViewById(R.id.commit).performClick();
		assertEquals(psw.getString(R.string.tips_old_password_is_wrong), toast());
		// With the right old password, a confirm that differs from the new one gives the mismatch
		// toast.
		old.setText("admin");
		confirm.setText("other");
		psw.findViewById(R.id.commit).performClick();
		assertEquals(psw.getString(R.string.tips_new_passwords_do_not_match), toast());
		confirm.setText("n3w");
		psw.findViewById(R.id.commit).performClick();
		// Only after the camera accepts the change do both the password and modify screens finish,
		// so the test polls.
		assertTrue(waitFor(() -> psw.isFinishing() && modify.isFinishing()));
		assertEquals(psw.getString(R.string.tips_modify_security_code_ok), toast());
		// The MyCamera object and the stored row both carry the new password.
		assertEquals("n3w", cam.getPassword());
		assertEquals("n3w", new NewCameraDao(psw).queryAllCameraByDid(USER, "CAMPWD0000000000000D").getPwd());
	}

	@Test
	public void cameraInfoShowsTheCameraAnswerThenDeleteRemovesIt() throws Exception {
		homeCamera("CAMSET0000000000000C", "Attic");
		NewCameraMoreSetActivity more = openMoreSettings("CAMSET0000000000000C");
		// CameraSetClick on the info row starts CameraInfoActivity, built from the recorded
		// Intent.
		more.CameraSetClick(more.findViewById(R.id.camerainfo));
		final CameraInfoActivity info = Robolectric.buildActivity(CameraInfoActivity.class,
				shadowOf(more).getNextStartedActivity()).setup().get();
		// The model fills from the camera's reply; name and version are checked once it is there.
		assertTrue(waitFor(() -> text(info, R.id.caminfo_model).length() > 0));
		assertEquals("Attic", text(info, R.id.caminfo_name));
		assertEquals("IPCAM-SI", text(info, R.id.caminfo_model));
		assertEquals("1.2.0.3", text(info, R.id.caminfo_version));

		CameraModifyActivity modify = Robolectric.buildActivity(CameraModifyActivity.class,
				new Intent().putExtra("device_ID", "CAMSET0000000000000C")).setup().get();
		// title_more on the modify screen opens a confirm popup, and its confirm button deletes
		// the camera.
		modify.findViewById(R.id.title_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.prompt_confim).performClick();
		// Deleting removes the row and empties both static lists, then starts the home activity.
		assertEquals(null, new NewCameraDao(modify).queryAllCameraByDid(USER, "CAMSET0000000000000C"));
		// A sum of 0 proves both lists are empty, since neither size can be negative.
		assertEquals(0, HomePageFragment.CameraList.size() + HomePageFragment.DeviceList.size());
		assertEquals(WioiBasedFragmentActivity.class.getName(),
				shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cameraWifiChangesOnlyWithTheNetworkPassword() throws Exception {
		homeCamera("CAMWIFI000000000000E", "Shed");
		openMoreSettings("CAMWIFI000000000000E");
		// Two rounds on fresh screens: a wrong password leaves the camera on HomeNet, then
		// officepass moves it to Office.
		for (String[] c : new String[][] { { "wrong", "HomeNet" }, { "officepass", "Office" } }) {
			final CameraSetWifiActivity wifi = Robolectric.buildActivity(CameraSetWifiActivity.class,
					new Intent().putExtra("dev_uid", "CAMWIFI000000000000E")).setup().get();
			final ListView list = wifi.findViewById(R.id.wifisetlist);
			// Both networks from setUp must be listed before a row is picked.
			assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
			// Position 1 is Office; a wrong password for it still reads back HomeNet.
			list.performItemClick(null, 1, 1);
			View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			((EditText) pop.findViewById(R.id.content_tv_edit)).setText(c[0]);
			pop.findViewById(R.id.confirm_tv).performClick();
			// The sleep and 6 s of looper time let the camera's answer and the delayed finish run;
			// the screen finishes in both rounds.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertTrue(wifi.isFinishing());
			// A fresh settings screen shows the network the camera reports after the round.
			assertEquals(c[1], text(openMoreSettings("CAMWIFI000000000000E"), R.id.cwifitv));
		}
	}

	@Test
	public void cameraIdComesFromTheLanSearchOrTheScanner() throws Exception {
		wifi();
		// The LAN search answers from other threads; the sleep and 10 s of looper time let it
		// finish and fill the list.
		KacamerasosuoActivity search = Robolectric.buildActivity(KacamerasosuoActivity.class).setup().get();
		Thread.sleep(800);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		ListView found = search.findViewById(R.id.wifilist);
		// Five ids are found, as many as setUp lists.
		assertEquals(5, found.getAdapter().getCount());
		int pos = 0;
		// The order of the found list is not fixed, so CAMVIEW's position is looked up.
		while (!"CAMVIEW000000000000B".equals(found.getAdapter().getItem(pos))) {
			pos++;
		}
		found.performItemClick(null, pos, pos);
		search.findViewById(R.id.kachoose).performClick();
		// Choosing returns result code 1 with the id in the return extra, which the ID screen
		// takes as its text.
		assertEquals(1, shadowOf(search).getResultCode());
		assertEquals("CAMVIEW000000000000B", shadowOf(search).getResultIntent().getStringExtra("return"));

		KaUrlEditActivity edit = Robolectric.buildActivity(KaUrlEditActivity.class).setup().get();
		edit.findViewById(R.id.camera_scan_btn).performClick();
		// The scanner is started for a result; its Intent gets the scanned text, and the capture
		// screen's result is handed back to the ID screen by receiveResult.
		Intent scan = shadowOf(edit).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
				scan.putExtra(CaptureActivity.EXTRA_TEXT, "CAMSET0000000000000C")).setup().get();
		shadowOf(edit).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("CAMSET0000000000000C", text(edit, R.id.editDID));
	}

	@Test
	public void newCameraGetsItsWifiThenIsNamed() throws Exception {
		AddNewtutkActivity guide = Robolectric.buildActivity(AddNewtutkActivity.class).setup().get();
		// initialdevice sets whatcamera to 42 and starts the config screen.
		guide.findViewById(R.id.initialdevice).performClick();
		assertEquals(42, NewAddDeviceGuideActivity.whatcamera);
		KaconfigsActivity config = Robolectric.buildActivity(KaconfigsActivity.class,
				shadowOf(guide).getNextStartedActivity()).setup().get();
		config.findViewById(R.id.nexttype).performClick();
		// the phone has joined the new camera's own access point
		WifiManager wm = (WifiManager) config.getSystemService(Context.WIFI_SERVICE);
		// An open network, capabilities [ESS] only, named as the camera's access point and also
		// set as the joined SSID.
		ScanResult ap = new ScanResult();
		ap.SSID = "IPCAMAP-0A";
		ap.capabilities = "[ESS]";
		shadowOf(wm).setScanResults(java.util.Collections.singletonList(ap));
		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setSSID(ap.SSID);
		shadowOf(wm).setConnectionInfo(joined);
		AddKaWifiActivity camAp = Robolectric.buildActivity(AddKaWifiActivity.class,
				shadowOf(config).getNextStartedActivity()).setup().get();
		// Next on the access point screen starts the ID screen, where the id and password are
		// typed as in the add-by-id flow.
		camAp.findViewById(R.id.nexttype).performClick();

		KaUrlEditActivity edit = Robolectric.buildActivity(KaUrlEditActivity.class,
				shadowOf(camAp).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.editDID)).setText("CAMADD0000000000000A");
		((EditText) edit.findViewById(R.id.editPwd)).setText("secret");
		nextAndJudge(edit);
		Intent next = shadowOf(edit).getNextStartedActivity();
		final KaSetWifiActivity wifi = Robolectric.buildActivity(KaSetWifiActivity.class, next).setup().get();
		final ListView list = wifi.findViewById(R.id.wifi_list);
		// The networks the camera reports are listed only once its answer arrives.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		assertEquals("Office", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		// Picking Office starts the password screen for a result.
		Intent pass = shadowOf(wifi).getNextStartedActivityForResult().intent;
		assertEquals(KaPassEditActivity.class.getName(), pass.getComponent().getClassName());
		// The password comes back with result code 1213 and extra pass, as the password screen
		// would return it.
		shadowOf(wifi).receiveResult(pass, 1213, new Intent().putExtra("pass", "officepass"));
		Thread.sleep(300);
		// The sleep and 30 s of looper time run the delayed steps of sending the network to the
		// camera, after which KaSaveActivity is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(KaSaveActivity.class.getName(),
				shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void simpleAddScreenSavesOnceRefusesTheSameIdAndSearchesPastIt() throws Exception {
		CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class).setup().get();
		// Round 0 connects, names and saves the camera; round 1 connects with the same id again
		// and stops, so the name panel stays hidden for a stored id.
		for (int round = 0; round < 2; round++) {
			add.findViewById(R.id.to_uidandpwd).performClick();
			((EditText) add.findViewById(R.id.editDID)).setText("CAMADD0000000000000A");
			((EditText) add.findViewById(R.id.editPwd)).setText("secret");
			add.findViewById(R.id.camera_start_connect).performClick();
			if (round == 1) {
				break;
			}
			assertEquals(View.VISIBLE, add.findViewById(R.id.complete_camera_ll).getVisibility());
			((EditText) add.findViewById(R.id.camera_input_name)).setText("Porch");
			add.findViewById(R.id.complete_add_camera).performClick();
		}
		// Only the name from round 0 is stored, under USER.
		assertEquals("Porch", new NewCameraDao(add).queryAllCameraByDid(USER, "CAMADD0000000000000A").getName());
		assertEquals(View.GONE, add.findViewById(R.id.complete_camera_ll).getVisibility());
		// the LAN search skips the stored camera (the first it finds) and offers a new one
		add.findViewById(R.id.camera_search_btn).performClick();
		Thread.sleep(800);
		// The sleep and 5 s of looper time let the search finish and fill the ID field.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		String offered = text(add, R.id.editDID);
		// The message argument shows the offered id if the assertion fails.
		assertTrue(offered, offered.startsWith("CAM") && !offered.equals("CAMADD0000000000000A"));
	}

	/** The camera sends its event list in two packets of two events each: the list shows all four. */
	@Test
	public void eventListKeepsTheEventsOfEveryPacket() throws Exception {
		MyCamera cam = homeCamera("CAMSET0000000000000C", "Hall");
		final EventListActivity events = Robolectric.buildActivity(EventListActivity.class, new Intent()
				.putExtra("dev_uid", "CAMSET0000000000000C").putExtra("dev_nickname", "Hall")).setup().get();
		final ListView list = events.findViewById(R.id.eventlist);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		long now = System.currentTimeMillis();
		for (int index = 0; index < 2; index++) {
			// channel 0, total 4, index, end flag on the last, 2 events
			byte[] data = new byte[12 + 12 * 2];
			data[4] = 4;
			// Index and end flag share the packet number, so the end flag is 1 only in the second
			// packet.
			data[8] = (byte) index;
			data[9] = (byte) index;
			data[10] = 2;
			for (int i = 0; i < 2; i++) {
				// Each event's first 8 bytes are its time, minus index × 2 + i minutes: 0 and 1 in
				// the first packet, 2 and 3 in the second, so all four differ.
				System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(now - (index * 2 + i) * 60000L), 0, data, 12 + 12 * i, 8);
				// Byte 8 of each event marks it as motion detection.
				data[12 + 12 * i + 8] = AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONDECT;
			}
			// Passed straight to the screen's listener, as a reply from the camera would arrive.
			events.receiveIOCtrlData(cam, 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP, data);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Four rows show the second packet was added to the first, not put in its place.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(View.GONE, events.findViewById(R.id.eventlist_empty).getVisibility());
	}

	@Test
	public void homeListsTheCameraThenLiveViewAndMotionEventsOpen() throws Exception {
		wifi();
		OCamera row = new OCamera();
		row.setDid("CAMVIEW000000000000B");
		row.setName("Door");
		row.setUser("admin");
		row.setPwd("admin");
		row.setUsername(USER);
		// The row is stored before the home screen opens, so the home screen loads it and connects
		// the camera.
		new NewCameraDao(RuntimeEnvironment.getApplication()).insCamera(row);
		WioiBasedFragmentActivity home = Robolectric.buildActivity(WioiBasedFragmentActivity.class).setup().get();
		// Polls until the home screen has one camera at status 2; 2 s more of looper time lets the
		// list's status text update.
		assertTrue(waitFor(() -> HomePageFragment.CameraList.size() == 1 && HomePageFragment.CameraList.get(0).getStatus() == 2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(home.getString(R.string.connstus_connected), HomePageFragment.DeviceList.get(0).Status);
		ExpandableListView elv = home.findViewById(R.id.home_page_elv);
		View group = elv.getExpandableListAdapter().getGroupView(1, false, null, elv);
		assertEquals("1/1", ((TextView) group.findViewById(R.id.show_number)).getText().toString());
		elv.expandGroup(1);
		// Group 1 is expanded first, so its child 0 has a flat position; clicking it starts live
		// view.
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		final NewLiveViewActivity live = Robolectric.buildActivity(NewLiveViewActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// A drawn frame and an info line starting with Frames show that video arrives.
		assertTrue(waitFor(() -> ((ImageView) live.findViewById(R.id.monitor)).getDrawable() != null));
		assertTrue(waitFor(() -> text(live, R.id.liveview_info).startsWith("Frames")));

		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification posted during the test; its saved Intent opens the event list.
		Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		final EventListActivity events = Robolectric.buildActivity(EventListActivity.class, tapped).setup().get();
		final ListView list = events.findViewById(R.id.eventlist);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		assertEquals(1, list.getAdapter().getCount());
		// The single event row ends with the motion alarm text.
		assertTrue(list.getAdapter().getItem(0).toString().endsWith(events.getString(R.string.alerm_motion_alarm)));
	}
}
