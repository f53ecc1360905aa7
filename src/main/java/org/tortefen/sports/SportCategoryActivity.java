/*
 * Shows a list of sport categories and hands the user's pick back to the activity that started it,
 * as a RESULT_OK intent with "name" and "path" extras. onCreate builds a custom action bar that
 * shows the incoming "filter_text", then creates the GridSportAdapter over gameNewNavList. A
 * "recent" entry built from search history goes into that list first. Categories then come from
 * the database, or from the network through InitNewSportAsyncTask, which appends them, stores them
 * and refreshes the adapter. Every exit finishes with a result: the back key, the title and back
 * buttons, and the forwarded result of request code 1.
 */
package org.tortefen.sports;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.tortefen.sports.adapters.GridSportAdapter;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.models.GameCategory;
import org.tortefen.sports.models.GameNewNav;
import org.tortefen.sports.parser.UnitedNavJsonParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.ZbbUtils;

public class SportCategoryActivity extends SherlockListActivity {
  private static final String TAG = "SportCategoryActivity";
  private TextView channelText;
  private String sportText;
  private GameDbHandler dbHandler;
  /**
   * The adapter keeps this same list object, so anything appended here becomes a row once the
   * adapter is notified; the "recent" entry is added before any categories so it sits at index 0.
   */
  private List<GameNewNav> gameNewNavList = new ArrayList<GameNewNav>();
  private GridSportAdapter mDrawerGridAdapter;

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key ends the screen the same way the two action-bar listeners do, returning the
    // current sportText; other keys get default handling.
    boolean back_rst = true;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent intent = new Intent();
      intent.putExtra("name", this.sportText);
      // The path is the literal text "null", not a null reference, so callers receive a string in
      // this case.
      intent.putExtra("path", "null");
      setResult(Activity.RESULT_OK, intent);
      this.finish();
      overridePendingTransition(android.R.anim.fade_in,
          android.R.anim.fade_out);
    } else {
      back_rst = super.onKeyDown(keyCode, event);
    }
    return back_rst;

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar abs = getSupportActionBar();
    /** Set abs_action_bar_cat_select view for ActionBar start **/
    abs.setDisplayHomeAsUpEnabled(false);
    abs.setDisplayShowHomeEnabled(false);
    abs.setDisplayShowTitleEnabled(false);
    abs.setDisplayShowCustomEnabled(true);
    View view = getLayoutInflater().inflate(
        R.layout.abs_action_bar_cat_select, null);
    View channelFilter = view.findViewById(R.id.channel_title_layout);
    View backBtn = view.findViewById(R.id.back_btn);
    // Save TextView for dynamic change according to sportText
    channelText = (TextView) view.findViewById(R.id.channel_title);
    // The starting intent must carry extras, because extras is dereferenced without a null check.
    Bundle extras = getIntent().getExtras();
    if (extras.containsKey("filter_text"))
      sportText = extras.getString("filter_text");
    else
      sportText = "";
    channelText.setText(sportText);
    channelFilter.setOnClickListener(onFilterClickListener);
    backBtn.setOnClickListener(onBackClickListener);
    /** Set abs_action_bar_cat_select view for ActionBar end ***/
    abs.setCustomView(view);
    setContentView(R.layout.activity_sport_cat);

    // DB Handler Initialization
    if (dbHandler == null)
      dbHandler = new GameDbHandler(this);

    // The adapter is created once, after the optional "recent" entry is in the list.
    if (mDrawerGridAdapter == null) {
      GameNewNav recentKeyword = getHotWordNewNav();
      if (recentKeyword != null)
        gameNewNavList.add(recentKeyword);
      mDrawerGridAdapter = new GridSportAdapter(this, gameNewNavList, dbHandler);
      setListAdapter(mDrawerGridAdapter);
    }

    // When ZbbUtils.isLoadingSportCategory returns true, categories are always fetched from the
    // network. Otherwise the database copy is used, and the network is the fallback only when that
    // copy is empty.
    if (!ZbbUtils.isLoadingSportCategory(this)) {
      List<GameNewNav> dbSportCatList = dbHandler.getSportCategoryList();
      if (!dbSportCatList.isEmpty())
        gameNewNavList.addAll(dbSportCatList);
      else
        new InitNewSportAsyncTask().execute(Config.NEW_NAV_URL);
    } else {
      new InitNewSportAsyncTask().execute(Config.NEW_NAV_URL);
    }
  }

  /**
   * Turns search history, ordered by count, into one GameNewNav with path "recent". Its children
   * are maps with "name" and "path" keys, the shape GridSportAdapter reads for its secondary
   * buttons; for example, three history entries fill buttons 0 to 2 and leave 3 to 5 blank.
   * Returns null when there is no history.
   */
  private GameNewNav getHotWordNewNav() {
    GameNewNav gnn = null;
    List<GameCategory> historyList = dbHandler.getSearchHistoryListSortByCount();
    if (historyList != null && historyList.size() > 0) {
      List<HashMap<String, String>> children = new ArrayList<HashMap<String, String>>();
      for (GameCategory gc : historyList) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("name", gc.getCategory());
        hashMap.put("path", gc.getPath());
        children.add(hashMap);
      }
      gnn = new GameNewNav("最近", "recent", children);
    }
    return gnn;
  }

  /**
   * Parsing runs in doInBackground off the UI thread. onPostExecute runs on the UI thread, where
   * the adapter's list may be changed safely.
   */
  private class InitNewSportAsyncTask extends AsyncTask<String, Void, List<GameNewNav>> {

    @Override
    protected List<GameNewNav> doInBackground(String... urls) {
      return loadGameNewNavFromNetwork(urls[0]);
    }

    @Override
    protected void onPostExecute(List<GameNewNav> gnnList) {
      gameNewNavList.addAll(gnnList);
      // An empty fetch is not written, so nothing is added to the stored categories in that case.
      if (!gnnList.isEmpty())
        dbHandler.addAllSportCategory(gnnList);
      mDrawerGridAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Tapping the title returns the current filter text unchanged, exactly like the back key.
   */
  private View.OnClickListener onFilterClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent();
      intent.putExtra("name", sportText);
      intent.putExtra("path", "null");
      setResult(Activity.RESULT_OK, intent);
      finish();
      overridePendingTransition(android.R.anim.fade_in,
          android.R.anim.fade_out);
    }
  };

  private View.OnClickListener onBackClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent();
      intent.putExtra("name", sportText);
      intent.putExtra("path", "null");
      setResult(Activity.RESULT_OK, intent);
      finish();
      overridePendingTransition(android.R.anim.fade_in,
          android.R.anim.fade_out);
    }
  };

  /**
   * Parses synchronously on the calling thread, so it is only called from doInBackground.
   */
  private List<GameNewNav> loadGameNewNavFromNetwork(String jsonUrl) {
    UnitedNavJsonParser unjp = new UnitedNavJsonParser();
    unjp.parse(jsonUrl, this);
    return unjp.getNavItems();
  }

  /**
   * Request code 1 comes from GridSportAdapter's "More" button, which starts UnitedSearchActivity
   * from this activity. Its pick is passed straight on to this activity's own caller. If no data
   * comes back, empty name and path are forwarded; other request codes are ignored.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {

      case 1:
        String name = "";
        String path = "";
        if (data != null) {
          name = data.getExtras().getString("name");
          path = data.getExtras().getString("path");
        }
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("path", path);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in,
            android.R.anim.fade_out);
        break;
    }
  }
}
