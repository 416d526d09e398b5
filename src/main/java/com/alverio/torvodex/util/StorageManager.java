/*
 * Picks a storage root and offers file helpers on top of it: creating and filling files under that
 * root, copying assets or files, deleting trees, and formatting sizes, extensions and icons for
 * display. The singleton's rootPath is chosen from the external storage state and is retried
 * lazily while it is null. createFile and saveStream build their paths from it, so isAvailable
 * should hold before they are called. The static helpers share no state.
 */
package com.alverio.torvodex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.alverio.torvodex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

@SuppressLint("NewApi")
public class StorageManager {
	/**
	 * Created eagerly when the class loads, so the root is probed at that point.
	 */
	private static final StorageManager INSTANCE = new StorageManager();

	private String rootPath;

	private StorageManager() {
		initRootPath();
	}

	public static synchronized StorageManager getInstance() {
		return INSTANCE;
	}

	/**
	 * With removed media, falls back to a writable directory beside the usual external path, and
	 * mounted media uses that path directly. Any other state, such as read-only, leaves rootPath
	 * null.
	 */
	private void initRootPath() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_REMOVED.equals(state)) {
			rootPath = findWritableRoot();
		} else if (Environment.MEDIA_MOUNTED.equals(state)) {
			rootPath = Environment.getExternalStorageDirectory().toString();
		}
	}

	/**
	 * Takes the first writable entry in the parent directory's listFiles order, or null when none
	 * is writable or the listing fails.
	 */
	private String findWritableRoot() {
		String path = null;
		File parent = Environment.getExternalStorageDirectory().getParentFile();
		File[] subDirs = parent.listFiles();
		for (int i = 0; subDirs != null && i < subDirs.length; i++) {
			File subDir = subDirs[i];
			if (subDir.canWrite()) {
				path = subDir.getAbsolutePath();
				break;
			}
		}
		return path;
	}

	/**
	 * Retries detection on every call while no root has been found, so media mounted later is
	 * picked up.
	 */
	public String getRootPath() {
		if (null == rootPath) {
			initRootPath();
		}
		return rootPath;
	}

	public boolean isAvailable() {
		return getRootPath() != null;
	}

	/**
	 * dir is appended to rootPath as is, so it needs its own leading separator: a root of
	 * "/sdcard" with dir "/pics" gives "/sdcard/pics". An existing file is kept, not replaced.
	 */
	public File createFile(String filename, String dir) throws IOException {
		File appDir = new File(rootPath + dir);
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		File file = new File(rootPath + dir, filename);
		file.createNewFile();
		return file;
	}

	/**
	 * Copies the whole stream into a file under the root and returns that file, or null when there
	 * is no root or any I/O step fails. The caller still owns inputStream, which is not closed
	 * here, and opening the FileOutputStream truncates any existing file.
	 */
	public File saveStream(String filename, String dir, InputStream inputStream) {
		if (!isAvailable()) {
			return null;
		}
		File file;
		OutputStream outputStream;
		try {
			file = createFile(filename, dir);
			outputStream = new FileOutputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		try {
			int l;
			// The buffer is available() × 1024 bytes, at least 1024. Reading goes on to the end of
			// the stream.
			int naive = inputStream.available();
			if (naive <= 0) {
				naive = 1;
			}
			// For example, available() of 4 gives a 4096-byte buffer.
			naive = naive * 1024;
			byte[] tmp = new byte[naive];
			do {
				// Every read lands at offset 0 and is written out at once.
				l = inputStream.read(tmp, 0, naive);
				if (l != -1) {
					outputStream.write(tmp, 0, l);
					continue;
				}
				break;
			} while (true);
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	/**
	 * Overwrites an app-private file. Exceptions propagate, and the streams are always closed.
	 */
	public static void copyAssetToFile(String assetsFileName , String targetFileName, Context context) throws IOException {
		// The output is opened first, so the target is created or truncated even if opening the
		// asset below fails.
		OutputStream os = context.openFileOutput(targetFileName,Context.MODE_PRIVATE); // 获得输出流
		InputStream is = null;
		try {
			is = context.getAssets().open(assetsFileName); // 获得输入流
			int len = 0;
			byte[] buf = new byte[1024];
			len = is.read(buf);
			while (len > 0) {
				os.write(buf, 0, len);
				len = is.read(buf);
			}
			os.flush();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				// The nested finally still closes the output when closing the input throws.
				os.close();
			}
		}
	}
	
	/**
	 * 复制单个文件
	 * @param oldPath String 原文件路径
	 * @param newPath String 复制后路径
	 */
	public void copyFile(String oldPath, String newPath) {
		// Does nothing when oldPath is missing, and it logs and swallows every exception, so
		// callers cannot tell a failed copy from a successful one.
		try { 
			int bytesum = 0; 
			int byteread = 0; 
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { //文件存在时
				InputStream inStream = new FileInputStream(oldPath); //读入原文件
				try {
					FileOutputStream fs = new FileOutputStream(newPath);
					try {
						byte[] buffer = new byte[1024 * 5]; 
						while ( (byteread = inStream.read(buffer)) != -1) { 
							bytesum += byteread; //字节数 文件大小
							// Logs the running total after each chunk of up to 5120 bytes.
							LogUtil.log("FileUtils",bytesum+""); 
							fs.write(buffer, 0, byteread); 
						} 
						fs.flush(); 
					} finally {
						fs.close(); 
					}
				} finally {
					inStream.close(); 
				}
			} 
		} 
		catch (Exception e) { 
			LogUtil.log("FileUtils","复制单个文件操作出错");
			e.printStackTrace(); 
		} 
	}
	
	/**
	 * 删除文件夹
	 * @param oldPath
	 * @return
	 */
	public static boolean deleteFile(String oldPath) {
		// Deletes a file, or deletes a directory after recursively deleting its children, because
		// File.delete only removes empty directories. Returns false only when the path does not
		// exist; a failed delete still returns true.
		File file = new File(oldPath);
		
		if (!file.exists()) {
			return false;
		}
		
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			String[] files = file.list();
			for (int i = 0; i < files.length; i++) {
				deleteFile(new File(oldPath, files[i]).getAbsolutePath());
			}
			file.delete();
		} else {
			file.delete();
		}
		return true;
	}

	/**
	 * 获取文件的拓展名,带'.'
	 * @param filename
	 * @return
	 */
	public static String getFileExtension(String filename) {
		// Returns the text from the last dot onward, with the dot included: "a.tar.gz" gives ".gz"
		// and "notes" gives "".
		if (TextUtils.isEmpty(filename)) {
			return "";
		}
		if (filename.contains(".")) {
			return filename.substring(filename.lastIndexOf("."));
		}
		return "";
	}
	
	public static String formatFileSize(long l){
		// The "#.00" pattern always prints two decimals: 1536 bytes gives 1536 / 1024 = 1.5, shown
		// as "1.50KB". The unit thresholds are 1024, 1024² and 1024³.
		DecimalFormat df = new DecimalFormat("#.00");   
		String size="0B";
		// Zero returns "0B" directly; the pattern would have formatted it as ".00B".
		if(l==0)
			return size;  
		if( l < 1024 ){  
			size = df.format((double) l ) + "B";   
		} else if( l < 1048576 ) {  
			size = df.format((double) l / 1024 ) + "KB";
		} else if( l < 1073741824 ) {  
			size = df.format((double) l / 1048576 ) + "MB"; 
		} else {  
			size = df.format((double) l / 1073741824 ) + "GB";
		} 
		return size; 
	}

	/**
	 * Matches the extension case-insensitively and expects the leading dot that getFileExtension
	 * returns. A bare "pdf" falls through to the generic file_xx icon, as do empty and unknown
	 * extensions.
	 */
	public static Drawable getFileIcon(Context ct,String fileExtension){
		Drawable icon;
		if(TextUtils.isEmpty(fileExtension))
			return ct.getResources().getDrawable(R.drawable.file_xx);
		
		String extension=fileExtension.toLowerCase();
		
		if (TextUtils.equals(extension, ".xls") || TextUtils.equals(extension, ".xlsx")) {
			icon = ct.getResources().getDrawable(R.drawable.file_excel);
		} else if (TextUtils.equals(extension, ".pdf")) {
			icon = ct.getResources().getDrawable(R.drawable.file_pdf);
		} else if (TextUtils.equals(extension, ".ppt") || TextUtils.equals(extension, ".pptx")) {
			icon = ct.getResources().getDrawable(R.drawable.file_ppt);
		} else if (TextUtils.equals(extension, ".rar")) {
			icon = ct.getResources().getDrawable(R.drawable.file_rar);
		} else if (TextUtils.equals(extension, ".txt")) {
			icon = ct.getResources().getDrawable(R.drawable.file_txt);
		} else if (TextUtils.equals(extension, ".doc") || TextUtils.equals(extension, ".docx")|| TextUtils.equals(extension, ".wps")) {
			icon = ct.getResources().getDrawable(R.drawable.file_word);
		} else if (TextUtils.equals(extension, ".zip")) {
			icon = ct.getResources().getDrawable(R.drawable.file_zip);
		} else if (TextUtils.equals(extension, ".jpg") || TextUtils.equals(extension,
				".png")|| TextUtils.equals(extension, ".jpeg")) {
			icon = ct.getResources().getDrawable(R.drawable.file_img);
		} else if (TextUtils.equals(extension, ".avi") || TextUtils.equals(extension,
				".rmvb")|| TextUtils.equals(extension, ".rm")
				|| TextUtils.equals(extension, ".asf") || TextUtils.equals(extension,
						".divx")|| TextUtils.equals(extension, ".mpg")
				|| TextUtils.equals(extension, ".mpeg") || TextUtils.equals(extension,
						".mpe")|| TextUtils.equals(extension, ".wmv")
				|| TextUtils.equals(extension, ".mp4") || TextUtils.equals(extension,
						".mkv")|| TextUtils.equals(extension, ".vob")
				|| TextUtils.equals(extension, ".sgp")) {
			icon = ct.getResources().getDrawable(R.drawable.file_video);
		} else {
			icon = ct.getResources().getDrawable(R.drawable.file_xx);
		}
		return icon;
	}
	
}
