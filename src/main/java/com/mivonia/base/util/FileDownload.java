/*
 * Downloads one file over HTTP into a local file on a background DownloadThread, reporting to the
 * caller's Handler through the what codes START_DOWNLOAD, BEING_DOWNLOAD, DOWNLOAD_COMPLETE and
 * DOWNLOAD_FAILURE. Each thread first fetches the total size into fileSize. download then seeks a
 * RandomAccessFile to the resume offset, requests a byte Range, and writes chunks while isPause
 * stays false. pause sets the flag and returns the bytes written so far, which recovery takes back
 * to start a new thread from that offset.
 */
package com.mivonia.base.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.mivonia.base.R;
import com.mivonia.base.base.MyApplication;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class FileDownload {
	// 文件的大小
	private long fileSize;

	/**
	 * Running total of bytes written; download adds to it and pause returns it.
	 */
	private long downloadCount;
	private String fileURL;
	private Context context;
	private android.os.Handler handler;
	private String filePath;
	private String fileName;
	private DownloadThread downloadThread;
	private RandomAccessFile random;

	public FileDownload(Context context, Handler handler, String fileURL,
			String filePath, String fileName) {
		this.context = context;
		this.handler = handler;
		this.fileURL = fileURL;
		this.filePath = filePath;
		this.fileName = fileName;
	}

	public FileDownload(Context context, Handler handler, String fileURL) {
		this.context = context;
		this.fileURL = fileURL;
		this.handler = handler;
		this.filePath = this.getSDcard() + "/Download" + "/";
		MyApplication application = (MyApplication) context.getApplicationContext();
		// Names the file after the package plus the installed version code and name. For example,
		// package p with code 12 and name 1.2 gives p_12_1.2.apk.
		this.fileName = context.getPackageName() + "_" + application.getSystemVersionCode() + "_" + application.getSystemVersionName() + ".apk";
	}

	// 是否暂停
	private boolean isPause = false;
	/**
	 * Last percent computed by download, sent as arg1 in handler messages.
	 */
	private int progress = 0;
	public static final int START_DOWNLOAD = -10; // 开始下载标识
	public static final int BEING_DOWNLOAD = -11; // 正在下载标识
	public static final int DOWNLOAD_COMPLETE = -12; // 下载完成
	public static final int DOWNLOAD_FAILURE = -13; // 下载失败

	public long pause() {
		this.isPause = true;
		return this.downloadCount;
	}

	/**
	 * 开始下载
	 * 
	 * @throws Exception
	 */
	public String startDownload() throws Exception {
		String dirPath = this.getSDcard();
		// Throws with a localized message when external storage is not mounted.
		if (dirPath == null) {
			throw new Exception(context.getResources().getString(
					R.string.sd_not_available));
		}
		downloadThread = new DownloadThread(0);
		downloadThread.start();
		// Returns the target path at once; the file is complete only after DOWNLOAD_COMPLETE
		// arrives.
		return filePath + fileName;
	}

	/**
	 * 恢复下载
	 * 
	 * @param downloadCount
	 *            已经下载的数据长度
	 */
	public void recovery(long downloadCount) {
		this.isPause = false;
		downloadThread = new DownloadThread(downloadCount);
		downloadThread.start();
	}

	/**
	 * 通过URL获取文件大小
	 * 
	 * @param strURL
	 * @return
	 */
	public long getContentLength(String strURL) {
		try {
			URL url = new URL(strURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.connect();
			// An unknown length gives -1 from HttpURLConnection, and any exception gives 0.
			return conn.getContentLength();
		} catch (Exception e) {
			return 0;
		}
	}

	public long getContentLength() {
		try {
			URL url = new URL(fileURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.connect();
			return conn.getContentLength();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 下载文件
	 * 
	 * @throws Exception
	 */
	private void download(long downloadCount) throws Exception {
		HttpURLConnection conn = null;
		InputStream input = null;
		File parentDir = new File(filePath);
		if (!parentDir.exists()) {
			parentDir.mkdirs();
		}
		try {
			// Opened in rw mode, so bytes already on disk are kept and writing resumes at the seek
			// offset.
			random = new RandomAccessFile(new File(filePath, fileName), "rw");
			random.seek(downloadCount);
			URL url = new URL(fileURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			// Resuming at 4096 with fileSize 100000 sends bytes=4096-100000.
			conn.setRequestProperty("Range", "bytes=" + downloadCount + "-"
					+ fileSize);
			conn.connect();
			Message msg = Message.obtain();
			msg.what = FileDownload.START_DOWNLOAD;
			msg.arg1 = progress;
			// arg2 carries the total size, and arg1 carries the progress left from any earlier
			// run.
			msg.arg2 = (int) fileSize;
			this.handler.sendMessage(msg);
			input = conn.getInputStream();
			byte[] b = new byte[1024];
			// This local last-reported percent starts at 0 on every run, so a resumed run reports
			// its first percent again.
			int progress = 0;
			while (!isPause) {
				int length = input.read(b);
				// End of stream: reports completion with the final byte count in arg2 and the file
				// path in obj.
				if (length == -1) {
					msg = Message.obtain();
					msg.what = FileDownload.DOWNLOAD_COMPLETE;
					msg.arg1 = this.progress;
					msg.arg2 = (int) this.downloadCount;
					msg.obj = filePath + fileName;
					this.handler.sendMessage(msg);
					return;
				}
				// Computed before this chunk is counted. For example, 50,000 of 100,000 bytes
				// already written gives 50.
				this.progress = (int) ((float) this.downloadCount
						/ (float) fileSize * 100);
				this.downloadCount += length;
				random.write(b, 0, length);

				// A message goes out only when the whole percent rises, not for every 1024-byte
				// chunk.
				if (this.progress > progress) {
					progress = this.progress;
					msg = Message.obtain();
					msg.what = FileDownload.BEING_DOWNLOAD;
					msg.arg1 = this.progress;
					msg.arg2 = (int) this.downloadCount;
					this.handler.sendMessage(msg);
				}
			}
		} finally {
			try {
				random.close();
				if (input != null)
					input.close();
				if (input != null)
					input.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * 找到SDcard
	 * 
	 * @return
	 */
	public String getSDcard() {
		String sd_state = Environment.getExternalStorageState();
		if (sd_state.equals(Environment.MEDIA_MOUNTED)) {
			// 获取sdcard的路径：外存目录
			return Environment.getExternalStorageDirectory().toString();
		} else {
			return null;
		}
	}

	/**
	 * Holds the resume offset for this run; FileDownload.downloadCount keeps the running total.
	 */
	private class DownloadThread extends Thread {
		private long downloadCount;

		public DownloadThread(long downloadCount) {
			this.downloadCount = downloadCount;
		}

		@Override
		public void run() {
			// The size is fetched anew on every start or resume, before download builds its Range
			// header.
			fileSize = getContentLength(FileDownload.this.fileURL);
			try {
				FileDownload.this.download(downloadCount);
			} catch (Exception e) {
				// Any exception from download becomes one failure message carrying the bytes
				// written so far and the path.
				Message msg = Message.obtain();
				msg.what = FileDownload.DOWNLOAD_FAILURE;
				msg.arg1 = progress;
				msg.arg2 = (int) FileDownload.this.downloadCount;
				msg.obj = filePath + fileName;
				FileDownload.this.handler.sendMessage(msg);
			}
		}
	}
}
