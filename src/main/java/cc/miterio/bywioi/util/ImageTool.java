/*
 * Writes a Bitmap as a JPEG at quality 100 into fixed folders under the external storage root and
 * returns the written file's absolute path, plus a helper that reports the storage root only while
 * it is mounted. The three save methods differ only in the folder they use: each builds its folder
 * under /wioi, creates it if it is absent, then opens, compresses into, flushes and closes the
 * stream in that order. A FileNotFoundException yields null instead of a path, while any other
 * IOException is thrown to the caller.
 */
package cc.miterio.bywioi.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTool {

	/**
	 * 保存拍照文件
	 */
	public static String saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
		File f = null;
		FileOutputStream fOut = null;
		String path = null;
		try {
			f = new File(Environment.getExternalStorageDirectory().getPath() + "/wioi" + "/takepic/");
			if (!f.exists()) {
				f.mkdirs();
			}
			// The name gets .jpg appended, so an existing file with the same name is truncated and
			// overwritten; e.g. bitName "a" gives <root>/wioi/takepic/a.jpg.
			path = f.getAbsolutePath() + "/" + bitName + ".jpg";
			f = new File(path);
			f.createNewFile();
			fOut = new FileOutputStream(f);

			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			path = null;
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 保存第一图片文件
	 */
	public static String saveMyfirstBitmap(String ID, Bitmap mBitmap) throws IOException {
		File f = null;
		FileOutputStream fOut = null;
		String path = null;
		try {
			f = new File(Environment.getExternalStorageDirectory().getPath() + "/wioi" + "/firstpic" + "/");
			if (!f.exists()) {
				f.mkdirs();
			}
			path = f.getAbsolutePath() + "/" + ID + ".jpg";
			f = new File(path);
			f.createNewFile();
			fOut = new FileOutputStream(f);

			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			path = null;
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 保存图片文件到 present/phone{position} 目录，返回文件路径
	 */
	public static String saveMypopBitmap(String ID, Bitmap mBitmap, String position) throws IOException {
		File f = null;
		FileOutputStream fOut = null;
		String path = null;
		try {
			// position is appended directly after "phone", so position "2" gives the folder
			// .../wioi/present/phone2/.
			f = new File(Environment.getExternalStorageDirectory().getPath() + "/wioi" + "/present" + "/phone" + position + "/");
			if (!f.exists()) {
				f.mkdirs();
			}
			path = f.getAbsolutePath() + "/" + ID + ".jpg";
			f = new File(path);
			f.createNewFile();
			fOut = new FileOutputStream(f);

			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			path = null;
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 获取SD卡的路径
	 */
	public static String getSDCardPath() {
		File sdcardDir = null;
		// Only the MEDIA_MOUNTED state counts; read-only or absent storage makes this return null.
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		return sdcardDir == null ? null : sdcardDir.toString();
	}

}
