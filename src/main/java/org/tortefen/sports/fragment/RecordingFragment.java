/*
 * Lists recordings for mPath on top of SportListFragment: getUrl builds the first-page url and,
 * for more, an older-page url from the last date shown; parse runs ProgramJsonParser on the task's
 * thread. showItems adds a date separator and then that day's games to a MainHotContentAdapter
 * whose rows hide the alarm button, and remembers the ymd of the last day added. Tapping a game
 * opens RecordingDetailActivity with its id, sid and name.
 */
package org.tortefen.sports.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.net.URLEncoder;
import java.util.List;

import org.tortefen.sports.R;
import org.tortefen.sports.RecordingDetailActivity;
import org.tortefen.sports.adapters.MainHotContentAdapter;
import org.tortefen.sports.models.SimpleGame;
import org.tortefen.sports.models.SimpleProgram;
import org.tortefen.sports.parser.ProgramJsonParser;
import org.tortefen.sports.utils.Config;

/**
 * The recordings tab: finished games with recordings, by date, newest first; pull up adds older
 * dates; a tap opens the game's RecordingDetailActivity.
 */
@SuppressLint("ValidFragment")
public class RecordingFragment extends SportListFragment<SimpleProgram> {
	private static final String TAG = "RecordingFragment";
	private static final String RECORDING_LIST_URL = Config.BASE_URL + "/mobileApi/recordings/?category=";

	private MainHotContentAdapter mAdapter;
	private String mLastYmd = "";

	public RecordingFragment() {
	}

	public RecordingFragment(String path) {
		super(path);
	}

	@Override
	protected BaseAdapter createAdapter(Context context) {
		// The anonymous subclass hides the alarm button on every row whose layout has one.
		mAdapter = new MainHotContentAdapter(context) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				View alarm = v.findViewById(R.id.alarm_btn);
				if (alarm != null) {
					alarm.setVisibility(View.GONE);
				}
				return v;
			}
		};
		return mAdapter;
	}

	@Override
	protected String getUrl(boolean more) {
		String url = RECORDING_LIST_URL + URLEncoder.encode(mPath);
		if (!more) {
			return url;
		}
		// With no date shown yet there is no older page: null makes load only end the pull;
		// otherwise the url gets "&action=older&date=" and the last ymd.
		return mLastYmd.equals("") ? null : url + "&action=older&date=" + mLastYmd;
	}

	@Override
	protected List<SimpleProgram> parse(String url) {
		ProgramJsonParser pjp = new ProgramJsonParser();
		pjp.parse(url, pActivity.getApplicationContext());
		return pjp.getPrograms();
	}

	@Override
	protected void emptyList() {
		mAdapter.empty();
		// Resetting the date makes a pull up on an emptied list return no url.
		mLastYmd = "";
	}

	@Override
	protected void showItems(List<SimpleProgram> items) {
		for (SimpleProgram p : items) {
			mAdapter.addSeparatorItem(p.getDate());
			for (SimpleGame g : p.getGames()) {
				mAdapter.addItem(g);
			}
			// The last program added wins, so the next older page starts from the last date in the
			// list.
			mLastYmd = p.getYmd();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onItemTap(Object item) {
		// Date separators are not SimpleGame, so taps on them do nothing.
		if (item instanceof SimpleGame) {
			SimpleGame game = (SimpleGame) item;
			Intent in = new Intent(pActivity, RecordingDetailActivity.class);
			in.putExtra("game_id", String.valueOf(game.getId()));
			in.putExtra("game_sid", game.getSid());
			in.putExtra("game_name", game.getName());
			startActivity(in);
		}
	}

	@Override
	public int getItemCount() {
		// Returns 0 before createAdapter, so the base class starts a first load.
		return mAdapter == null ? 0 : mAdapter.getCount();
	}
}
