/*
 * Wraps one Apache Commons Net FTPClient to upload, download and delete files on a single host,
 * reporting each stage to callback listeners with Chinese status messages. Most public operations
 * open their own session through openConnect, work against the server, then end it with
 * closeConnect. uploadingSingled instead leaves the session open until uploadAfter is called.
 * Every method shares the one ftpClient instance, so operations on the same object must not
 * overlap.
 */
package cc.miterio.bywioi.addmusic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTP {
	
	/**
	 * The listener gets a status message, a progress value (0 in every upload call here) and the
	 * file concerned, or null for connection and disconnection events.
	 */
	public static interface UploadProgressListener {
		public void onUploadProgress(String message,long step,File file);
	}
	
	/**
	 * During a transfer, step carries the percentage reached, reported at multiples of 10.
	 */
	public static interface DownLoadProgressListener {
		public void onDownLoadProgress(String message,long step,File file);
	}
	public static interface DeleteFileProgressListener {
		public void onDeleteProgress(String message);
	}
	private String hostName;//IP地址  
    private int serverPort;//端口号  
    private String userName;//账户  
    private String password;//密码
    private FTPClient ftpClient;//FTP客户端
    
	/**
	 * Uses port 21 and anonymous login. The client is built once and reused across every connect
	 * and disconnect cycle.
	 */
	public FTP(String hostName) {
		super();
		this.hostName = hostName;
		this.serverPort = 21;
		this.userName = "anonymous";
		this.password = "";
		this.ftpClient = new FTPClient();
	}
	
	/**
	 * The finally block disconnects and reports it even when storing throws. A connection failure
	 * is rethrown before the try, so no disconnect message follows it.
	 */
	public void uploadSingleFile(File singleFile,String remotePath,UploadProgressListener listener) throws IOException{
		//连接至服务器，可以改为长链接形式
		uploadBeforeOperate(remotePath,listener);
		try {
		boolean flag = uploadingSingle(singleFile,listener);
        if(flag){
        	listener.onUploadProgress("ftp文件上传成功", 0, singleFile);
        }else{
            listener.onUploadProgress("ftp文件上传失败", 0, singleFile);
        }
		} finally {
			uploadAfterOperate(listener);
		}
	}
	
	/**
	 * The whole list shares one connection. A file the server rejects is reported and the loop
	 * continues, but an IOException from any file ends the loop.
	 */
	public void uploadMultiFile(LinkedList<File> fileList,String remotePath,UploadProgressListener listener) throws IOException{
		//连接至服务器，可以改为长链接形式
		uploadBeforeOperate(remotePath,listener);
		try {
        for (File singleFile : fileList) {  
            boolean flag = uploadingSingle(singleFile,listener);  
            if(flag){
            	listener.onUploadProgress("ftp文件上传成功", 0, singleFile);
            }else{
                listener.onUploadProgress("ftp文件上传失败", 0, singleFile);
            }
        }  
		} finally {
			uploadAfterOperate(listener);
		}
	}
	
	/**
	 * Stores under the local file's bare name in the current working directory, so the caller must
	 * already have changed into the target directory.
	 */
	private boolean uploadingSingle(File localFile,UploadProgressListener listener) throws IOException{
        InputStream inputStream = new FileInputStream(localFile);  
        boolean flag;
        try {
            flag = ftpClient.storeFile(localFile.getName(), inputStream);
        } finally {
            inputStream.close();
        }
        return flag;
	}
	
	/**
	 * Leaves the connection open; the caller must call uploadAfter to close it.
	 */
	public boolean uploadingSingled(File localFile,String remotePath) throws IOException{
		uploadBeforeOperate(remotePath);
		InputStream inputStream = new FileInputStream(localFile);  
        boolean flag;
        try {
            flag = ftpClient.storeFile(localFile.getName(), inputStream);
        } finally {
            inputStream.close();
        }
        
		return flag;
	}
	private void uploadBeforeOperate(String remotePath) throws IOException{
		try {
			openConnect();
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		}
		//切换FTP目录  
		ftpClient.setFileTransferMode(10);
		// The result is ignored, so a directory that already exists does not stop the change into
		// it.
		ftpClient.makeDirectory(remotePath);
		ftpClient.changeWorkingDirectory(remotePath);
	}
	
	private void uploadBeforeOperate(String remotePath,UploadProgressListener listener) throws IOException{
		try {
			openConnect();
			listener.onUploadProgress("ftp连接成功", 0, null);
		} catch (IOException e1) {
			e1.printStackTrace();
			listener.onUploadProgress("ftp连接失败", 0, null);
			throw e1;
		}
		//切换FTP目录  
		ftpClient.setFileTransferMode(10);
		ftpClient.makeDirectory(remotePath);
		ftpClient.changeWorkingDirectory(remotePath);
	}
	
	private void uploadAfterOperate(UploadProgressListener listener) throws IOException{
		closeConnect();
		listener.onUploadProgress("ftp断开连接", 0, null);
	}
	public void uploadAfter() throws IOException{
		closeConnect();
	}
	
	/**
	 * A connection failure is reported and the method returns without throwing.
	 */
	public void downloadSingleFile(String serverPath, String localPath,String fileName, DownLoadProgressListener listener) throws Exception {  
		try {
			openConnect();
			listener.onDownLoadProgress("ftp连接成功", 0, null);
		} catch (IOException e1) {
			e1.printStackTrace();
			listener.onDownLoadProgress("ftp连接失败", 0, null);
			return;
		}
        boolean flag;  
        FTPFile[] files = ftpClient.listFiles(serverPath);  
        
        if (files.length == 0) {
        	listener.onDownLoadProgress("ftp上文件不存在", 0,null);
        	closeConnect();
        } else {  
            // The size of the first listed entry is taken as the remote file size.
            long lRemoteSize = files[0].getSize();  
            File f = new File(localPath);  
            if (!f.exists()) {  
                f.mkdirs();  
            }              
            String filePathName = localPath+fileName;
            long lLocalSize = 0;  
            File localFile = new File(filePathName);  
            // Resume logic: a smaller local file is kept and the transfer restarts at its length.
            // A file of equal or greater size is deleted and downloaded from offset 0. Example:
            // remote 5000 bytes, local 2000 bytes, so the download restarts at offset 2000.
            if (localFile.exists()) {  
                lLocalSize = localFile.length();  
                if (lLocalSize >= lRemoteSize) {
                    new File(filePathName).delete();
                    // 本地文件已删除，从头开始下载
                    lLocalSize = 0;
                }  
            }  
            // For a 50,000-byte file, step is 500 and process is currentSize/500, reported when it
            // hits 10, 20, and so on. currentSize counts only bytes read in this session. Files
            // under 100 bytes give step 0, and the guard skips progress for them.
            long step = lRemoteSize/100;  
            long process = 0;  
            long currentSize = 0;  
            // Append mode puts resumed bytes after the ones already on disk.
            OutputStream out = new FileOutputStream(localFile,true);  
            InputStream input = null;
            try {
            ftpClient.setRestartOffset(lLocalSize);  
            input = ftpClient.retrieveFileStream(serverPath);  
            // A null stream means the server refused the transfer. The finally block still closes
            // the streams and the connection.
            if (input == null) {
                listener.onDownLoadProgress("ftp文件下载失败",0,null);
                return;
            }
            byte[] b = new byte[1024];  
            int length = 0;  
            while ((length = input.read(b)) != -1) {  
                out.write(b, 0, length);  
                currentSize = currentSize + length;  
                if (step > 0 && currentSize / step != process) {  
                    process = currentSize / step;  
                    if (process%10 == 0){  
                        listener.onDownLoadProgress("ftp文件正在下载",process,null);  
                    }  
                }  
            }  
            // The streams must be closed before completePendingCommand, which reads the server's
            // final reply for the transfer.
            out.flush();  
            out.close();  
            input.close();  
            flag = ftpClient.completePendingCommand();  
            if (flag) {  
                listener.onDownLoadProgress("ftp文件下载成功",0,new File(filePathName));  
            }else{  
                listener.onDownLoadProgress("ftp文件下载失败",0,null);  
            }
            } finally {
                // Closing again here covers exceptions thrown during the transfer.
                out.close();
                if (input != null) {
                    input.close();
                }
                closeConnect();
            }
            // Reached only when the transfer finished without an exception and the stream was not
            // null.
            listener.onDownLoadProgress("ftp断开连接",0,null);  
        }  
    } 
	
	public void deleteSingleFile(String serverPath, DeleteFileProgressListener listener) throws Exception {  
		try {
			openConnect();
			listener.onDeleteProgress("ftp连接成功");
		} catch (IOException e1) {
			e1.printStackTrace();
			listener.onDeleteProgress("ftp连接失败");
			return;
		}
        // Existence is checked by listing the path; an empty result means nothing to delete.
        FTPFile[] files = ftpClient.listFiles(serverPath);  
        
        if (files.length == 0) {
        	listener.onDeleteProgress("ftp上文件不存在");  
        } else {
        	boolean flag = ftpClient.deleteFile(serverPath);
        	if (flag) {  
        		listener.onDeleteProgress("ftp文件删除成功");  
            }else{  
            	listener.onDeleteProgress("ftp文件删除失败");
            }
        }  
        closeConnect();
        listener.onDeleteProgress("ftp断开连接");
    } 
	
	/**
	 * The encoding is set before connect so it applies to the whole session. The order is:
	 * connect, check the reply, log in, check the reply, configure for the server type, passive
	 * mode, binary type.
	 */
	public void openConnect() throws IOException{
		this.ftpClient.setControlEncoding("UTF-8"); // 中文支持  
        int reply;
        ftpClient.connect(this.hostName, this.serverPort);
        reply = ftpClient.getReplyCode();
        if(!FTPReply.isPositiveCompletion(reply)){
            ftpClient.disconnect();
            throw new IOException("connect fail: "+reply);
        }else{
            ftpClient.login(this.userName, this.password);// 登录
            reply = ftpClient.getReplyCode();
            if(!FTPReply.isPositiveCompletion(reply)){
                ftpClient.disconnect();
                throw new IOException("connect fail: "+reply);
            }else{
                // Takes the first word of the server's system type, so a reply like "UNIX Type:
                // L8" configures the parser for "UNIX".
                FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
                conf.setServerLanguageCode("zh");
                ftpClient.configure(conf);  
                ftpClient.enterLocalPassiveMode();  
                // 设置文件传输类型为二进制  
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

            }
        }
	}
	
	/**
	 * Logs out before dropping the socket. The null check never trips, because the constructor
	 * always creates the client.
	 */
	public void closeConnect()throws IOException{
		if (ftpClient != null) {  
            ftpClient.logout();//注销登录  
            ftpClient.disconnect();//断开连接  
        }  
	}
		  
}
