/*
 * Fetches the channel list from Config.CHANNEL_URL on a background task and shows it in a list;
 * tapping a row opens ChannelDetailActivity with that channel's path. onAttach keeps the host as
 * MainActivity, onCreateView binds the views, and onActivityCreated sets up the action bar and
 * adapter, loading only when the adapter is still empty, so a recreated view reuses rows already
 * fetched. The task's result either fills the adapter or, when empty, shows a failure text that
 * retries on tap. The home button toggles the activity's side menu.
 */
package org.tortefen.sports.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import org.tortefen.sports.ChannelDetailActivity;
import org.tortefen.sports.MainActivity;
import org.tortefen.sports.R;
import org.tortefen.sports.adapters.ChannelListAdapter;
import org.tortefen.sports.models.GameChannel;
import org.tortefen.sports.parser.ChannelJsonParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;

/**
 * The side menu's TV entry: the served channels; a tap opens ChannelDetailActivity.
 */
public class ChannelFragment extends SherlockFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "ChannelFragment";

	private MainActivity pActivity;
	private ListView mListView;
	private ProgressBar mProgress;
	private TextView mFailView;
	private ChannelListAdapter mAdapter;
	private AsyncTask<String, Void, List<GameChannel>> mTask;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a MainActivity host; getSupportActionBar and toggle below depend on
		// it, and any other host throws ClassCastException here.
		pActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_channel, container, false);
		mListView = (ListView) v.findViewById(android.R.id.list);
		mProgress = (ProgressBar) v.findViewById(R.id.channel_progress);
		mFailView = (TextView) v.findViewById(R.id.fail_loaded);
		mFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadChannels();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		ActionBar ab = pActivity.getSupportActionBar();
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.menu_tv);
		// The adapter is kept on the fragment, so when only the view is recreated the loaded
		// channels are reused and the count check below skips a new fetch.
		if (mAdapter == null) {
			mAdapter = new ChannelListAdapter(pActivity);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		if (mAdapter.getCount() == 0) {
			loadChannels();
		} else {
			mProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mTask != null) {
			// With the task cancelled, onPostExecute is not called, so a late result never touches
			// views that are gone.
			mTask.cancel(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			pActivity.toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadChannels() {
		mProgress.setVisibility(View.VISIBLE);
		mFailView.setVisibility(View.GONE);
		// The spinner shows and the fail text hides until onPostExecute swaps them.
		mTask = new LoadChannelsTask().execute(Config.CHANNEL_URL);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GameChannel channel = mAdapter.getItem(position);
		Utils.printLog(TAG, "channel_path " + channel.getPath());
		Intent in = new Intent(pActivity, ChannelDetailActivity.class);
		// ChannelDetailActivity reads the channel under the extra key "channel_path".
		in.putExtra("channel_path", channel.getPath());
		startActivity(in);
	}

	private class LoadChannelsTask extends AsyncTask<String, Void, List<GameChannel>> {
		@Override
		protected List<GameChannel> doInBackground(String... urls) {
			ChannelJsonParser cjp = new ChannelJsonParser();
			// Runs on the task's thread and uses the application context.
			cjp.parse(urls[0], pActivity.getApplicationContext());
			return cjp.getmChannels();
		}

		@Override
		protected void onPostExecute(List<GameChannel> result) {
			// Skips the update when the fragment has left its activity while the fetch ran.
			if (!isAdded()) {
				return;
			}
			mProgress.setVisibility(View.GONE);
			// An empty result, whether the feed failed or listed nothing, shows the retry text; a
			// nonempty one replaces the adapter's channels.
			if (result.isEmpty()) {
				mFailView.setVisibility(View.VISIBLE);
			} else {
				mAdapter.setChannels(result);
			}
		}
	}
}
