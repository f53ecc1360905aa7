/*
 * Shows a game's text live casts in a pull-to-refresh list, loaded by game id from the
 * liveJsonForMobile endpoint. onActivityCreated sets up the list, reads the "game_id" argument,
 * posts a polling task on a Handler and sends a first load. Each load builds a URL and runs
 * LoadMobileCastAsyTask. That task parses on a worker thread through CastJsonParser, then merges
 * the results into the shared CastListAdapter on the main thread. The refresh type passed with
 * each URL decides how new casts are added, and an empty result stops polling and shows a
 * placeholder.
 */
package org.tortefen.sports.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.tortefen.sports.R;
import org.tortefen.sports.adapters.CastListAdapter;
import org.tortefen.sports.adapters.ChatListAdapter;
import org.tortefen.sports.models.LiveCast;
import org.tortefen.sports.parser.CastJsonParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;

public class MatchChatFragment extends Fragment {
	public static final String TAG = "MacthCastFragment";
	// Adapter
	private CastListAdapter castListAdapter;
	private ChatListAdapter chatListAdapter;

	private String gameId;

	/**
	 * Refresh types, passed as decimal strings in the task's second parameter; onPostExecute
	 * treats any value above TAG_UP_REFRESH as a down refresh.
	 */
	protected static final int TAG_UP_REFRESH = 0;
	protected static final int TAG_DOWN_REFRESH = 1;

	// View
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private LinkedList<LiveCast> mListItems;

	private ProgressBar progressBar;

	private View mView;
	public final String MOBILETVS_URL = Config.BASE_URL + "/program/liveJsonForMobile?source=0&report_id=0&program_id=";
	public final String SOURCE = "source";
	public final String PROGRAM_ID = "program_id";
	public final String HUPU_SOURCE = "0";
	/**
	 * Not reassigned in the shown code, so the first load asks for report_id 0.
	 */
	private Integer curReportId = 0;
	/**
	 * Cleared when a load returns an empty list; after that the polling task stops rescheduling
	 * itself.
	 */
	private boolean run = true;
	// 初始条数
	private Integer limit = 100;

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so the polling
	 * task runs on that thread.
	 */
	private Handler handler = new Handler();
	// Polls the latest casts every 10 seconds, at most 20 times, while polling is enabled
	private Runnable task = new Runnable() {

		@Override
		public void run() {
			// Trace: the first run sees count 0 and reschedules. The run that sees count 20 still
			// fetches but posts nothing more, so the chain makes 21 fetches unless run turns false
			// first.
			if (count < 20) {
				if (run) {
					handler.postDelayed(this, 10000);
					count++;
				}
			}

			Utils.printLog(TAG, "auto Url >>>>" + Config.BASE_URL + "/program/liveJsonForMobile?source=" + HUPU_SOURCE + "&limit="
					+ String.valueOf(limit) + "&report_id=" + curReportId + "&program_id=" + gameId);
			// Each poll asks with report_id 0 and the up type, so its results go through addItem
			// from last to first.
			new LoadMobileCastAsyTask().execute(Config.BASE_URL + "/program/liveJsonForMobile?source=" + HUPU_SOURCE + "&limit=" + String.valueOf(limit)
					+ "&report_id=" + 0 + "&program_id=" + gameId, String.valueOf(TAG_UP_REFRESH));
		}
	};
	/**
	 * Counts reschedules over the fragment's whole life; onActivityCreated does not reset it when
	 * the view is rebuilt.
	 */
	private int count = 0;

	public MatchChatFragment() {
		super();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment, null);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_comm);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mPullToRefreshListView was set in onCreateView, which runs before this callback.
		mListView = mPullToRefreshListView.getRefreshableView();
		mListItems = new LinkedList<>();
		if (castListAdapter == null) {
			initAdapter();
		} else {
			// The view is made again (the pager dropped it): the casts kept go on the new list.
			mListView.setAdapter(castListAdapter);
		}
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.printLog(TAG, "refresh!!!!");
				// With an empty adapter a pull starts no load.
				if (castListAdapter.getCount() > 0) {
					Utils.printLog(TAG, "refresh Url >>>>" + Config.BASE_URL + "/program/liveJsonForMobile?source=" + HUPU_SOURCE + "&limit="
							+ String.valueOf(limit) + "&report_id=" + 0 + "&program_id=" + gameId);
					// A down refresh asks again from report_id 0, and its results go through
					// addFirstItem.
					new LoadMobileCastAsyTask().execute(Config.BASE_URL + "/program/liveJsonForMobile?source=" + HUPU_SOURCE + "&limit="
							+ String.valueOf(limit) + "&report_id=" + 0 + "&program_id=" + gameId, String.valueOf(TAG_DOWN_REFRESH));
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.printLog(TAG, "refresh!!!!");
				if (castListAdapter.getCount() > 0) {
					// 获取评论内容
					LiveCast lc = castListAdapter.getItem(castListAdapter.getCount() - 1);
					// 评论reportid
					Integer reportId = lc.getReportId();
					// Unlike a down refresh, an up refresh passes the report id of the adapter's
					// last item instead of 0.
					Utils.printLog(TAG, "refresh Url >>>>" + Config.BASE_URL + "/program/liveJsonForMobile?source=" + HUPU_SOURCE + "&limit="
							+ String.valueOf(limit) + "&report_id=" + reportId + "&program_id=" + gameId);
					new LoadMobileCastAsyTask().execute(Config.BASE_URL + "/program/liveJsonForMobile?source=" + HUPU_SOURCE + "&limit="
							+ String.valueOf(limit) + "&report_id=" + reportId + "&program_id=" + gameId, String.valueOf(TAG_UP_REFRESH));
				}
			}
		});
		// Read before the task is posted and the first load runs, since both put gameId into their
		// URLs; getArguments() must not be null here.
		gameId = getArguments().getString("game_id");
		// The first poll fires one second after setup, while initAsynTask sends its load at once.
		handler.postDelayed(task, 1000);
		initAsynTask();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onActivityCreated posts the polling task again when the view comes back.
		handler.removeCallbacks(task);
	}

	private void initAsynTask() {
		Utils.printLog(TAG, "init Url >>>>" + Config.BASE_URL + "/program/liveJsonForMobile?source=" + HUPU_SOURCE + "&limit=" + limit
				+ "&report_id=" + curReportId + "&program_id=" + gameId);
		new LoadMobileCastAsyTask().execute(Config.BASE_URL + "/program/liveJsonForMobile?source=" + HUPU_SOURCE + "&limit=" + limit + "&report_id="
				+ curReportId + "&program_id=" + gameId, String.valueOf(TAG_DOWN_REFRESH));
	}

	private void initAdapter() {
		castListAdapter = new CastListAdapter(getActivity());
		mListView.setAdapter(castListAdapter);
	}

	/**
	 * Called from doInBackground, so the parse runs on the task's worker thread.
	 */
	private List<LiveCast> loadJSONFromNetwork(String jsonUrl) {
		CastJsonParser cjp = new CastJsonParser();
		cjp.parse(jsonUrl, getActivity());

		return cjp.getLiveCasts();
	}

	private class LoadMobileCastAsyTask extends AsyncTask<String, Void, List<LiveCast>> {
		private int refreshType;

		@Override
		protected List<LiveCast> doInBackground(String... params) {
			try {
				// params[0] is the URL and params[1] the refresh type; a non-numeric type throws
				// here and the task yields null.
				refreshType = Integer.parseInt(params[1]);
				return loadJSONFromNetwork(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failure yields null, which onPostExecute does not take for "no casts": it only ends
			// the refresh, and polling goes on.
			return null;
		}

		@Override
		protected void onPostExecute(List<LiveCast> lCasts) {
			// Any exception in this block is printed and swallowed, so onRefreshComplete is
			// skipped if an earlier step throws.
			try {
				// An empty but non-null list means the game has no casts: polling stops and the
				// list gets a centred placeholder as its empty view.
				if (lCasts != null && lCasts.size() == 0) {
					run = false;
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}

					TextView txtView = new TextView(getActivity());
					txtView.setText("暂时没有文字直播");
					txtView.setGravity(Gravity.CENTER_HORIZONTAL);
					mPullToRefreshListView.setEmptyView(txtView);

				}

				if (lCasts != null && lCasts.size() > 0) {
					// Type 1 (down) hands items to addFirstItem in the order returned. Type 0 (up)
					// hands them to addItem from last to first, e.g. [a, b, c] gives addItem(c),
					// addItem(b), addItem(a).
					if (refreshType > TAG_UP_REFRESH) {
						for (LiveCast lc : lCasts) {
							castListAdapter.addFirstItem(lc);
						}
					} else {
						for (int i = lCasts.size() - 1; i >= 0; i--) {
							castListAdapter.addItem(lCasts.get(i));
						}
					}
					// Only a non-empty result changes the adapter and triggers a redraw.
					castListAdapter.notifyDataSetChanged();
				}
				// 结束刷新状态
				mPullToRefreshListView.onRefreshComplete();

				super.onPostExecute(lCasts);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
