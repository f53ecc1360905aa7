package org.tortefen.sports;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.models.GameCategory;
import org.tortefen.sports.parser.CategoryJsonParser;
import org.tortefen.sports.parser.KeywordJsonParser;
import org.tortefen.sports.parser.MainExpandableListAdapter;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;

/**
 * Finds sports and leagues: by their names or by the keywords (video tags) of each. A picked
 * sport or league is recorded in the search history and returned as "name" and "path".
 */
public class UnitedSearchActivity extends SherlockActivity {
	private static final String TAG = "UnitedSearchActivity";
	private static final String CATEGORIES_URL = Config.BASE_URL + "/mobileApi/categories";
	private static final String KEYWORDS_URL = Config.BASE_URL + "/mobileApi/tags/category/";

	private EditText mSearchText;
	private ExpandableListView mListView;
	private TextView mEmptyView;
	private View mProgress;
	private GameDbHandler dbHandler;
	private MainExpandableListAdapter mAdapter;
	private List<GameCategory> mCategories = new ArrayList<GameCategory>();
	private HashMap<String, List<String>> mKeywords = new HashMap<String, List<String>>();
	private List<GameCategory> mGroupList = new ArrayList<GameCategory>();
	private List<List<GameCategory>> mChildList = new ArrayList<List<GameCategory>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_united_search);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_united_search);
		dbHandler = new GameDbHandler(this);
		mSearchText = (EditText) findViewById(R.id.search_text);
		mListView = (ExpandableListView) findViewById(R.id.search_list);
		mEmptyView = (TextView) findViewById(R.id.empty_txt);
		mProgress = findViewById(R.id.list_progress);
		mAdapter = new MainExpandableListAdapter(this, mChildList, mGroupList);
		mListView.setAdapter(mAdapter);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				pick(mGroupList.get(groupPosition));
				return true;
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				pick(mChildList.get(groupPosition).get(childPosition));
				return true;
			}
		});
		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(mSearchText.getText().toString());
			}
		});
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(v.getText().toString());
					return true;
				}
				return false;
			}
		});
		new LoadCategoryAsyncTask().execute(CATEGORIES_URL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHandler.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Categories with the keywords of each (by path), loaded off the main thread. */
	private class LoadCategoryAsyncTask extends AsyncTask<String, Void, List<GameCategory>> {
		private HashMap<String, List<String>> keywords = new HashMap<String, List<String>>();

		@Override
		protected List<GameCategory> doInBackground(String... urls) {
			CategoryJsonParser parser = new CategoryJsonParser();
			parser.parse(urls[0], UnitedSearchActivity.this);
			for (GameCategory group : parser.getCategoryList()) {
				loadKeywords(group);
				for (GameCategory child : group.getChildren()) {
					if (child != null) {
						loadKeywords(child);
					}
				}
			}
			return parser.getCategoryList();
		}

		private void loadKeywords(GameCategory category) {
			KeywordJsonParser parser = new KeywordJsonParser();
			parser.parse(KEYWORDS_URL + category.getPath(), UnitedSearchActivity.this);
			List<String> names = new ArrayList<String>();
			for (HashMap<String, String> keyword : parser.getKeywords()) {
				names.add(keyword.get("name"));
			}
			keywords.put(category.getPath(), names);
		}

		@Override
		protected void onPostExecute(List<GameCategory> result) {
			mProgress.setVisibility(View.GONE);
			mCategories = result;
			mKeywords = keywords;
			if (result.isEmpty()) {
				showEmpty(R.string.search_load_failed);
				return;
			}
			String query = mSearchText.getText().toString().trim();
			if (query.equals("")) {
				showCategories(mCategories);
			} else {
				search(query);
			}
		}
	}

	/** An empty query shows every category again. */
	private void search(String query) {
		query = query.trim();
		Utils.printLog(TAG, "search " + query);
		if (query.equals("")) {
			Toast.makeText(this, "搜索内容为空", Toast.LENGTH_SHORT).show();
			showCategories(mCategories);
			return;
		}
		String q = query.toLowerCase(Locale.getDefault());
		List<GameCategory> found = new ArrayList<GameCategory>();
		for (GameCategory group : mCategories) {
			boolean nameHit = isNameHit(group, q);
			List<GameCategory> children = new ArrayList<GameCategory>();
			for (GameCategory child : group.getChildren()) {
				if (child != null && (nameHit || isNameHit(child, q) || isKeywordHit(child, q))) {
					children.add(child);
				}
			}
			if (nameHit || isKeywordHit(group, q) || !children.isEmpty()) {
				found.add(new GameCategory(group.getCategory(), group.getPath(), group.getEname(),
						group.getImgId(), children));
			}
		}
		if (found.isEmpty() && !mCategories.isEmpty()) {
			showEmpty(R.string.search_no_result);
		} else {
			showCategories(found);
		}
	}

	private boolean isNameHit(GameCategory category, String q) {
		return (category.getCategory() + "," + category.getEname() + "," + category.getPath())
				.toLowerCase(Locale.getDefault()).contains(q);
	}

	private boolean isKeywordHit(GameCategory category, String q) {
		List<String> keywords = mKeywords.get(category.getPath());
		if (keywords != null) {
			for (String keyword : keywords) {
				if (keyword.toLowerCase(Locale.getDefault()).contains(q)) {
					return true;
				}
			}
		}
		return false;
	}

	private void showCategories(List<GameCategory> categories) {
		mGroupList.clear();
		mChildList.clear();
		for (GameCategory group : categories) {
			List<GameCategory> children = new ArrayList<GameCategory>();
			for (GameCategory child : group.getChildren()) {
				if (child != null) {
					children.add(child);
				}
			}
			mGroupList.add(group);
			mChildList.add(children);
		}
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < mGroupList.size(); i++) {
			mListView.expandGroup(i);
		}
		mListView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
	}

	private void showEmpty(int resId) {
		mListView.setVisibility(View.GONE);
		mEmptyView.setText(resId);
		mEmptyView.setVisibility(View.VISIBLE);
	}

	private void pick(GameCategory category) {
		Utils.printLog(TAG, "pick " + category.getCategory() + " " + category.getPath());
		dbHandler.addAndUpdateSearchHistory(category.getCategory(), category.getPath(), category.getImgId());
		Intent intent = new Intent();
		intent.putExtra("name", category.getCategory());
		intent.putExtra("path", category.getPath());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
