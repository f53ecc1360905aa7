/*
 * Shows one album. The photo list is fetched and parsed off the main thread from the album's sid.
 * Each photo then becomes a ViewPager page that loads its image by URL. A counter and the photo's
 * description stay in step with the selected page. The title is the album name from the intent
 * until the parsed data gives one.
 */
package org.tortefen.sports;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.models.SportPhoto;
import org.tortefen.sports.parser.PhotoJsonParser;
import org.tortefen.sports.utils.Config;

/**
 * An album's photos, swiped one by one with their descriptions.
 */
public class GalleryActivity extends BaseActivity {
	private static final String TAG = "GalleryActivity";
	private static final String ALBUM_DETAIL_URL = Config.BASE_URL + "/mobileApi/photos?sid=";
	private List<SportPhoto> mPhotos = new ArrayList<SportPhoto>();
	private ViewPager mPager;
	private TextView mIndexView, mDescView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		Bundle bundle = getIntent().getExtras();
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(bundle.getString("album_name"));

		mPager = (ViewPager) findViewById(R.id.gallery_pager);
		mIndexView = (TextView) findViewById(R.id.gallery_index);
		mDescView = (TextView) findViewById(R.id.gallery_desc);
		// onPageSelected only fires when the page changes, so the first page's text is set by hand
		// after loading.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPhotoText(position);
			}
		});

		// The album sid from the intent is appended to the API URL as its sid parameter.
		new LoadPhotosTask().execute(ALBUM_DETAIL_URL + bundle.getString("album_sid"));
	}

	private void showPhotoText(int position) {
		// position counts from zero, so the third of twelve photos reads 3/12.
		mIndexView.setText((position + 1) + "/" + mPhotos.size());
		mDescView.setText(mPhotos.get(position).getDescription());
	}

	@Override
	public int getTitleResourceId() {
		return R.string.title_gallery;
	}

	private class LoadPhotosTask extends AsyncTask<String, Void, PhotoJsonParser> {
		@Override
		protected PhotoJsonParser doInBackground(String... params) {
			PhotoJsonParser parser = new PhotoJsonParser();
			parser.parse(params[0], GalleryActivity.this);
			return parser;
		}

		@Override
		protected void onPostExecute(PhotoJsonParser parser) {
			findViewById(R.id.gallery_progress).setVisibility(View.GONE);
			// An empty name from the parser keeps the title taken from the intent.
			if (!parser.getAlbumName().equals(""))
				getSupportActionBar().setTitle(parser.getAlbumName());
			getSupportActionBar().setSubtitle(parser.getCommCount() + "条评论");
			// mPhotos is replaced before the adapter is set, so getCount and showPhotoText read
			// the loaded list.
			mPhotos = parser.getPhotolist();
			// With no photos, no adapter is set and the description line carries a notice instead.
			if (mPhotos.isEmpty()) {
				mDescView.setText("暂时没有图片");
				return;
			}
			mPager.setAdapter(new PhotoPagerAdapter());
			showPhotoText(0);
		}
	}

	private class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so comparing identity
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(GalleryActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The image is fetched by its URL and set on the view once it arrives.
			UrlImageViewHelper.setUrlDrawable(iv, mPhotos.get(position).getImgUrl());
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages the pager drops out of its window are removed, so only the pages near the
			// current one stay in the container.
			container.removeView((View) object);
		}
	}
}
