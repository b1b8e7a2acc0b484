/*
 * Stand-in for the FTP server of a YunDuo device (its disk as the alarm ring picker and the music
 * screens list it): Apache FtpServer on the device address 127.0.0.2, port 21, anonymous login,
 * home folder a temporary folder holding the device disk "sda1" with its folders music, song,
 * story and sleep and a few tracks in each. Started in-process by the tests that need it.
 */
package standin;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DeviceFtpStandIn {
	public static final String HOST = GatewayStandIn.HOST;
	public static final int PORT = 21;
	/** The tracks put in each folder of the device disk. */
	public static final String[][] TRACKS = {
			{ "music", "Morning.mp3", "Rain.mp3" },
			{ "song", "Twinkle.mp3", "Lullaby.mp3" },
			{ "story", "Three Bears.mp3" },
			{ "sleep", "Waves.mp3", "Forest.mp3" } };
	private static FtpServer server;
	private static File home;

	/** Starts the server once in this JVM; later calls return at once. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			home = Files.createTempDirectory("yunduo-disk").toFile();
			home.deleteOnExit();
			for (String[] folder : TRACKS) {
				File dir = new File(home, "sda1/" + folder[0]);
				dir.mkdirs();
				for (int i = 1; i < folder.length; i++) {
					FileOutputStream out = new FileOutputStream(new File(dir, folder[i]));
					out.write(folder[i].getBytes("UTF-8"));
					out.close();
				}
			}
			FtpServerFactory serverFactory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress(HOST);
			listener.setPort(PORT);
			DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
			data.setPassiveAddress(HOST);
			data.setPassivePorts("30000-30100");
			listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
			serverFactory.addListener("default", listener.createListener());
			ConnectionConfigFactory connection = new ConnectionConfigFactory();
			connection.setAnonymousLoginEnabled(true);
			serverFactory.setConnectionConfig(connection.createConnectionConfig());
			BaseUser user = new BaseUser();
			user.setName("anonymous");
			user.setHomeDirectory(home.getAbsolutePath());
			List<Authority> authorities = new ArrayList<Authority>();
			authorities.add(new WritePermission());
			user.setAuthorities(authorities);
			serverFactory.getUserManager().save(user);
			server = serverFactory.createServer();
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException("device FTP stand-in cannot start on " + HOST + ":" + PORT, e);
		}
	}

	/** The local folder behind a path of the device disk, e.g. "sda1/music". */
	public static File folder(String path) {
		return new File(home, path);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Device FTP stand-in on ftp://" + HOST + ":" + PORT + " home=" + home);
		Thread.currentThread().join();
	}
}
