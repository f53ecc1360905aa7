// Stand-in for Baidu CyberPlayer's BVideoView: a plain view that keeps path, position and state and reports to its listeners.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.tortefen.sports.utils.Utils;

public class BVideoView extends View {

	private static final String TAG = "BVideoView";

	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_ERROR_IO = -1004;
	private static final int DEFAULT_DURATION_SEC = 60;
	private static final long TICK_MS = 500;

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	private enum State { IDLE, PREPARING, PLAYING, PAUSED }

	private static String sAK;
	private static String sSK;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private OnPreparedListener mPreparedListener;
	private OnCompletionListener mCompletionListener;
	private OnErrorListener mErrorListener;
	private OnInfoListener mInfoListener;
	private String mPath;
	private State mState = State.IDLE;
	private int mGeneration;
	private long mPositionMs;
	private long mDurationMs;
	private long mLastTick;
	private int mDecodeMode;
	private int mScalingMode;
	private boolean mShowCacheInfo;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			synchronized (BVideoView.this) {
				if (mState != State.PLAYING) {
					return;
				}
				advance();
				if (mDurationMs == 0 || mPositionMs < mDurationMs) {
					mMain.postDelayed(this, TICK_MS);
					return;
				}
				mState = State.IDLE;
			}
			Utils.printLog(TAG, "completed " + mPath);
			if (mCompletionListener != null) {
				mCompletionListener.onCompletion();
			}
		}
	};

	public BVideoView(Context context) {
		this(context, null);
	}

	public BVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	/**
	 * Only stores the keys, which appear solely in the prepare log; CyberPlayer needs them to
	 * authorize playback, but nothing here fails without them.
	 */
	public static void setAKSK(String ak, String sk) {
		sAK = ak;
		sSK = sk;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mErrorListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		mInfoListener = l;
	}

	public void setDecodeMode(int mode) {
		mDecodeMode = mode;
	}

	public void setVideoScalingMode(int mode) {
		mScalingMode = mode;
	}

	public void showCacheInfo(boolean show) {
		mShowCacheInfo = show;
	}

	/**
	 * Always 0 here, where the real view reports the decoded video's height.
	 */
	public int getVideoHeight() {
		return 0;
	}

	public synchronized void setVideoPath(String path) {
		mMain.removeCallbacks(mTick);
		mGeneration++;
		mPath = path;
		mState = State.IDLE;
		mPositionMs = 0;
		mDurationMs = 0;
	}

	public synchronized void seekTo(int sec) {
		advance();
		mPositionMs = Math.max(0, sec * 1000L);
		if (mDurationMs > 0) {
			mPositionMs = Math.min(mPositionMs, mDurationMs);
		}
	}

	public synchronized int getCurrentPosition() {
		advance();
		return (int) (mPositionMs / 1000);
	}

	public synchronized int getDuration() {
		return (int) (mDurationMs / 1000);
	}

	public synchronized boolean isPlaying() {
		return mState == State.PLAYING;
	}

	public void start() {
		final String path;
		final int generation;
		synchronized (this) {
			if (mState == State.PAUSED) {
				play();
				return;
			}
			if (mState != State.IDLE || mPath == null) {
				return;
			}
			mState = State.PREPARING;
			path = mPath;
			generation = mGeneration;
		}
		Utils.printLog(TAG, "prepare " + path + " (decode " + mDecodeMode + ", scaling " + mScalingMode
				+ ", cache info " + mShowCacheInfo + ", key set " + (sAK != null && sSK != null) + ")");
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (mInfoListener != null) {
					mInfoListener.onInfo(MEDIA_INFO_BUFFERING_START, 0);
				}
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = isReachable(path);
				mMain.post(new Runnable() {
					@Override
					public void run() {
						prepared(generation, path, ok);
					}
				});
			}
		}, TAG).start();
	}

	private void prepared(int generation, String path, boolean ok) {
		synchronized (this) {
			if (generation != mGeneration || mState != State.PREPARING) {
				return;
			}
			if (ok) {
				mDurationMs = durationSec(path) * 1000L;
				mPositionMs = Math.min(mPositionMs, mDurationMs);
				play();
			} else {
				mState = State.IDLE;
			}
		}
		Utils.printLog(TAG, (ok ? "prepared " : "error ") + path);
		if (!ok) {
			if (mErrorListener != null) {
				mErrorListener.onError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
			}
			return;
		}
		if (mPreparedListener != null) {
			mPreparedListener.onPrepared();
		}
		if (mInfoListener != null) {
			mInfoListener.onInfo(MEDIA_INFO_BUFFERING_END, 0);
		}
	}

	public synchronized void pause() {
		if (mState == State.PLAYING) {
			advance();
			mState = State.PAUSED;
			mMain.removeCallbacks(mTick);
		}
	}

	public synchronized void resume() {
		if (mState == State.PAUSED) {
			play();
		}
	}

	public void stopPlayback() {
		synchronized (this) {
			mMain.removeCallbacks(mTick);
			mGeneration++;
			if (mState == State.IDLE) {
				return;
			}
			advance();
			mState = State.IDLE;
		}
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (mCompletionListener != null) {
					mCompletionListener.onCompletion();
				}
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		synchronized (this) {
			mMain.removeCallbacks(mTick);
			mGeneration++;
			mState = State.IDLE;
		}
	}

	private void play() {
		mState = State.PLAYING;
		mLastTick = SystemClock.uptimeMillis();
		mMain.removeCallbacks(mTick);
		mMain.postDelayed(mTick, TICK_MS);
	}

	private void advance() {
		long now = SystemClock.uptimeMillis();
		if (mState == State.PLAYING) {
			mPositionMs += now - mLastTick;
			if (mDurationMs > 0) {
				mPositionMs = Math.min(mDurationMs, mPositionMs);
			}
		}
		mLastTick = now;
	}

	/**
	 * The real player learns the length from the media; here it comes from a positive "duration"
	 * query parameter in seconds, e.g. ?duration=120 gives 120. Without one, a path ending in
	 * .m3u8 gets 0, which the tick treats as endless, and anything else gets 60.
	 */
	private static int durationSec(String path) {
		try {
			String d = Uri.parse(path).getQueryParameter("duration");
			if (d != null && Integer.parseInt(d) > 0) {
				return Integer.parseInt(d);
			}
		} catch (RuntimeException e) {
			Utils.printLog(TAG, "no duration in " + path);
		}
		// A live (.m3u8) stream has no end.
		String p = Uri.parse(path).getPath();
		return p != null && p.endsWith(".m3u8") ? 0 : DEFAULT_DURATION_SEC;
	}

	/**
	 * Takes the place of opening the stream. A non-http path must be an existing file; an http(s)
	 * one must answer HEAD or, failing that, GET with a status under 400. Any exception ends the
	 * check as unreachable.
	 */
	private static boolean isReachable(String path) {
		if (!path.startsWith("http://") && !path.startsWith("https://")) {
			return new File(path).isFile();
		}
		for (String method : new String[] { "HEAD", "GET" }) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(path).openConnection();
				conn.setRequestMethod(method);
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() < 400) {
					return true;
				}
			} catch (Exception e) {
				Utils.printLog(TAG, method + " " + path + ": " + e);
				return false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return false;
	}
}
