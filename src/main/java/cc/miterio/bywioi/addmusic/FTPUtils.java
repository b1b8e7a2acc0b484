package cc.miterio.bywioi.addmusic;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared FTP client to the device: log in with initFTPSetting, then list a folder's file
 * names with searchFilename.
 */
public class FTPUtils {
	private static FTPUtils ftpUtilsInstance = null;
	private FTPClient ftpClient;

	private FTPUtils() {
		ftpClient = new FTPClient();
	}

	public static synchronized FTPUtils getInstance() {
		if (ftpUtilsInstance == null) {
			ftpUtilsInstance = new FTPUtils();
		}
		return ftpUtilsInstance;
	}

	/**
	 * Connects and logs in; true when the server accepted the login.
	 */
	public synchronized boolean initFTPSetting(String FTPUrl, int FTPPort, String UserName, String UserPassword) {
		try {
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.setConnectTimeout(5000);
			ftpClient.connect(FTPUrl, FTPPort);
			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				ftpClient.disconnect();
				return false;
			}
			if (!ftpClient.login(UserName, UserPassword)) {
				ftpClient.disconnect();
				return false;
			}
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			ftpClient.enterLocalPassiveMode();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The names of the files in this folder (folders left out); empty when it can't be listed.
	 */
	public synchronized List<String> searchFilename(String dir) {
		List<String> names = new ArrayList<String>();
		try {
			FTPFile[] files = ftpClient.listFiles(dir);
			if (files != null) {
				for (FTPFile file : files) {
					if (file.isFile()) {
						names.add(file.getName());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return names;
	}
}
