package org.tortefen.providers;

import java.io.File;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import org.tortefen.providers.downloads.DownloadService;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.utils.Utils;

/**
 * The app's download manager: requests are kept in the "downloads" table of the app database and
 * fetched by DownloadService. A request with a sid is a video of the user's and is also recorded
 * in GameDbHandler's download_info table, which is what query() lists (clearing it clears the list).
 */
public class DownloadManager {
	private static final String TAG = "DownloadManager";
	public static final String TABLE = "downloads";
	/** The external folder (under the storage root) that downloads go to by default. */
	public static final String DEFAULT_DIR = "tortefen/video";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_SID = "sid";
	public static final String COLUMN_LOCAL_FILENAME = "local_filename";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
	public static final String COLUMN_SHOW_NOTIFICATION = "show_notification";

	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	private static GameDbHandler sDbHandler;
	private static Context sDbContext;
	private Context mContext;

	public static class Request {
		private Uri mUri;
		private String mTitle = "";
		private String mDescription = "";
		private String mSid = "";
		private File mDestination;
		private boolean mShowRunningNotification = true;

		public Request(Uri uri) {
			mUri = uri;
		}

		public Request setTitle(CharSequence title) {
			mTitle = String.valueOf(title);
			return this;
		}

		public Request setDescription(CharSequence description) {
			mDescription = String.valueOf(description);
			return this;
		}

		/** The video's sid; a request with one is listed among the user's downloads. */
		public Request setSid(String sid) {
			mSid = sid == null ? "" : sid;
			return this;
		}

		/** The file subPath inside dirType, a folder under the external storage root. */
		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			mDestination = new File(new File(Environment.getExternalStorageDirectory(), dirType), subPath);
			return this;
		}

		public Request setShowRunningNotification(boolean show) {
			mShowRunningNotification = show;
			return this;
		}
	}

	public static class Query {
		private long[] mIds;

		public Query setFilterById(long... ids) {
			mIds = ids;
			return this;
		}
	}

	public DownloadManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/** Stores the request as pending, starts DownloadService and returns the download's id. */
	public long enqueue(Request request) {
		File dest = request.mDestination;
		if (dest == null) {
			String name = request.mUri.getLastPathSegment();
			dest = new File(new File(Environment.getExternalStorageDirectory(), DEFAULT_DIR),
					name == null ? String.valueOf(System.currentTimeMillis()) : name);
		}
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_URI, request.mUri.toString());
		cv.put(COLUMN_TITLE, request.mTitle);
		cv.put(COLUMN_DESCRIPTION, request.mDescription);
		cv.put(COLUMN_SID, request.mSid);
		cv.put(COLUMN_LOCAL_FILENAME, dest.getAbsolutePath());
		cv.put(COLUMN_STATUS, STATUS_PENDING);
		cv.put(COLUMN_TOTAL_SIZE_BYTES, -1);
		cv.put(COLUMN_BYTES_DOWNLOADED_SO_FAR, 0);
		cv.put(COLUMN_SHOW_NOTIFICATION, request.mShowRunningNotification ? 1 : 0);
		SQLiteDatabase db = getDatabase(mContext);
		long id = db.insert(TABLE, null, cv);
		if (request.mSid.length() > 0) {
			ContentValues info = new ContentValues();
			info.put("download_id", id);
			info.put("sid", request.mSid);
			info.put("name", request.mTitle);
			db.insert("download_info", null, info);
		}
		Utils.printLog(TAG, "enqueue " + id + " " + request.mUri + " -> " + dest);
		mContext.startService(new Intent(mContext, DownloadService.class));
		return id;
	}

	/** The user's downloads (those in download_info), newest first, optionally only the given ids. */
	public Cursor query(Query query) {
		StringBuilder sql = new StringBuilder("SELECT d.* FROM " + TABLE
				+ " d JOIN download_info i ON i.download_id = d._id");
		String[] args = null;
		if (query.mIds != null && query.mIds.length > 0) {
			args = new String[query.mIds.length];
			sql.append(" WHERE d._id IN (");
			for (int i = 0; i < args.length; i++) {
				args[i] = String.valueOf(query.mIds[i]);
				sql.append(i == 0 ? "?" : ",?");
			}
			sql.append(")");
		}
		sql.append(" ORDER BY d._id DESC");
		return getDatabase(mContext).rawQuery(sql.toString(), args);
	}

	/** The app database, with the downloads table created on first use. */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		if (sDbHandler == null || sDbContext != context.getApplicationContext()) {
			sDbContext = context.getApplicationContext();
			sDbHandler = new GameDbHandler(sDbContext);
			sDbHandler.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_URI + " TEXT, "
					+ COLUMN_TITLE + " TEXT, " + COLUMN_DESCRIPTION + " TEXT, " + COLUMN_SID + " TEXT, "
					+ COLUMN_LOCAL_FILENAME + " TEXT, " + COLUMN_STATUS + " INTEGER, "
					+ COLUMN_TOTAL_SIZE_BYTES + " INTEGER, " + COLUMN_BYTES_DOWNLOADED_SO_FAR + " INTEGER, "
					+ COLUMN_SHOW_NOTIFICATION + " INTEGER)");
		}
		return sDbHandler.getWritableDatabase();
	}
}
