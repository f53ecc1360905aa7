package org.tortefen.sports;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.tortefen.sports.fragment.SportMenuFragment;
import org.tortefen.sports.models.AdItem;
import org.tortefen.sports.parser.JSONParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;

/**
 * The recommended apps ("appsRecomm" of the init config: name, icon, url); a tap opens the app's
 * page in WebViewActivity.
 */
public class MoreAppActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "MoreAppActivity";
	private AppAdapter mAdapter;
	private TextView mEmptyView;
	private View mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zbb_list);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.menu_ad);

		ListView listView = (ListView) findViewById(android.R.id.list);
		mEmptyView = (TextView) findViewById(R.id.empty_txt);
		mProgress = findViewById(R.id.list_progress);
		mAdapter = new AppAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		mProgress.setVisibility(View.VISIBLE);
		new LoadAppsTask().execute(Config.INIT_CONFIG_URL);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AdItem item = mAdapter.getItem(position);
		Intent it = new Intent(this, WebViewActivity.class);
		it.putExtra("url", item.getWebUrl());
		it.putExtra("title", item.getName());
		startActivity(it);
	}

	@Override
	public int getTitleResourceId() {
		return R.string.menu_ad;
	}

	/** The apps of the answer; null when it could not be loaded. */
	private class LoadAppsTask extends AsyncTask<String, Void, List<AdItem>> {

		@Override
		protected List<AdItem> doInBackground(String... urls) {
			JSONObject jo = new JSONParser().getJSONFromUrl(urls[0], MoreAppActivity.this);
			if (jo == null)
				return null;
			try {
				return SportMenuFragment.parseApps(jo);
			} catch (JSONException e) {
				Utils.printLog(TAG, "JSONException " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<AdItem> apps) {
			mProgress.setVisibility(View.GONE);
			if (apps == null) {
				mEmptyView.setText(R.string.load_error);
			} else {
				mAdapter.addAll(apps);
				mEmptyView.setText(R.string.more_app_empty);
			}
			mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	private class AppAdapter extends ArrayAdapter<AdItem> {

		AppAdapter() {
			super(MoreAppActivity.this, R.layout.item_more_app);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_more_app, parent, false);
			AdItem item = getItem(position);
			((TextView) v.findViewById(R.id.app_name)).setText(item.getName());
			UrlImageViewHelper.setUrlDrawable((ImageView) v.findViewById(R.id.app_icon), item.getIconUrl(),
					R.drawable.ic_menu_apps);
			return v;
		}
	}
}
