/*
 * Builds one page per recommended column for a ViewPager, from its own copy of the columns. The
 * pager asks for each page, which is then inflated, added to the container and returned as its own
 * key, and removed again when the pager drops it. Images come through the shared ImageLoader with
 * the given options, and a click listener is set only when one was passed.
 */
package org.tortefen.sports.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.R;
import org.tortefen.sports.models.RecommendColumn;
import org.tortefen.sports.utils.Utils;

/**
 * Pages of the top recommendations: image and title, tagged "mainRecommImage"/"mainRecommTitle"
 * plus the index so the host can update pages already built.
 */
public class RecommColPagerAdapter extends PagerAdapter {
	private static final String TAG = "RecommColPagerAdapter";

	private LayoutInflater mInflater;
	private List<RecommendColumn> mColumns;
	private View.OnClickListener mOnClickListener;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/** Pages without their own click listener: the host's pager touch listener takes the taps. */
	public RecommColPagerAdapter(Context context, List<RecommendColumn> columns) {
		this(context, columns, null, null);
	}

	public RecommColPagerAdapter(Context context, List<RecommendColumn> columns,
			View.OnClickListener onClickListener, DisplayImageOptions options) {
		mInflater = LayoutInflater.from(context);
		// Copied, so later changes to the caller's list are not seen until refreshListViews.
		mColumns = new ArrayList<RecommendColumn>(columns);
		mOnClickListener = onClickListener;
		mOptions = options;
	}

	/** Takes the new columns; the caller notifies. */
	public void refreshListViews(List<RecommendColumn> columns) {
		// getItemPosition is not overridden, so after notifyDataSetChanged the pager's default
		// keeps the pages already built; the position tags let the host find and update them.
		mColumns = new ArrayList<RecommendColumn>(columns);
	}

	@Override
	public int getCount() {
		return mColumns.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key returned by instantiateItem, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RecommendColumn column = mColumns.get(position);
		View page = mInflater.inflate(R.layout.item_recomm_column, container, false);
		ImageView image = (ImageView) page.findViewById(R.id.recomm_column_img);
		TextView title = (TextView) page.findViewById(R.id.recomm_column_title);
		// E.g. the page at position 2 gets the tags "mainRecommImage2" and "mainRecommTitle2".
		image.setTag("mainRecommImage" + position);
		title.setTag("mainRecommTitle" + position);
		title.setText(column.getTitle());
		Utils.printLog(TAG, "instantiateItem " + position + " " + column.getThumbUrl());
		mImageLoader.displayImage(column.getThumbUrl(), image, mOptions);
		if (mOnClickListener != null) {
			// The same listener serves every page, so it must tell the pages apart itself.
			page.setOnClickListener(mOnClickListener);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
