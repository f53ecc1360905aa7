/*
 * Shows the comment list for one game and lets the user post a new comment. onAttach reads the
 * comment sid from the host activity, and onCreateView builds the views. onActivityCreated binds
 * the adapter, starts the first load and wires the pull and last-item listeners. Every load runs
 * LoadMobileCommentAsyTask, which parses a page off the main thread and then adds it at the top or
 * bottom of the adapter by refresh type. A post is shown at once as a local row and sent by
 * SendZbbCommentAsyTask; on success the server's copy replaces it. A Handler-driven runnable can
 * reload the newest page repeatedly.
 */
package org.tortefen.sports.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.GameDetailActivity;
import org.tortefen.sports.NicknameSetupActivity;
import org.tortefen.sports.R;
import org.tortefen.sports.adapters.ChatListAdapter;
import org.tortefen.sports.models.GameChat;
import org.tortefen.sports.parser.CommentJsonParser;
import org.tortefen.sports.parser.JSONParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.EncodingUtil;
import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.utils.ZbbUtils;

public class MatchCommentFragment extends Fragment {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	
	public final static String TAG ="MatchCommentFragment";
	
	 private EditText hotCommEdit;
     private Button sendBtn;
     
     private ChatListAdapter chatListAdapter;
     private Activity pActivity;
     
     private View mView;
     /**
      * The base URL already ends in "?", so every caller appends "item_sid=..." directly, with
      * later parameters joined by "&".
      */
     public final String MOBILE_COMM_URL = Config.BASE_URL + "/post/getPostsForMobile?";
     
     public final String SOURCE = "source";
	public final String PROGRAM_ID = "program_id";
	
	public final String HUPU_SOURCE = "0";
     
     /**
      * initAdapter passes this list to the adapter with setAllItem; replacing the field later
      * through setGameCommList does not call setAllItem again.
      */
     private LinkedList<GameChat> gameCommList = new LinkedList<GameChat>();
     private String mCommentSid;
     
     
     
 	/**
 	 * Page size, sent as perPage on every comment request.
 	 */
 	private Integer limit = 20;
 	
 	/**
 	 * Written on the background thread by parseUriRequest and read in
 	 * SendZbbCommentAsyTask.onPostExecute to replace the local row with the server's post.
 	 */
 	private GameChat retGrp;
 	
 	
 	/**
 	 * Carried into LoadMobileCommentAsyTask as a string. Up (0) puts results at the top of the
 	 * list, and down (1) appends them at the bottom.
 	 */
 	protected static final int TAG_UP_REFRESH = 0;
 	protected static final int TAG_DOWN_REFRESH = 1;
 	
 	/**
 	 * JSON keys read from the create-post response in parseUriRequest.
 	 */
 	private static final String TAG_STATUS = "status";
 	private static final String TAG_MSG = "msg";
 	private static final String TAG_POST = "post";
 	private static final String TAG_ID = "id";
 	 
 	 /**
 	  * Re-read from the default preferences on each send click; used both for the local row and
 	  * for the request.
 	  */
 	 private String mNickname;
 	
 	private View hotCommView;
    private InputMethodManager mInputMethodManager;
 	
 	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
 		Utils.printLog(TAG, "<<<<<onCreateView");
 		mView = inflater.inflate(R.layout.fragment_comment, null);

 		mPullToRefreshListView = (PullToRefreshListView) mView
 				.findViewById(R.id.list_comm);

 		hotCommView = mView.findViewById(R.id.hotcommentview);
 		hotCommEdit = (EditText) mView.findViewById(R.id.click_edite);
 		sendBtn = (Button) mView.findViewById(R.id.send_icon);
 		hotCommEdit.clearFocus();

 		
 		// set event listener
 		sendBtn.setOnClickListener(sendBtnListener);
 		// pActivity is already set here because onAttach runs before onCreateView.
 		mInputMethodManager = (InputMethodManager) pActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

 		return mView;
 	}
 	
 	/********************************A schedule Task********************************/
 	private Handler handler = new Handler();
 	/**
 	 * Counts how many times the task has rescheduled itself.
 	 */
 	private int count =0;
 	/**
 	 * Only decides whether the task reschedules itself; a run already in progress still loads
 	 * once.
 	 */
 	private boolean run =true;

 	
 	/**
 	 * Periodically reloads the newest comments while running.
 	 */
 	private Runnable task = new Runnable() {
 		@Override
 		public void run() {
 			if (isRun()) {
 				// The task reschedules itself before loading, so after startScheduleTask's first
 				// 10000 ms delay it repeats every 5000 ms until run is false or stopScheduleTask
 				// removes it.
 				handler.postDelayed(this, 5000);
 				count++;
 			}
 			
 			Utils.printLog(TAG, "init Url >>>>" + MOBILE_COMM_URL + "item_sid="
 					+ getmCommentSid()  
 					+ "&perPage=" + limit);
 			
 			 // No comm_id is sent and the type is up, so the newest page is placed at the top.
 			 new LoadMobileCommentAsyTask()
 				.execute(MOBILE_COMM_URL + "item_sid="
 						+ getmCommentSid()  
 						+ "&perPage=" + limit,String.valueOf(TAG_UP_REFRESH));
 			 
 			 
 		}
 	};
 	
 	 private View.OnClickListener sendBtnListener = new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {
             // Only an exactly empty field is rejected; text made only of spaces is still posted.
             if (!hotCommEdit.getText().toString().equals("")) {
             	
                 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(pActivity);
                 mNickname = settings.getString("nickname_setting", "");
                 // With no nickname saved, NicknameSetupActivity is opened with request code 1 and
                 // nothing is posted on this click; the typed text stays in the field.
                 if (mNickname.equals("")) {
                     Intent in = new Intent(pActivity ,NicknameSetupActivity.class);
                     MatchCommentFragment.this.startActivityForResult(in, 1);
                 } else {
                     hotCommEdit.clearFocus();
                     // The keyboard is closed before posting so the new top row is not hidden
                     // behind it.
                     mInputMethodManager.hideSoftInputFromWindow(hotCommEdit.getWindowToken(), 0);
                     
	                  pubNewComm(hotCommEdit.getText().toString());
	                  hotCommEdit.setText("");
                 }

             } else {
                 Toast.makeText(pActivity, "评论不能为空哦,亲！", Toast.LENGTH_SHORT).show();
             }
         }
     };
     
     @Override
	public void onAttach(Activity activity) {
		Utils.printLog(TAG, "<<<<<onAttach");
     	pActivity = activity;
		super.onAttach(activity);
		// The cast needs the host to be a GameDetailActivity; any other host throws
		// ClassCastException here.
		setmCommentSid(((GameDetailActivity)activity).getmGameCommentSid());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Utils.printLog(TAG, "<<<<<onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// mListView must be set before initAdapter, which calls setAdapter on it.
		mListView = mPullToRefreshListView.getRefreshableView();
		// set an empty view before loading data.

		Utils.printLog(TAG, "<<<<<chatListAdapter");

		initAdapter();
		// The adapter must exist before this load finishes, because onPostExecute writes into it.
		initAsynTask();

		// pull refresh listener
		final PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

					/**
					 * pull down : to refresh more posts (most recent posts).
					 */
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Utils.printLog(TAG, "onPullDownToRefresh");

						// Both branches send the same request: comm_id 0 asks for the newest page,
						// and the up type puts it at the top.
						if (chatListAdapter.getCount() > 0) {

							new LoadMobileCommentAsyTask()
									.execute(
											MOBILE_COMM_URL
													+ "item_sid="
													+ getmCommentSid()
													+ "&perPage="
													+ limit
													+ "&comm_id=" + 0,
											String.valueOf(TAG_UP_REFRESH));

						} else {
							
							new LoadMobileCommentAsyTask()
									.execute(
											MOBILE_COMM_URL
													+ "item_sid="
													+ getmCommentSid()
													+ "&perPage="
													+ limit
													+ "&comm_id=" + 0,
											String.valueOf(TAG_UP_REFRESH));

						}

					}

					/**
					 * pull up : to refresh more posts (previous posts).
					 */
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Utils.printLog(TAG, "onPullUpToRefresh");

						if (chatListAdapter.getCount() > 0) {
							// The id of the last, oldest row is sent as comm_id to fetch the page
							// before it, and the down type appends that page at the bottom.
							GameChat gc = chatListAdapter.getItem(chatListAdapter.getCount() - 1);
							Integer commId = gc.getId();
							new LoadMobileCommentAsyTask()
									.execute(
											MOBILE_COMM_URL
													+ "item_sid="
													+ getmCommentSid()
													+ "&perPage="
													+ limit
													+ "&comm_id=" + commId,
											String.valueOf(TAG_DOWN_REFRESH));
						} else {
							// With no rows there is no id to page from, so the newest page is
							// loaded instead.
							new LoadMobileCommentAsyTask()
									.execute(
											MOBILE_COMM_URL
													+ "item_sid="
													+ getmCommentSid()
													+ "&perPage="
													+ limit
													+ "&comm_id=" + 0,
											String.valueOf(TAG_UP_REFRESH));

						}
					}
				};
		mPullToRefreshListView.setOnRefreshListener(pullListener);

		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Utils.printLog(TAG,
								"lst Visible pos : "
										+ mPullToRefreshListView
												.getRefreshableView()
												.getLastVisiblePosition());

						// isBottom turns false once an append returns no rows; after that,
						// reaching the last item no longer loads more. Nothing in this class sets
						// it back to true.
						Utils.printLog(TAG, "isBottom : " + isBottom);
						// when refresh from last item to previous, it will not
						// toast when reached last item.
						// add a condition check direction.
						if (isBottom) {
							// The mode is switched to PULL_FROM_END before setRefreshing so the
							// spinner shows at the end; setRefreshing calls no listener, so the
							// pull-up for older comments is run here. onPostExecute restores BOTH.
							mPullToRefreshListView
									.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							mPullToRefreshListView.setRefreshing();
							pullListener.onPullUpToRefresh(mPullToRefreshListView);
						}
					}
				});
		
	

	}
     
	private void initAsynTask() {
		
		Utils.printLog(TAG, "init Url >>>>" + MOBILE_COMM_URL + "item_sid="
				+ getmCommentSid()  
				+ "&perPage=" + limit);

		// The first load uses the down type, so the page is appended to the empty list in server
		// order.
		new LoadMobileCommentAsyTask().execute(
				MOBILE_COMM_URL + "item_sid="
						+ getmCommentSid()  
						+ "&perPage=" + limit,String.valueOf(TAG_DOWN_REFRESH));
	}
 	
 	private void initAdapter() {
		// An adapter that already exists is kept when the view is rebuilt, so its rows survive.
		if (chatListAdapter == null) {
			Utils.printLog(TAG, "<<<<<new ChatListAdapter");

			chatListAdapter = new ChatListAdapter(getActivity());
			
		}

		chatListAdapter.setAllItem(gameCommList);
		// The "no comment" empty view is shown until the first page arrives.
		if (chatListAdapter.getCount()==0) {
			TextView txtView = new TextView(getActivity());
			txtView.setText(R.string.no_comment);
			txtView.setGravity(Gravity.CENTER_HORIZONTAL);
			mPullToRefreshListView.getRefreshableView()
					.setEmptyView(txtView);
		}

		mListView.setAdapter(chatListAdapter);
	}
 	
 	private class LoadMobileCommentAsyTask extends
			AsyncTask<String, Void, List<GameChat>> {

		private int refreshType;

		@Override
		protected List<GameChat> doInBackground(String... paramString) {
			List<GameChat> list;
			try {
				Utils.printLog(TAG, "]]]]]]]]]]]]" + paramString[0]);
				// If parsing fails, refreshType stays 0 and the catch below returns an empty list.
				refreshType = Integer.parseInt(paramString[1]);
				list = loadJSONFromNetwork(paramString[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure gives an empty list, so onPostExecute treats it like a page with no
				// data.
				list = new LinkedList<GameChat>();
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<GameChat> gcs) {
			try {
				Utils.printLog(TAG, "gcs.size() " + gcs.size());
				Utils.printLog(TAG, "chatListAdapter.getCount() " + chatListAdapter.getCount());
				
				// An empty result with rows already shown only matters for appends, where it means
				// there are no older comments. With no rows at all, the "no comment" text is
				// shown.
				if (gcs.size()==0) {
					if (chatListAdapter.getCount()>0) {
						if (refreshType>TAG_UP_REFRESH) {
							isBottom = false;
							// to remind there is no more data to pull down.
						}
					}else {
						TextView txtView = new TextView(getActivity());
						txtView.setText(R.string.no_comment);
						txtView.setTextSize(14);
						txtView.setGravity(Gravity.CENTER_HORIZONTAL);
						mPullToRefreshListView.setEmptyView(txtView);
						
					}
				}else {
					if (refreshType > TAG_UP_REFRESH) {
						for (GameChat gc : gcs) {
							chatListAdapter.addItem(gc);
						}
					} else {
						// Adding from last to first at the front keeps server order. For example,
						// the page [A, B, C] is added as C, then B, then A, leaving A, B, C at the
						// top.
						for (int i = gcs.size() - 1; i >= 0; i--) {
							chatListAdapter.addFirstItem(gcs.get(i));
						}
					}
					chatListAdapter.notifyDataSetChanged();
					
				}
				
				Utils.printLog(TAG, "onRefreshComplete");
				// Runs on both empty and full results so the spinner always stops, unless an
				// exception earlier jumps to the catch.
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				
				super.onPostExecute(gcs);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
 	
 	/**
 	 * Called only from doInBackground, so the parse runs off the main thread.
 	 */
 	private List<GameChat> loadJSONFromNetwork(String jsonUrl) {
		CommentJsonParser cjp = new CommentJsonParser();
		cjp.parse(jsonUrl,pActivity.getApplicationContext());
		return cjp.getCommList();
	}

     
     public void startScheduleTask() {
 		
 		// The first run waits 10000 ms; later runs reschedule themselves at 5000 ms.
 		handler.postDelayed(task, 10000);
 	}
 
 	public void stopScheduleTask() {
 		handler.removeCallbacks(task);
 	}

     public void addComment(String name, String comment){
    	 // Id 99 marks this inserted row; changeCurCommId and removeCurCommId find it by that id.
    	 GameChat gc = new GameChat(99,name,comment,"0楼");
    	 chatListAdapter.addFirstItem(gc);
    	 chatListAdapter.notifyDataSetChanged();
     }
     
     public void changeCurCommId(String pId){
    	 LinkedList<GameChat> gcList = chatListAdapter.getAllItems();
    	 // Every row with id 99 is passed to changeByItemId, not only the first one.
    	 for (int i = 0; i < gcList.size(); i++) {
    		 if (gcList.get(i).getId()==99) {
    			 
    			 chatListAdapter.changeByItemId(i,pId);
    		 }
    		 
		}
     }

	public LinkedList<GameChat> getGameCommList() {
		return gameCommList;
	}

	public void setGameCommList(LinkedList<GameChat> gameCommList) {
		this.gameCommList = gameCommList;
	}

	public String getmCommentSid() {
		return mCommentSid;
	}

	public void setmCommentSid(String mCommentSid) {
		this.mCommentSid = mCommentSid;
	}
	
	public void removeCurCommId(){
    	 LinkedList<GameChat> gcList = chatListAdapter.getAllItems();
    	 for (int i = 0; i < gcList.size(); i++) {
    		 if (gcList.get(i).getId()==99) {
    			 
    			 chatListAdapter.removeItem(i);
    		 }
    		 
		}
     }
	
	public boolean isRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}
	
	protected void pubNewComm(String content) {
        Utils.printLog(TAG, "<<<<newComm>>>" + content);
        // A local row with id -1 shown at once, before the server replies.
        GameChat richPost = new GameChat(-1, mNickname, content, "", "刚刚"); 
        chatListAdapter.addFirstItem(richPost);
        chatListAdapter.notifyDataSetChanged();
         
		ListView refreshedListView = mPullToRefreshListView
				.getRefreshableView();
		// The list scrolls to the top so the new row is in view.
		refreshedListView.setSelection(0);
		// animation effect
		refreshedListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				ListView refreshedListView = mPullToRefreshListView
						.getRefreshableView();

				Utils.printLog(TAG, ">>>>mListView.getRefreshableView()"
						+ refreshedListView.getChildCount());

				// The 500 ms delay lets the list lay out the new row first; the child at index 1
				// must have a TransitionDrawable background for the cast to work.
				View curView = refreshedListView.getChildAt(1);

				Utils.printLog(TAG, ">>>>curView" + curView);

				TransitionDrawable background = (TransitionDrawable) curView
						.getBackground();

				Utils.printLog(TAG, ">>>>background" + background);

				background.startTransition(1500);
				background.reverseTransition(1500);
			}
		}, 500);

		// send to server
		new SendZbbCommentAsyTask().execute(mNickname, content);
    }
	
	// notify server
	private class SendZbbCommentAsyTask extends
			AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... paramString) {
			String[] result;
			// A third argument, when given, is parsed as the id of the comment being replied to.
			if (paramString.length==3) {
				result = sendCommentToServer(paramString[0], paramString[1], Integer.parseInt(paramString[2]));
			}else {
				result = sendCommentToServer(paramString[0], paramString[1],0);
			}

			return result;

		}

		@Override
		protected void onPostExecute(String[] result) {

			try {
				// Status 0 means the post was accepted; otherwise result[1] holds the server
				// message, or the JSON error text.
				if (Integer.parseInt(result[0]) == 0) {
					Toast.makeText(pActivity, "评论发布成功", Toast.LENGTH_SHORT).show();
					// retGrp comes from this send's parseUriRequest; if it is set, the local row
					// is swapped for the server's version.
					if (retGrp != null) {
						updatePost(retGrp);
					}
					// init hint info.
					hotCommEdit.setHint("我来说两句..");

				} else {
					Toast.makeText(pActivity, result[1], Toast.LENGTH_SHORT)
							.show();
				}
				super.onPostExecute(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	private String[] sendCommentToServer(String username, String content, int replyId){
		
		String url;
		String deviceUniqueId = ZbbUtils.getUniqueDeviceId(pActivity);
		
		// MD5 String generation
		String md5str = ZbbUtils.md5(deviceUniqueId + "_" + username + "_" + content + "_" + Config.SALT);

		// Only a positive replyId adds the replyId parameter; 0 or a negative value leaves it out.
		if (replyId >0) {
			// build the request url
			url = Config.CREATE_POST_URL + "mid=" + deviceUniqueId + "&"
					+ "uname=" + EncodingUtil.encodeURIComponent(username) + "&cnt="
					+ EncodingUtil.encodeURIComponent(content) + "&md5="
					+ md5str + "&sid=" + mCommentSid + "&replyId="+ replyId;

		}else {
			// build the request url
			url = Config.CREATE_POST_URL + "mid=" + deviceUniqueId + "&"
					+ "uname=" + EncodingUtil.encodeURIComponent(username) + "&cnt="
					+ EncodingUtil.encodeURIComponent(content) + "&md5="
					+ md5str + "&sid=" + mCommentSid;
			
		}
		
		Utils.printLog(TAG, "sendCommentToServer>>>>url>>>" + url);

		// make uri request
		return parseUriRequest(url);
	}
	
	private String[] parseUriRequest(String url) {
		// parser json
		JSONParser jParser = new JSONParser();

		// Getting JSON from URL
		JSONObject json = jParser.getJSONFromUrl(url,pActivity);

		String[] result;
		try {
			Integer success = json.getInt(TAG_STATUS);
			String msg = json.getString(TAG_MSG);
			// "-1" is returned as result[2] when the response has no id.
			String pId = "-1";
			if (json.has(TAG_ID)) {
				pId = json.getString(TAG_ID);
			}

			// A response with no "post" object throws here, so the result becomes {"1", message}
			// and retGrp keeps its old value.
			JSONObject post = json.getJSONObject(TAG_POST);
			// a new post ,retrieve all infos.
			retGrp = CommentJsonParser.getGameChatViaJsonOb(post);

			Utils.printLog(TAG, ">>>>>>>>>>>>>>show response msg:" + msg);
			result = new String[]{String.valueOf(success),msg,pId};
		} catch (JSONException e) {
			e.printStackTrace();
			result = new String[]{"1",e.getMessage()};
		}

		return result;

	}
	
	/**
	 * Public flag that enables loading older pages when the last item becomes visible.
	 */
	public boolean isBottom = true;
	
	
	/**
	 * Removes the local row through removeLocalItem before the server's post is added at the top,
	 * so the same comment is not shown twice.
	 */
	private void updatePost(GameChat grp) {
		// if new post sent.
		chatListAdapter.removeLocalItem();
		chatListAdapter.addFirstItem(grp);
		chatListAdapter.notifyDataSetChanged();
	}

	
}
