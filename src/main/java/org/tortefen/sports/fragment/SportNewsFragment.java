/*
 * Fills the news tab from the server's news list. It overrides the list hooks of
 * SportListFragment. getUrl builds the page address, parse fetches and reads it through
 * ArticleJsonParser, and showItems or emptyList change mAdapter. Both emptyList and showItems use
 * the adapter that createAdapter stores, so createAdapter must have run first. A tap sends the
 * article's sid and comment count to NewsDetailActivity.
 */
package org.tortefen.sports.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

import java.util.List;

import org.tortefen.sports.NewsDetailActivity;
import org.tortefen.sports.adapters.NewsListAdapter;
import org.tortefen.sports.models.GameNews;
import org.tortefen.sports.parser.ArticleJsonParser;
import org.tortefen.sports.utils.Config;

/**
 * The news tab: the sport's articles; a tap opens NewsDetailActivity.
 */
@SuppressLint("ValidFragment")
public class SportNewsFragment extends SportListFragment<GameNews> {
	private static final String TAG = "SportNewsFragment";
	/**
	 * Ends in "?" so the query text from pageParams follows straight after it.
	 */
	private static final String NEWS_LIST_URL = Config.BASE_URL + "/mobileApi/news/?";

	private NewsListAdapter mAdapter;

	public SportNewsFragment() {
	}

	public SportNewsFragment(String path) {
		super(path);
	}

	@Override
	protected BaseAdapter createAdapter(Context context) {
		mAdapter = new NewsListAdapter(context);
		return mAdapter;
	}

	@Override
	protected String getUrl(boolean more) {
		// For more, the offset is the number of rows already shown, so the next page starts after
		// them. For example, 20 rows shown gives pageParams(20), while a fresh load always asks
		// for 0.
		return NEWS_LIST_URL + pageParams(more ? getItemCount() : 0);
	}

	@Override
	protected List<GameNews> parse(String url) {
		ArticleJsonParser ajp = new ArticleJsonParser();
		ajp.parse(url, pActivity.getApplicationContext());
		return ajp.getNewslist();
	}

	@Override
	protected void emptyList() {
		mAdapter.empty();
	}

	@Override
	protected void showItems(List<GameNews> items) {
		mAdapter.addItems(items);
	}

	@Override
	protected void onItemTap(Object item) {
		GameNews news = (GameNews) item;
		Intent in = new Intent(pActivity, NewsDetailActivity.class);
		in.putExtra("news_sid", news.getSid());
		// Unboxes commCount, so the tapped article must carry a comment count.
		in.putExtra("news_comm_count", news.getCommCount().intValue());
		startActivity(in);
	}

	@Override
	public int getItemCount() {
		// Gives 0 before createAdapter has set the adapter, so an early getUrl(true) asks for
		// offset 0.
		return mAdapter == null ? 0 : mAdapter.getCount();
	}
}
