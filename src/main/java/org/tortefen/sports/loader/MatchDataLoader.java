/*
 * Fetches a game's box score off the UI thread and renders it as rows in a TableLayout. load
 * stores the target table, shows a cancelable progress dialog and starts an AsyncTask on the
 * box-score URL. The task parses in the background, then on the UI thread dismisses the dialog and
 * appends the score rows, followed by a section for each team. Rows are only ever added, so
 * loading into the same table twice shows two copies, and because the table and dialog live in
 * fields, overlapping loads on one loader overwrite each other's target.
 */
package org.tortefen.sports.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.tortefen.sports.models.BasketballStatistic;
import org.tortefen.sports.parser.MatchDataJsonParser;
import org.tortefen.sports.utils.Config;

public class MatchDataLoader {
	private MatchDataJsonParser matchDataParser;
	private TableLayout mDataTable;
	private ProgressDialog mDialog;
	private static final Integer MATCH_TYPE_BASKETBALL = 2;
    private Integer mMatchType;
    private Context mContext;
    
	private static final String TAG = "MatchDataLoader";
	private final static String TEST_URL = Config.BASE_URL + "/mobileApi/boxScore?id=13369";
	
	
	public MatchDataJsonParser getMatchDataParser() {
		return matchDataParser;
	}
	public void setMatchDataParser(MatchDataJsonParser matchDataParser) {
		this.matchDataParser = matchDataParser;
	}
	
	
	public MatchDataLoader(Context context) {
		mContext = context;
	}

	private final static String BOX_SCORE_URL = Config.BASE_URL + "/mobileApi/boxScore?id=";

	/** Loads the game's box score into table: the score rows, then each team's player rows. */
	public void load(String gameId, TableLayout table) {
		mDataTable = table;
		// Indeterminate and cancelable; the task reads mDialog when it finishes, so it must be set
		// before execute.
		mDialog = ProgressDialog.show(mContext, null, "正在加载...", true, true);
		// The game id is appended to the query as given, with no encoding.
		new LoadMatchDataTask().execute(BOX_SCORE_URL + gameId);
	}

	private class LoadMatchDataTask extends AsyncTask<String, Void, BasketballStatistic> {
		@Override
		protected BasketballStatistic doInBackground(String... params) {
			// A fresh parser is made on each run and replaces the field, so getMatchDataParser
			// returns the one from the latest load.
			setMatchDataParser(new MatchDataJsonParser());
			matchDataParser.parse(params[0], mContext);
			return matchDataParser.getBbStatic();
		}

		@Override
		protected void onPostExecute(BasketballStatistic bs) {
			mDialog.dismiss();
			// With no score rows, the table gets a single message row and no team sections.
			if (bs.getMatchData().isEmpty()) {
				addRow(Collections.singletonList("暂时没有技术统计"), false);
				return;
			}
			for (int i = 0; i < bs.getMatchData().size(); i++)
				addRow(bs.getMatchData().get(i), i == 0);
			// The home team's section comes first, then the visitors'.
			addPlayerRows(bs.getHteamName(), bs.getHteamPlayer(), bs.getHteamPlayerData());
			addPlayerRows(bs.getVteamName(), bs.getVteamPlayer(), bs.getVteamPlayerData());
		}
	}

	private void addPlayerRows(String teamName, List<String> players, List<List<String>> data) {
		addRow(Collections.singletonList(teamName), true);
		List<String> head = new ArrayList<String>();
		head.add(MatchDataJsonParser.PLAYER_COL);
		// The header row is the player column name followed by every DATA_COL_NAME entry, in
		// order.
		head.addAll(Arrays.asList(MatchDataJsonParser.DATA_COL_NAME));
		addRow(head, true);
		// A row whose player name failed to parse has no name: it is left out.
		for (int i = 0; i < data.size() && i < players.size(); i++) {
			List<String> row = new ArrayList<String>();
			// Names and stat rows are paired by index, so both lists must be in the same player
			// order.
			row.add(players.get(i));
			row.addAll(data.get(i));
			addRow(row, false);
		}
	}

	private void addRow(List<String> cells, boolean isHead) {
		TableRow row = new TableRow(mContext);
		for (String cell : cells) {
			TextView tv = new TextView(mContext);
			tv.setText(cell);
			// Padding is in pixels: 12 left and right, 6 top and bottom.
			tv.setPadding(12, 6, 12, 6);
			if (isHead)
				tv.setTypeface(Typeface.DEFAULT_BOLD);
			row.addView(tv);
		}
		mDataTable.addView(row);
	}
}
