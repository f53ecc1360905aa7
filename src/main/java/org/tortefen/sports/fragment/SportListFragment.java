/*
 * Abstract base of the list tabs: it owns a pull-to-refresh list, a failure text and one
 * LoadListTask, while subclasses supply the adapter, the url of a first or further page, parsing,
 * emptying, adding items and tap handling. Pull down clears the query and reloads the first page
 * and pull up asks for the next; refreshListViaSport and search change mPath or mQuery and reload.
 * A finished load ends the pull, replaces the rows for a first page or appends for a later one,
 * and shows the failure text when nothing is listed. While a task runs a MainFragment parent is
 * told it is refreshing.
 */
package org.tortefen.sports.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.List;

import org.tortefen.sports.R;
import org.tortefen.sports.utils.Utils;

/**
 * A main-screen tab listing what the server has for a sport path: pull down reloads, pull up
 * adds the next page, refreshListViaSport changes the path, search narrows by a query.
 */
public abstract class SportListFragment<T> extends VideoBaseFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "SportListFragment";
	/**
	 * Page size for pageParams' limit parameter.
	 */
	protected static final int LIMIT = 20;

	protected Activity pActivity;
	protected String mQuery = "";
	private BaseAdapter mAdapter;
	private PullToRefreshListView mListView;
	private TextView mFailView;
	private AsyncTask<String, Void, List<T>> mTask;

	public SportListFragment() {
	}

	public SportListFragment(String path) {
		mPath = path;
	}

	protected abstract BaseAdapter createAdapter(Context context);

	/** The url of the first page, or of the next one when more is set; null when there is none. */
	protected abstract String getUrl(boolean more);

	/** Runs on the task's thread; null when the load failed. */
	protected abstract List<T> parse(String url);

	protected abstract void emptyList();

	protected abstract void showItems(List<T> items);

	protected abstract void onItemTap(Object item);

	public abstract int getItemCount();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		pActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sport_list, container, false);
		mListView = (PullToRefreshListView) v.findViewById(R.id.pullListView);
		mFailView = (TextView) v.findViewById(R.id.fail_loaded);
		mFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshListViaSport(mPath, true);
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mAdapter == null) {
			// Created once with the application context and kept across recreated views, so the
			// rows survive.
			mAdapter = createAdapter(pActivity.getApplicationContext());
		}
		ListView listView = mListView.getRefreshableView();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mQuery = "";
				load(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				load(true);
			}
		});
		// Loads only when nothing is listed yet; a kept adapter with rows is shown as is.
		if (getItemCount() == 0) {
			load(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopAsyncTask();
		// Cleared so load and a late onPostExecute see that there is no view.
		mListView = null;
	}

	public void refreshListViaSport(String path) {
		refreshListViaSport(path, false);
	}

	public void refreshListViaSport(String path, boolean isEmpty) {
		Utils.printLog(TAG, "refreshListViaSport " + path);
		mPath = path;
		mQuery = "";
		// With isEmpty the rows go now, as for the fail text's retry; otherwise the old rows stay
		// until the new first page replaces them.
		if (isEmpty && mAdapter != null) {
			emptyList();
		}
		load(false);
	}

	public void search(String query) {
		Utils.printLog(TAG, "search " + query);
		mQuery = query;
		if (mAdapter != null) {
			// A search always drops the current rows before asking for the filtered first page.
			emptyList();
		}
		load(false);
	}

	public void stopAsyncTask() {
		if (mTask != null) {
			// A cancelled task skips onPostExecute, so its result is never shown.
			mTask.cancel(true);
		}
	}

	/** category, start, limit and the search query as url parameters. */
	protected String pageParams(int start) {
		// For path "all", start 40 and query "a b" this gives
		// "category=all&start=40&limit=20&search=a+b".
		String params = "category=" + URLEncoder.encode(mPath) + "&start=" + start + "&limit=" + LIMIT;
		if (!mQuery.equals("")) {
			params += "&search=" + URLEncoder.encode(mQuery);
		}
		return params;
	}

	private void load(boolean more) {
		// Without a view the list is loaded by onActivityCreated, with the path set here.
		if (mListView == null) {
			return;
		}
		String url = getUrl(more);
		// Any running task is cancelled before a new one starts or the pull is ended, so only one
		// result ever lands.
		stopAsyncTask();
		if (url == null) {
			// Posted so the pull indicator is reset after the current event; the view may be gone
			// by then, hence the null check.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					if (mListView != null) {
						mListView.onRefreshComplete();
					}
				}
			});
			return;
		}
		mTask = new LoadListTask(more).execute(url);
	}

	private void setParentRefreshing(boolean refreshing) {
		// Only a MainFragment parent is told, and the options menu is rebuilt to reflect the
		// state.
		if (getParentFragment() instanceof MainFragment) {
			((MainFragment) getParentFragment()).setRefreshing(refreshing);
			pActivity.invalidateOptionsMenu();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Positions with no adapter item give null and are ignored.
		if (item != null) {
			onItemTap(item);
		}
	}

	private class LoadListTask extends AsyncTask<String, Void, List<T>> {
		private boolean more;

		LoadListTask(boolean more) {
			this.more = more;
		}

		@Override
		protected void onPreExecute() {
			setParentRefreshing(true);
			// The failure text hides for the load and reappears in onPostExecute if needed.
			mFailView.setVisibility(View.GONE);
		}

		@Override
		protected List<T> doInBackground(String... urls) {
			// Runs on the task's thread; the subclass returns null on failure.
			return parse(urls[0]);
		}

		@Override
		protected void onPostExecute(List<T> result) {
			// Drops the result when the fragment has left its activity or the view is gone.
			if (!isAdded() || mListView == null) {
				return;
			}
			setParentRefreshing(false);
			mListView.onRefreshComplete();
			// A failed load on an empty list shows the retry text; with rows already shown only a
			// toast appears and the rows stay.
			if (result == null) {
				if (getItemCount() == 0) {
					mFailView.setText(R.string.list_fail_loaded);
					mFailView.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(pActivity, R.string.list_net_error, Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// A first page replaces the rows; an empty further page toasts that there is no more
			// and adds nothing.
			if (!more) {
				emptyList();
			} else if (result.isEmpty()) {
				Toast.makeText(pActivity, R.string.list_no_more, Toast.LENGTH_SHORT).show();
			}
			showItems(result);
			// Still nothing listed after showing the result means the empty message instead of a
			// blank list.
			if (getItemCount() == 0) {
				mFailView.setText(R.string.list_empty);
				mFailView.setVisibility(View.VISIBLE);
			}
		}
	}
}
