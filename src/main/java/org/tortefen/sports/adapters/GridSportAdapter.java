/*
 * Renders each GameNewNav as one row: a primary button for the category and six secondary buttons
 * for its first six children. The path picks the row's logo, arrow and colour. Names and paths
 * travel on each view's text and content description, so the click listeners work from the view
 * alone, not from a position. A pick is recorded in search history when a GameDbHandler was given,
 * and the host activity finishes with "name" and "path". A secondary "More" button instead opens
 * UnitedSearchActivity for result. mContext must be an Activity, since the listeners cast it.
 */
package org.tortefen.sports.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.tortefen.sports.R;
import org.tortefen.sports.UnitedSearchActivity;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.models.GameNewNav;

public class GridSportAdapter extends BaseAdapter {
  private Context mContext;
  private LayoutInflater mLayoutInflater;
  private GameDbHandler dbHandler;
  /**
   * Holds the caller's list by reference, so additions made by the owner show up after
   * notifyDataSetChanged; the initial ArrayList is always replaced by a constructor.
   */
  private List<GameNewNav> sports = new ArrayList<GameNewNav>();

  /**
   * Leaves dbHandler null, so clicks made through this adapter skip the search-history update.
   */
  public GridSportAdapter(Context context, List<GameNewNav> sports) {
    this.mContext = context;
    this.sports = sports;
    mLayoutInflater = LayoutInflater.from(mContext);
  }

  public GridSportAdapter(Context c, List<GameNewNav> sports, GameDbHandler dbHandler) {
    this.mContext = c;
    this.sports = sports;
    this.dbHandler = dbHandler;
    mLayoutInflater = LayoutInflater.from(mContext);

  }

  /**
   * Collects the row's widgets for the duration of one getView call.
   */
  public final class ViewHolder {
    public TextView itemName;
    public RelativeLayout primaryBtn;
    public ImageView arrowIcon;
    public ImageView thumbImg;
    public Button sceneSecondaryButton0;
    public Button sceneSecondaryButton1;
    public Button sceneSecondaryButton2;
    public Button sceneSecondaryButton3;
    public Button sceneSecondaryButton4;
    public Button sceneSecondaryButton5;
  }

  @Override
  public int getCount() {
    return this.getSports().size();
  }

  @Override
  public Object getItem(int position) {
    return this.getSports().get(position);
  }

  public void addItem(GameNewNav gSport) {
    this.getSports().add(gSport);
  }

  /**
   * Inserts at the front, unlike addItem, which appends; neither method notifies the list view.
   */
  public void addAllItem(List<GameNewNav> gSportList) {
    this.getSports().addAll(0, gSportList);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = new ViewHolder();
    View vi = convertView;

    // A recycled row still shows its previous item, so every widget below is set again for the new
    // position.
    if (convertView == null) {
      vi = mLayoutInflater.inflate(R.layout.sport_list_item, null);
    }
    viewHolder.itemName = (TextView) vi.findViewById(R.id.tv_scene_primary_text);
    // The tag lets onMainCatClickListener find this TextView inside the clicked RelativeLayout
    // through findViewWithTag.
    viewHolder.itemName.setTag("item_name");
    viewHolder.primaryBtn = (RelativeLayout) vi
        .findViewById(R.id.scene_primary_button);
    viewHolder.arrowIcon = (ImageView) vi.findViewById(R.id.iv_scene_arrow);
    viewHolder.thumbImg = (ImageView) vi.findViewById(R.id.iv_scene_photo);
    /** Secondary buttons */
    viewHolder.sceneSecondaryButton0 = (Button) vi
        .findViewById(R.id.scene_secondary_button0);
    viewHolder.sceneSecondaryButton1 = (Button) vi
        .findViewById(R.id.scene_secondary_button1);
    viewHolder.sceneSecondaryButton2 = (Button) vi
        .findViewById(R.id.scene_secondary_button2);
    viewHolder.sceneSecondaryButton3 = (Button) vi
        .findViewById(R.id.scene_secondary_button3);
    viewHolder.sceneSecondaryButton4 = (Button) vi
        .findViewById(R.id.scene_secondary_button4);
    viewHolder.sceneSecondaryButton5 = (Button) vi
        .findViewById(R.id.scene_secondary_button5);
    GameNewNav gameSport = this.getSports().get(position);

    viewHolder.itemName.setText(gameSport.getCategory());
    // The path is kept in the content description so the click listeners can read it straight from
    // the view.
    viewHolder.itemName.setContentDescription(gameSport.getPath());

    // The path must be non-null. "nba", "soccer" and "all" each get their own logo and colour;
    // "recent" and any other path share the orange arrow and text colour and differ only in logo.
    if (gameSport.getPath().equals("nba")) {
      viewHolder.thumbImg.setImageResource(R.drawable.sport_nba_logo);
      viewHolder.arrowIcon.setImageResource(R.drawable.scene_arrow_pink);
      viewHolder.itemName.setTextColor(mContext.getResources().
          getColor(R.color.poi_scene_primary_pink));
    } else if (gameSport.getPath().equals("soccer")) {
      viewHolder.thumbImg.setImageResource(R.drawable.sport_soccer_logo);
      viewHolder.arrowIcon.setImageResource(R.drawable.scene_arrow_green);
      viewHolder.itemName.setTextColor(mContext.getResources().
          getColor(R.color.poi_scene_primary_green));
    } else if (gameSport.getPath().equals("all")) {
      viewHolder.thumbImg.setImageResource(R.drawable.sport_all_logo);
      viewHolder.arrowIcon.setImageResource(R.drawable.scene_arrow_blue);
      viewHolder.itemName.setTextColor(mContext.getResources().
          getColor(R.color.poi_scene_primary_blue));
    } else if (gameSport.getPath().equals("recent")) {
      viewHolder.thumbImg.setImageResource(R.drawable.sport_recent_logo);
      viewHolder.arrowIcon.setImageResource(R.drawable.scene_arrow_orange);
      viewHolder.itemName.setTextColor(mContext.getResources().
          getColor(R.color.poi_scene_primary_orange));
    } else {
      viewHolder.thumbImg
          .setImageResource(R.drawable.main_map_drawer_icon_poi_scene_xiuxianyule);
      viewHolder.arrowIcon.setImageResource(R.drawable.scene_arrow_orange);
      viewHolder.itemName.setTextColor(mContext.getResources().
          getColor(R.color.poi_scene_primary_orange));
    }
    // Only six slots exist, so with eight children the first six are shown and the last two never
    // appear.
    processSecondaryButton(viewHolder.sceneSecondaryButton0, gameSport, 0);
    processSecondaryButton(viewHolder.sceneSecondaryButton1, gameSport, 1);
    processSecondaryButton(viewHolder.sceneSecondaryButton2, gameSport, 2);
    processSecondaryButton(viewHolder.sceneSecondaryButton3, gameSport, 3);
    processSecondaryButton(viewHolder.sceneSecondaryButton4, gameSport, 4);
    processSecondaryButton(viewHolder.sceneSecondaryButton5, gameSport, 5);
    viewHolder.primaryBtn.setOnClickListener(onMainCatClickListener);
    return vi;
  }

  /**
   * Fills slot index from the child map's "name" and "path" keys, or blanks it when the child list
   * is shorter.
   */
  private void processSecondaryButton(Button button, GameNewNav gNav, int index) {
    // The first call sees the button as inflated; its colours are kept to undo a reused "More".
    if (button.getTag() == null) {
      button.setTag(button.getTextColors());
    }
    // With two children, index 0 and 1 are filled and 2 to 5 get empty text and description. The
    // click listener treats those as no-ops, since it needs both values non-empty.
    if (gNav.getChildren().size() > index) {
      button.setText(gNav.getChildren().get(index).get("name"));
      button.setContentDescription(gNav.getChildren().get(index).get("path"));
      // The "path" value must be non-null. A "More" slot turns blue; any other slot gets its saved
      // inflated colours back.
      if (gNav.getChildren().get(index).get("path").equals("More")) {
        button.setTextColor(mContext.getResources().
            getColor(R.color.poi_scene_primary_blue));
      } else {
        button.setTextColor((ColorStateList) button.getTag());
      }
    } else {
      button.setText("");
      button.setContentDescription("");
    }
    // The listener goes on all six buttons, blank ones included; the blank ones are filtered
    // inside onClick.
    button.setOnClickListener(onSportCatClickListener);
  }

  private View.OnClickListener onSportCatClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {			
			// Both values come from the clicked view itself, which is why processSecondaryButton
			// had to store them on it.
			String path = v.getContentDescription().toString();
			String name = "";
			if (v instanceof Button) {
				name = ((Button) v).getText().toString();
			} else {
				name = ((TextView) v).getText().toString();
			}

			if (!path.equals("") && !name.equals("")) {
			  if (!path.equals("More")) {
	        Intent intent = new Intent();
	        intent.putExtra("name", name);
	        intent.putExtra("path", path);
	        
	        // The third history argument is always empty here.
	        if (dbHandler != null)
	          dbHandler.addAndUpdateSearchHistory(name, path, "");
	        
	        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
	        ((Activity) mContext).finish();
	        ((Activity) mContext).overridePendingTransition(
	            android.R.anim.fade_in, android.R.anim.fade_out);	       			 
			  } else {
			    // Request code 1 is started on the host activity, whose onActivityResult handles
			    // that code by forwarding the search result to its own caller.
			    Intent intent = new Intent(mContext, UnitedSearchActivity.class);
			    ((Activity) mContext).startActivityForResult(intent, 1);
			  }
			}
    }
  };

  /**
   * Action for Main sport Category
   */
  private View.OnClickListener onMainCatClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Only the primary RelativeLayout carries this listener. The "recent" row is excluded, so
      // tapping its header selects nothing; only its secondary buttons choose a category.
      if (v instanceof RelativeLayout) {
        RelativeLayout convertLayout = (RelativeLayout) v;
        TextView childView = ((TextView) convertLayout.findViewWithTag("item_name"));
        String path = childView.getContentDescription().toString();
        String name = childView.getText().toString();
        if (!path.equals("") && !name.equals("") && !path.equals("recent")) {
          if (dbHandler != null)
            dbHandler.addAndUpdateSearchHistory(name, path, "");
          Intent intent = new Intent();
          intent.putExtra("name", name);
          intent.putExtra("path", path);

          ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
          ((Activity) mContext).finish();
          ((Activity) mContext).overridePendingTransition(
              android.R.anim.fade_in, android.R.anim.fade_out);
        }
      }
    }
  };

  /**
   * Returns the live list, not a copy, so changes to it change the rows.
   */
  public List<GameNewNav> getSports() {
    return sports;
  }

  /**
   * Swaps in a new list without notifying, and the adapter no longer shares the list the owner
   * passed before.
   */
  public void setSports(List<GameNewNav> sports) {
    this.sports = sports;
  }
}
