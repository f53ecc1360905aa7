/*
 * Fills the photos tab from the server's album list. getUrl builds the page address, parse fetches
 * and reads it through AlbumJsonParser, and showItems or emptyList change the adapter that
 * createAdapter stored, which they need in place first. A tap opens GalleryActivity with the
 * album's sid and name.
 */
package org.tortefen.sports.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

import java.util.List;

import org.tortefen.sports.GalleryActivity;
import org.tortefen.sports.adapters.AlbumListAdapter;
import org.tortefen.sports.models.SportAlbum;
import org.tortefen.sports.parser.AlbumJsonParser;
import org.tortefen.sports.utils.Config;

/**
 * The photos tab: the sport's albums; a tap opens the album in GalleryActivity.
 */
@SuppressLint("ValidFragment")
public class SportPhotoFragment extends SportListFragment<SportAlbum> {
	private static final String TAG = "SportPhotoFragment";
	private static final String ALBUM_LIST_URL = Config.BASE_URL + "/mobileApi/albums/?";

	private AlbumListAdapter mAdapter;

	public SportPhotoFragment() {
	}

	public SportPhotoFragment(String path) {
		super(path);
	}

	@Override
	protected BaseAdapter createAdapter(Context context) {
		mAdapter = new AlbumListAdapter(context);
		return mAdapter;
	}

	@Override
	protected String getUrl(boolean more) {
		// For more, the offset is the number of albums already shown. For example, 30 shown gives
		// pageParams(30); a fresh load uses 0.
		return ALBUM_LIST_URL + pageParams(more ? getItemCount() : 0);
	}

	@Override
	protected List<SportAlbum> parse(String url) {
		AlbumJsonParser ajp = new AlbumJsonParser();
		ajp.parse(url, pActivity.getApplicationContext());
		// Returns whatever list the parser built during parse, and does no checks of its own.
		return ajp.getPhotolist();
	}

	@Override
	protected void emptyList() {
		mAdapter.empty();
	}

	@Override
	protected void showItems(List<SportAlbum> items) {
		mAdapter.addItems(items);
	}

	@Override
	protected void onItemTap(Object item) {
		SportAlbum album = (SportAlbum) item;
		Intent in = new Intent(pActivity, GalleryActivity.class);
		// The album's sid, not its numeric id, is what GalleryActivity receives.
		in.putExtra("album_sid", album.getSid());
		in.putExtra("album_name", album.getName());
		startActivity(in);
	}

	@Override
	public int getItemCount() {
		// Gives 0 until createAdapter has run, so paging starts from offset 0.
		return mAdapter == null ? 0 : mAdapter.getCount();
	}
}
