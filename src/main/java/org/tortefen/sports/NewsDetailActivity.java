package org.tortefen.sports;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.tortefen.sports.models.GameNews;
import org.tortefen.sports.parser.ArticleDetailJsonParser;
import org.tortefen.sports.utils.Config;

/**
 * One article: title, author, source, time and text.
 */
public class NewsDetailActivity extends BaseActivity {
	private static final String TAG = "NewsDetailActivity";
	private static final String ARTICLE_DETAIL_URL = Config.BASE_URL + "/mobileApi/article?sid=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);

		Bundle bundle = getIntent().getExtras();
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.title_news_detail);
		actionbar.setSubtitle(bundle.getInt("news_comm_count", 0) + "条评论");

		new LoadArticleTask().execute(ARTICLE_DETAIL_URL + bundle.getString("news_sid"));
	}

	@Override
	public int getTitleResourceId() {
		return R.string.title_news_detail;
	}

	private class LoadArticleTask extends AsyncTask<String, Void, GameNews> {
		@Override
		protected GameNews doInBackground(String... params) {
			ArticleDetailJsonParser parser = new ArticleDetailJsonParser();
			parser.parse(params[0], NewsDetailActivity.this);
			return parser.getNewsDetail();
		}

		@Override
		protected void onPostExecute(GameNews news) {
			findViewById(R.id.news_progress).setVisibility(View.GONE);
			if (news == null) {
				findViewById(R.id.news_error).setVisibility(View.VISIBLE);
				return;
			}
			getSupportActionBar().setSubtitle(news.getCommCount() + "条评论");
			((TextView) findViewById(R.id.news_title)).setText(news.getTitle());
			((TextView) findViewById(R.id.news_meta)).setText(news.getAuthor() + "  " + news.getSource() + "  "
					+ news.getModtime());
			((TextView) findViewById(R.id.news_content)).setText(Html.fromHtml(news.getContent()));
			findViewById(R.id.news_scroll).setVisibility(View.VISIBLE);
		}
	}
}
