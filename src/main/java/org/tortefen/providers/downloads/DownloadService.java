/*
 * Runs the queue kept in the downloads table. Each start request makes sure one worker thread is
 * running. That thread takes the oldest pending row, marks it running, streams its URL into the
 * row's file and writes the final state back. While a file downloads, progress goes to the same
 * row at most twice a second. If the row asks for it, progress also goes to an ongoing
 * notification keyed by the download id. When a query finds no pending row, the worker stops the
 * service, and the next start after that begins a new worker.
 */
package org.tortefen.providers.downloads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import org.tortefen.providers.DownloadManager;
import org.tortefen.sports.utils.Utils;

/**
 * Fetches the pending downloads one after another on a worker thread, writing each to its file and
 * its progress and state to the downloads table; stops when none is left.
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	private static final String CHANNEL_ID = "downloads";
	private static final long PROGRESS_INTERVAL_MS = 500;
	private Thread mWorker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// Only one worker runs at a time. A start while one is busy adds nothing, because the
		// worker rereads the table before each download and so also picks up rows enqueued in the
		// meantime.
		if (mWorker == null) {
			mWorker = new Thread(new Runnable() {
				@Override
				public void run() {
					runDownloads();
				}
			}, TAG);
			mWorker.start();
		}
		// Not sticky, so the system does not restart the service after the process dies. Rows left
		// running go back to pending when runDownloads next begins.
		return START_NOT_STICKY;
	}

	private void runDownloads() {
		SQLiteDatabase db = DownloadManager.getDatabase(this);
		// a download left running by an earlier process starts again
		db.update(DownloadManager.TABLE, status(DownloadManager.STATUS_PENDING), DownloadManager.COLUMN_STATUS
				+ " = ?", new String[] { String.valueOf(DownloadManager.STATUS_RUNNING) });
		while (true) {
			long id;
			String uri, path, title;
			boolean notify;
			// The empty check and the clearing of mWorker happen under the same lock as
			// onStartCommand. A start that arrives as the worker ends either finds the old worker
			// before this check or starts a fresh one after it has given up.
			synchronized (this) {
				// Ordered by _id with a limit of 1, so downloads run one at a time, oldest first.
				Cursor c = db.query(DownloadManager.TABLE, new String[] { DownloadManager.COLUMN_ID,
						DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_FILENAME,
						DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_SHOW_NOTIFICATION },
						DownloadManager.COLUMN_STATUS + " = ?",
						new String[] { String.valueOf(DownloadManager.STATUS_PENDING) }, null, null,
						DownloadManager.COLUMN_ID, "1");
				if (!c.moveToFirst()) {
					c.close();
					mWorker = null;
					stopSelf();
					return;
				}
				id = c.getLong(0);
				uri = c.getString(1);
				path = c.getString(2);
				title = c.getString(3);
				notify = c.getInt(4) == 1;
				c.close();
			}
			int result = download(db, id, uri, new File(path), title, notify);
			update(db, id, status(result));
			if (notify)
				getNotificationManager().cancel((int) id);
			Utils.printLog(TAG, "download " + id + " " + uri + " -> " + result);
		}
	}

	/** Fetches one download; returns its final state. */
	private int download(SQLiteDatabase db, long id, String uri, File file, String title, boolean notify) {
		// The row is marked running before connecting, so the list shows it as running during the
		// connect as well.
		update(db, id, status(DownloadManager.STATUS_RUNNING));
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Utils.printLog(TAG, "HTTP " + conn.getResponseCode() + " " + uri);
				return DownloadManager.STATUS_FAILED;
			}
			// getContentLength gives -1 when the server sends no length. That -1 is stored and
			// makes the progress bar indeterminate.
			long total = conn.getContentLength();
			// Creates the destination folder if it is missing, e.g. the default folder under the
			// storage root.
			file.getParentFile().mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long bytes = 0, last = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				bytes += n;
				// last starts at 0, so the first chunk always reports. After that, the row and the
				// notification are updated at most every 500 ms, however small the reads are.
				if (SystemClock.uptimeMillis() - last >= PROGRESS_INTERVAL_MS) {
					last = SystemClock.uptimeMillis();
					progress(db, id, bytes, total, title, notify);
				}
			}
			// total is set to the bytes read so the row reads 100%. notify is false so no
			// notification is posted just before runDownloads cancels it.
			progress(db, id, bytes, bytes, title, false);
			return DownloadManager.STATUS_SUCCESSFUL;
		} catch (Exception e) {
			// Any exception, such as a bad URL, a timeout or a write error, ends the download as
			// failed.
			Utils.printLog(TAG, "download " + uri + " " + e);
			return DownloadManager.STATUS_FAILED;
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (java.io.IOException ignored) {
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Stores the byte counts on the row and, if asked, posts the percent. For example, 3,000,000
	 * of 12,000,000 bytes gives 25; a total of 0 or -1 shows an indeterminate bar at 0.
	 */
	private void progress(SQLiteDatabase db, long id, long bytes, long total, String title, boolean notify) {
		ContentValues cv = new ContentValues();
		cv.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, bytes);
		cv.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, total);
		update(db, id, cv);
		if (notify) {
			Notification.Builder b;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// From Android 8 on, a builder needs a channel. Creating a channel with an
				// existing id again does not add a second channel.
				getNotificationManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
						NotificationManager.IMPORTANCE_LOW));
				b = new Notification.Builder(this, CHANNEL_ID);
			} else {
				b = new Notification.Builder(this);
			}
			b.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(title).setOngoing(true)
					.setProgress(100, total > 0 ? (int) (bytes * 100 / total) : 0, total <= 0);
			getNotificationManager().notify((int) id, b.build());
		}
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * Values that set only the status column, for update().
	 */
	private static ContentValues status(int status) {
		ContentValues cv = new ContentValues();
		cv.put(DownloadManager.COLUMN_STATUS, status);
		return cv;
	}

	private static void update(SQLiteDatabase db, long id, ContentValues cv) {
		db.update(DownloadManager.TABLE, cv, DownloadManager.COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}
}
