/*
 * Builds the app's side navigation menu as a two-group expandable list and routes taps on its
 * entries. Group 0 starts from the database's first side-menu list, and group 1 starts from its
 * second list. A background task then loads the init config: when TV is disabled it replaces group
 * 0 with a fixed list, and it replaces group 1 with the recommended apps. The adapter and the
 * click handler share mChildList by reference, so rows and click targets stay in step. pActivity
 * comes from onAttach and the list views from onCreateView, so both must run before
 * onActivityCreated, which uses them.
 */
package org.tortefen.sports.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.BaseActivity;
import org.tortefen.sports.DownloadListActivity;
import org.tortefen.sports.MainActivity;
import org.tortefen.sports.MessageManageActivity;
import org.tortefen.sports.MoreAppActivity;
import org.tortefen.sports.R;
import org.tortefen.sports.VideoHistoryActivity;
import org.tortefen.sports.WebViewActivity;
import org.tortefen.sports.ZbbPreferenceActivity;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.models.AdItem;
import org.tortefen.sports.parser.JSONParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;

public class SportMenuFragment extends Fragment {

	protected static final String TAG = "SportMenuFragment";

	private Button mSetup;
	private ExpandableListView mListView;

	/**
	 * Kept across view recreation; onActivityCreated reuses it and points it at the freshly built
	 * lists.
	 */
	private MenuExpandableListAdapter mAdapter;
	/**
	 * Set in onAttach; the cast there throws ClassCastException if the fragment is attached to any
	 * activity other than MainActivity.
	 */
	private MainActivity pActivity;
	private FeedbackAgent mAgent;

	/**
	 * Index 0 holds the first group's entries and index 1 the second's. Each entry maps "res_id"
	 * to a string resource id in text form, or holds "res_name", "res_web_url" and "res_icon" for
	 * a web link.
	 */
	private List<List<HashMap<String, String>>> mChildList;
	/**
	 * Group labels; their count, not mChildList's size, decides how many groups the list shows.
	 */
	private List<String> mGroupList;
	public LayoutInflater mLayoutInflater;
	ActionBar mNavigationBar;

	private GameDbHandler dbHandler;
	/**
	 * Defaults to true, so the database's first list stays unless the config explicitly turns TV
	 * off.
	 */
	private boolean enableTv = true;

	private static final String TAG_ICON_URL = "icon";
	private static final String TAG_NAME = "name";
	private static final String TAG_ADS = "appsRecomm";
	private static final String TAG_ENABLE_TV = "enableTv";
	private static final String TAG_URL = "url";
	private List<AdItem> adList = new ArrayList<AdItem>();

	protected static final int TAG_ALL = 0;
	protected static final int TAG_SOCCER = 1;
	protected static final int TAG_BASKETBALL = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View parent = inflater.inflate(R.layout.menu_frame, null);
		mListView = (ExpandableListView) parent.findViewById(R.id.list_menu);
		mSetup = (Button) parent.findViewById(R.id.btn_setup);

		return parent;
	}

	@Override
	public void onAttach(Activity activity) {

		// The cast must happen here, before onActivityCreated passes pActivity to the adapter.
		pActivity = (MainActivity) activity;

		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when onActivityCreated never ran, for example if the view was never created.
		if (dbHandler != null) {
			dbHandler.close();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Opened once per fragment instance and closed in onDestroy.
		if (dbHandler == null) {
			dbHandler = new GameDbHandler(getActivity());
		}

		mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mNavigationBar = ((BaseActivity) getActivity()).getSupportActionBar();

		mChildList = new ArrayList<List<HashMap<String, String>>>();

		mGroupList = new ArrayList<String>();
		mGroupList.add("常用");
		// The second label is added only when this list has entries, but both child lists are
		// always added below. mChildList therefore always has two entries, which
		// setSecondChildList's size check relies on.
		List<HashMap<String, String>> secondNavList = dbHandler
				.getSecondSideMenuNavList();
		if (!secondNavList.isEmpty()) {
			mGroupList.add("推荐");
		}
		mChildList.add(dbHandler.getFirstSideMenuNavList());
		// Queries the database again instead of reusing secondNavList; both calls are expected to
		// give the same rows.
		mChildList.add(dbHandler.getSecondSideMenuNavList());

		if (mAdapter == null) {
			mAdapter = new MenuExpandableListAdapter(pActivity, mChildList,
					mGroupList);
		} else {
			// A recreated view: the adapter shows the lists made above, which the click
			// handler reads too.
			mAdapter.childList = mChildList;
			mAdapter.groupList = mGroupList;
		}
		mListView.setAdapter(mAdapter);
		mListView.expandGroup(0);
		// Both groups open at once; because group clicks are consumed, the user cannot collapse
		// them afterwards.
		mListView.expandGroup(1);

		mListView.setOnGroupClickListener(onGroupClickListener);
		mListView.setOnChildClickListener(onChildClickListener);
		mSetup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(pActivity, ZbbPreferenceActivity.class);
				startActivity(in);
			}
		});
		// Runs on every onActivityCreated; the results reach the menu only through onPostExecute
		// on the UI thread.
		new LoadMenuConfigTask().execute(Config.INIT_CONFIG_URL);
	}

	/** The recommended apps ("appsRecomm") of the init config; the more-apps screen lists them too. */
	public static List<AdItem> parseApps(JSONObject jo) throws JSONException {
		// Example: {"appsRecomm":[{"name":"A","url":"u","icon":"i"}]} gives one
		// AdItem("A","u","i") with resource id 0. A missing array gives an empty list. An entry
		// lacking any of the three keys throws, and the whole config result is discarded.
		List<AdItem> ads = new ArrayList<AdItem>();
		JSONArray ja = jo.optJSONArray(TAG_ADS);
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject ad = ja.getJSONObject(i);
			// A resource id of 0 makes setSecondChildList store these as web-link entries.
			ads.add(new AdItem(0, ad.getString(TAG_NAME), ad.getString(TAG_URL), ad.getString(TAG_ICON_URL)));
		}
		return ads;
	}

	/** Sets enableTv and adList from the init config; a failed load leaves the menu as it is. */
	private class LoadMenuConfigTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... urls) {
			// Runs off the UI thread; a null result means the load failed and is ignored in
			// onPostExecute.
			return new JSONParser().getJSONFromUrl(urls[0], pActivity);
		}

		@Override
		protected void onPostExecute(JSONObject jo) {
			// getActivity() is null once the fragment has been detached during the request, and
			// the views below must not be touched then.
			if (jo == null || getActivity() == null)
				return;
			List<AdItem> ads;
			try {
				// Parsing comes before any field changes, so a malformed entry leaves enableTv,
				// adList and the menu untouched.
				ads = parseApps(jo);
			} catch (JSONException e) {
				Utils.printLog(TAG, "JSONException " + e.getMessage());
				return;
			}
			enableTv = jo.optBoolean(TAG_ENABLE_TV, true);
			adList = ads;
			// Changes group 0 only when the config has just set enableTv to false.
			mAdapter.setFirstChildList();
			// Replaces group 1 entirely, so the database's second list is no longer shown once the
			// config loads.
			mAdapter.setSecondChildList(adList);
			// The size check stops a second copy of the label when onActivityCreated already added
			// one.
			if (!adList.isEmpty() && mGroupList.size() < 2)
				mGroupList.add("推荐");
			mAdapter.notifyDataSetChanged();
			// Expanded again because group 1 may only now exist.
			mListView.expandGroup(1);
		}
	}

	/**
	 * Returning true consumes the tap, so groups never expand or collapse by touch.
	 */
	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			return true;
		}
	};
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Taps are dispatched by group, then by the entry's "res_id" compared as text; group 0
			// entries without "res_id" do nothing.
			if (groupPosition == 0) {
				if (mChildList.get(groupPosition).get(childPosition)
						.containsKey("res_id")) {
					// Ids are stored as strings, so each case compares against String.valueOf of
					// the resource id.
					if (mChildList
							.get(groupPosition)
							.get(childPosition)
							.get("res_id")
							.equals(String
									.valueOf(R.string.menu_game))) {
						// A new MainFragment is built on every tap, unlike the channel fragment
						// below, which the activity keeps once created.
						pActivity.setmMainContent(new MainFragment());
						pActivity.switchContent(pActivity.getmMainContent());
					} else if (mChildList
							.get(groupPosition)
							.get(childPosition)
							.get("res_id")
							.equals(String
									.valueOf(R.string.menu_tv))) {
						// The ChannelFragment is created on first use and then reused from the
						// activity.
						if (pActivity.getChannelFragment() == null) {
							pActivity.setChannelFragment(new ChannelFragment());
						}
						pActivity.switchContent(pActivity.getChannelFragment());
					} else if (mChildList.get(groupPosition).get(childPosition)
							.get("res_id")
							.equals(String.valueOf(R.string.menu_download))) {
						Intent in = new Intent(pActivity,
								DownloadListActivity.class);
						startActivity(in);
					} else if (mChildList.get(groupPosition).get(childPosition)
							.get("res_id")
							.equals(String.valueOf(R.string.menu_fb))) {
						pActivity.startFbActivity();
					} else if (mChildList.get(groupPosition).get(childPosition)
							.get("res_id")
							.equals(String.valueOf(R.string.menu_settings))) {
						Intent in = new Intent(pActivity,
								ZbbPreferenceActivity.class);
						startActivity(in);
					} else if (mChildList.get(groupPosition).get(childPosition)
							.get("res_id")
							.equals(String.valueOf(R.string.menu_ad))) {
						Intent in = new Intent(pActivity,
								MoreAppActivity.class);
						startActivity(in);
					} else if (mChildList.get(groupPosition).get(childPosition)
							.get("res_id")
							.equals(String.valueOf(R.string.menu_favor))) {
						Intent in = new Intent(pActivity,
								VideoHistoryActivity.class);
						startActivity(in);
					} else if (mChildList.get(groupPosition).get(childPosition)
							.get("res_id")
							.equals(String.valueOf(R.string.menu_msg))) {
						Intent in = new Intent(pActivity,
								MessageManageActivity.class);
						startActivity(in);
					} else if (mChildList.get(groupPosition).get(childPosition)
							.get("res_id")
							.equals(String.valueOf(R.string.menu_quit))) {
						pActivity.finish();
					}
				}
			} else if (groupPosition == 1) {
				// Integer.parseInt throws NumberFormatException if "res_id" is not numeric.
				// Entries built by setSecondChildList carry "res_id" only when it is positive;
				// other entries fall through to the web-link branch.
				if (mChildList.get(groupPosition).get(childPosition)
						.containsKey("res_id")
						&& Integer.parseInt(mChildList.get(groupPosition).get(childPosition).get(
								"res_id")) > 0) {
					// Among id-based entries in group 1, only the more-apps entry reacts to a tap.
					if (mChildList
							.get(groupPosition)
							.get(childPosition)
							.get("res_id")
							.equals(String
									.valueOf(R.string.menu_ad))) {
						Intent in = new Intent(pActivity,
								MoreAppActivity.class);
						startActivity(in);
					}
				} else {
					// Recommended entries without a resource id open as web pages
					if (mChildList.get(groupPosition).get(childPosition)
							.containsKey("res_web_url")) {
						// "res_name" becomes the title of the page opened in WebViewActivity.
						String webUrl = mChildList.get(groupPosition).get(childPosition)
								.get("res_web_url");
						String title = mChildList.get(groupPosition).get(childPosition)
								.get("res_name");
						Intent it = new Intent(getActivity(),
								WebViewActivity.class);
						it.putExtra("url", webUrl);
						it.putExtra("title", title);
						startActivity(it);
					}
				}
			}
			// False leaves the list's default child-click handling in place.
			return false;
		}
	};

	/**
	 * Reads the fragment's lists by reference and turns each entry map into a row. Entries with an
	 * id show a bundled icon and string; web entries show a remote icon and name.
	 */
	class MenuExpandableListAdapter extends BaseExpandableListAdapter {

		private Context mContext;
		/**
		 * The enclosing fragment also assigns this field directly when its view is recreated.
		 */
		private List<List<HashMap<String, String>>> childList = new ArrayList<List<HashMap<String, String>>>();
		private List<String> groupList = new ArrayList<String>();
		public LayoutInflater mLayoutInflater;

		public MenuExpandableListAdapter(Context c,
				List<List<HashMap<String, String>>> childList,
				List<String> groupList) {
			mContext = c;
			this.childList = childList;
			this.groupList = groupList;
			mLayoutInflater = LayoutInflater.from(mContext);

		}

		public void setSecondChildList(List<AdItem> adl) {
			// With fewer than two child lists the ads are dropped; onActivityCreated always
			// supplies two.
			if (childList.size() >= 2) {
				List<HashMap<String, String>> adsHashList = new ArrayList<HashMap<String, String>>();
				for (AdItem adItem : adl) {
					HashMap<String, String> adHash = new HashMap<String, String>();
					// An id-based AdItem keeps only "res_id"; any other becomes a web link with
					// name, url and icon. parseApps always gives id 0, so config apps take the web
					// form.
					if (adItem.getResId() > 0) {
						adHash.put("res_id", adItem.getResId().toString());
					} else {
						adHash.put("res_name", adItem.getName());
						adHash.put("res_web_url", adItem.getWebUrl());
						adHash.put("res_icon", adItem.getIconUrl());
					}
					adsHashList.add(adHash);
				}
				childList.set(1, adsHashList);
			}
		}

		public void setFirstChildList() {
			// With TV enabled, group 0 keeps whatever onActivityCreated loaded.
			if (!enableTv) {
				if (childList.size() > 0) {
					List<HashMap<String, String>> oneChildList = new ArrayList<HashMap<String, String>>();
					// Fixed order without menu_tv, so turning TV off removes the channel entry
					// from group 0.
					Integer[] menuResIds = {R.string.menu_game,
							R.string.menu_download, R.string.menu_favor,
							R.string.menu_msg, R.string.menu_settings,
							R.string.menu_fb, R.string.menu_ad,
							R.string.menu_quit };
					for(int i=0;i<menuResIds.length;i++){
						HashMap<String, String> oneHash = new HashMap<String, String>();
						oneHash.put("res_id", menuResIds[i].toString());
						oneChildList.add(oneHash);
					}
					childList.set(0, oneChildList);
				}
			}
		}

		@Override
		public Object getChild(int groupPos, int childPos) {
			return childList.get(groupPos).get(childPos);
		}

		@Override
		public long getChildId(int groupPos, int childPos) {
			// Ids are just positions, which matches hasStableIds() returning false.
			return childPos;
		}

		@Override
		public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView,
				ViewGroup parent) {

			ChildViewHolder viewholder;
			View vi = convertView;
			viewholder = new ChildViewHolder();
			// A fresh row is inflated on every call and convertView is ignored. A reused row would
			// still carry the 15dp size and the unread badge of its last entry, because no branch
			// resets them.
			vi = mLayoutInflater.inflate(R.layout.item_sport_menu, null);
			viewholder.itemText = (TextView) vi.findViewById(R.id.text);
			viewholder.noRead = (ImageView) vi.findViewById(R.id.menu_no_read);
			viewholder.iconView = (ImageView) vi.findViewById(R.id.menu_ic);
			// The same id test as the click handler: a numeric id above zero selects the bundled
			// icon and string.
			if (childList.get(groupPos).get(childPos).containsKey("res_id") && Integer.parseInt(childList.get(groupPos).get(childPos).get(
							"res_id")) > 0) {
				int menuStringRes = Integer.parseInt(childList.get(groupPos).get(childPos).get(
						"res_id"));
				if (menuStringRes == R.string.menu_game) {
					viewholder.iconView.setImageResource(R.drawable.ic_game_btn);
				} else if (menuStringRes == R.string.menu_tv) {
					viewholder.iconView.setImageResource(R.drawable.ic_channel_btn);
				} else if (menuStringRes == R.string.menu_settings) {
					viewholder.iconView.setImageResource(R.drawable.ic_settings);
				} else if (menuStringRes == R.string.menu_fb) {
					viewholder.iconView
							.setImageResource(R.drawable.ic_menu_feedback);
				} else if (menuStringRes == R.string.menu_download) {
					viewholder.iconView
							.setImageResource(R.drawable.ic_menu_download);
				} else if (menuStringRes == R.string.menu_favor) {
					viewholder.iconView
							.setImageResource(R.drawable.ic_menu_favorite);
				} else if (menuStringRes == R.string.menu_ad) {
					viewholder.iconView.setImageResource(R.drawable.ic_menu_apps);
				} else if (menuStringRes == R.string.menu_msg) {
					viewholder.iconView
							.setImageResource(R.drawable.ic_menu_message);
					// The unread badge appears only on the message entry and follows the
					// activity's flag; invalidateMenu redraws rows when that flag changes.
					Utils.printLog(TAG, "pActivity.isExistNoReadMsg() "
							+ pActivity.isExistNoReadMsg());
					if (pActivity.isExistNoReadMsg()) {
						viewholder.noRead.setVisibility(View.VISIBLE);
					} else {
						viewholder.noRead.setVisibility(View.INVISIBLE);
					}
				} else if (menuStringRes == R.string.menu_quit) {
					viewholder.iconView
							.setImageResource(R.drawable.menu_quit);
				}
				// setText with an int resolves the string resource, so the label follows the
				// current locale.
				viewholder.itemText.setText(menuStringRes);
			} else {
				// An entry with neither a positive id nor "res_name" renders as a row with the
				// layout's defaults.
				if (childList.get(groupPos).get(childPos)
						.containsKey("res_name")) {
					String menuStr = childList.get(groupPos).get(childPos)
							.get("res_name");
					String iconUrl = childList.get(groupPos).get(childPos)
							.get("res_icon");
					viewholder.itemText.setText(menuStr);
					UrlImageViewHelper.setUrlDrawable(viewholder.iconView,
							iconUrl);
					// Remote icons are shrunk to 15dp with dp-based margins
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewholder.iconView
							.getLayoutParams();
					// Converts dp to px with rounding. At density 2.0 the size is
					// (int)(15*2+0.5)=30px, the right margin 20px and the left margin 10px. At
					// density 1.5 the size is (int)(22.5+0.5)=23px.
					float scale = getResources().getDisplayMetrics().density;
					int sizeInpx = (int) (15f * scale + 0.5f);
					int rightMInpx = (int) (10f * scale + 0.5f);
					int leftMInpx = (int) (5f * scale + 0.5f);
					lp.width = sizeInpx;
					lp.height = sizeInpx;
					lp.setMargins(leftMInpx, 0, rightMInpx, 0);
					viewholder.iconView.setLayoutParams(lp);
				}
			}

			return vi;
		}

		@Override
		public int getChildrenCount(int groupPos) {
			return childList.get(groupPos).size();
		}

		@Override
		public Object getGroup(int groupPos) {
			return groupList.get(groupPos);
		}

		@Override
		public int getGroupCount() {
			// When the second label was never added, group 1's children exist but stay hidden.
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPos) {
			return groupPos;
		}

		@Override
		public View getGroupView(int groupPos, boolean isExpanded, View convertView,
				ViewGroup parent) {
			GroupViewHolder viewholder;
			View vi = convertView;
			// Group rows, unlike child rows, reuse convertView and keep their holder in the view's
			// tag.
			if (convertView == null) {
				viewholder = new GroupViewHolder();
				vi = mLayoutInflater.inflate(R.layout.menu_item_group, null);
				viewholder.itemText = (TextView) vi
						.findViewById(R.id.txt_menu_group);
				vi.setTag(viewholder);
			} else {
				viewholder = (GroupViewHolder) vi.getTag();
			}
			viewholder.itemText.setText(groupList.get(groupPos));
			return vi;
		}

		private class ChildViewHolder {
			public TextView itemText;
			public ImageView iconView;
			public ImageView noRead;
		}

		private class GroupViewHolder {
			public TextView itemText;

		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

	}

	/**
	 * Flat adapter over menu label strings, marking the one equal to the resolved menu_msg text
	 * with the unread badge.
	 */
	private class SportMenuAdapter extends BaseAdapter {

		private Context mContext;
		private List<String> menu = new ArrayList<String>();
		public LayoutInflater layoutInflater;

		public SportMenuAdapter(Context context, List<String> menu) {
			mContext = context;
			this.menu = menu;
			layoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return menu.size();
		}

		@Override
		public Object getItem(int position) {
			return menu.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = new ViewHolder();
			View vi = layoutInflater.inflate(R.layout.item_sport_menu, null);
			viewholder.itemText = (TextView) vi.findViewById(R.id.text);
			viewholder.noRead = (ImageView) vi
					.findViewById(R.id.menu_no_read);
			viewholder.itemText.setText(menu.get(position));
			// Matches by displayed text, so the comparison follows the current locale's string.
			if (menu.get(position).equals(
					getResources().getString(R.string.menu_msg))) {
				if (pActivity.isExistNoReadMsg() ) {
					viewholder.noRead.setVisibility(View.VISIBLE);
				} else {
					viewholder.noRead.setVisibility(View.INVISIBLE);
				}
			} else {
				viewholder.noRead.setVisibility(View.INVISIBLE);
			}
			return vi;
		}

		public final class ViewHolder {
			public TextView itemText;
			public ImageView noRead;
		}

	}

	/**
	 * Redraws all rows, for example after the unread-message state changes; mAdapter is null until
	 * onActivityCreated has run.
	 */
	public void invalidateMenu() {
		mAdapter.notifyDataSetChanged();
	}
}
