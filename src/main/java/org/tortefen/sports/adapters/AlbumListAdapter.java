/*
 * Holds albums in an in-memory list that addItems appends to, one page after another, and empty
 * clears; both notify the list. getView reuses convertView and fills in name, view count and
 * cover.
 */
package org.tortefen.sports.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.R;
import org.tortefen.sports.models.SportAlbum;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * Rows of SportAlbum: cover image, name and view count.
 */
public class AlbumListAdapter extends BaseAdapter {
	private static final String TAG = "AlbumListAdapter";
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<SportAlbum> mAlbums = new ArrayList<SportAlbum>();

	public AlbumListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void empty() {
		mAlbums.clear();
		notifyDataSetChanged();
	}

	public void addItems(List<SportAlbum> albums) {
		mAlbums.addAll(albums);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAlbums.size();
	}

	@Override
	public SportAlbum getItem(int position) {
		return mAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not tied to an album.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Inflated without a parent, so the layout's root layout parameters are not applied.
			v = mLayoutInflater.inflate(R.layout.item_album, null);
		}
		SportAlbum album = mAlbums.get(position);
		((TextView) v.findViewById(R.id.album_name)).setText(album.getName());
		((TextView) v.findViewById(R.id.album_count)).setText(album.getVcount() + "次浏览");
		ImageView img = (ImageView) v.findViewById(R.id.album_img);
		// The cover is fetched only while the thumbnail setting is on.
		if (ZbbUtils.isLoadingThumbImg(mContext)) {
			UrlImageViewHelper.setUrlDrawable(img, album.getThumb(), R.drawable.item_list_header);
		}
		return v;
	}
}
