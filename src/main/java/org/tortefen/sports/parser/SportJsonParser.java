/*
 * Fetches one JSON document and fills three lists from it: sport categories from "category", daily
 * game schedules from "games", and recommendation columns from "recommends". The sections are
 * parsed in that order inside one try block. A JSONException in any section therefore skips
 * everything after it and keeps what was already added. mainCat, subCat and lineCounter carry the
 * category-grouping state between loop iterations. They are fields, so they persist between calls,
 * as do the result lists, which parse only appends to.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.GameSport;
import org.tortefen.sports.models.GameSportCategory;
import org.tortefen.sports.models.RecommendColumn;
import org.tortefen.sports.models.SimpleGame;
import org.tortefen.sports.models.SimpleProgram;
import org.tortefen.sports.models.ZbbTouchEvent;
import org.tortefen.sports.utils.Utils;

public class SportJsonParser {

	private static final String TAG = "SportJsonParser";
	
	//game categories tags
	private static final String TAG_CATEGORY= "category";
	//generic tags
	private static final String TAG_NAME = "name";
	private static final String TAG_PATH = "path";
	
	//game schedule tags
	private static final String TAG_GAMES = "games";
	private static final String TAG_YMD = "ymd";
	private static final String TAG_DATE = "date";
	private static final String TAG_CURRENT = "current";

	//simple game tags
	private static final String TAG_ID = "id";
	private static final String TAG_SID = "sid";
	private static final String TAG_TIME = "time";
	private static final String TAG_STATUS = "status";
	private static final String TAG_TIME_NAME = "timeName";
	private static final String TAG_DIG = "dig";
	private static final String TAG_INFO = "info";
	private static final String TAG_SOURCE = "source";
	private static final String TAG_HOMEINFO = "homeInfo";
	private static final String TAG_AWAYINFO = "guestInfo";
	private static final String TAG_LOGO = "logo";
	private static final String TAG_SCORE = "score";
	private static final String TAG_LEAGUE_DESC = "leagueDesc";
	private static final String TAG_IS_IMPORTANT = "isImportant";
	private static final String TAG_FONTCOLOR = "fontColor";
	private static final String TAG_MOBILE_TVS = "mobileTvs";
	
	//recommended columns 
	private static final String TAG_RECOMMENDS = "recommends";
	private static final String TAG_TITLE = "title";
	private static final String TAG_THUMB = "thumb";
	private static final String TAG_DESC = "description";
	private static final String TAG_TOUCHEVENT = "touchEvent";
	private static final String TAG_TYPE = "type";
	private static final String TAG_DATAURL = "dataUrl";

	
	private ArrayList<GameSportCategory> gsc = new ArrayList<GameSportCategory>();
	private LinkedList<SimpleProgram> sProgramList = new LinkedList<SimpleProgram>();
	private ArrayList<RecommendColumn> recommendColumns = new ArrayList<RecommendColumn>();
	/**
	 * The category currently being built; it is null after a separator until the next main entry
	 * arrives.
	 */
	private GameSport mainCat;
	private ArrayList<GameSport> subCat = new ArrayList<GameSport>();
	/**
	 * 0 means the next non-separator entry starts a new category; it becomes 1 once that main
	 * entry is taken.
	 */
	int lineCounter = 0;
	

	public SportJsonParser(){
	}

	

	public void parse(String url,Context context){

		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		JSONObject tOb = jParser.getJSONFromUrl(url,context);
		try {

			if(tOb != null){
				// sport categories parse
				JSONArray dom = tOb.getJSONArray(TAG_CATEGORY);
				if(dom != null){
					for(int i = 0; i < dom.length(); i++){
					

						JSONObject gsd = dom.getJSONObject(i);
						String name =  gsd.getString(TAG_NAME);
						String path = gsd.getString(TAG_PATH);
						
						//indicate this is a new sport category
						if(lineCounter == 0 && !path.equals("line")){
							mainCat = new GameSport(name, path);
							lineCounter++;
						}
						else if(path.equals("line") && name.equals("")){
							getGsc().add(new GameSportCategory(mainCat,subCat));
							mainCat = null;
							subCat = new ArrayList<GameSport>();
							lineCounter = 0;
						}
						else{
							subCat.add(new GameSport(name, path));
						}


						

					}

					// Adds the last category when the array does not end with a separator.
					if(mainCat!= null)
						getGsc().add(new GameSportCategory(mainCat,subCat));
				}
				
				//parse the game schedule
				JSONArray gameDom = tOb.getJSONArray(TAG_GAMES);
				for(int i = 0; i <gameDom.length(); i++){
					JSONObject gad = gameDom.getJSONObject(i);
					String ymd = gad.getString(TAG_YMD);
					String date = gad.getString(TAG_DATE);
					boolean current = gad.getBoolean(TAG_CURRENT);
					
					ArrayList<SimpleGame> sgList = new ArrayList<SimpleGame>();
					//get simple games (one day schedule)
					JSONArray gDomArr = gad.getJSONArray(TAG_GAMES);
						for(int j =0; j < gDomArr.length(); j++){
							//parse every single game
							JSONObject gaDetail = gDomArr.getJSONObject(j);
							

							// getInt, getString and getBoolean throw when a key is missing or
							// cannot be read as that type, so every field of a game here is
							// required.
							Integer id = gaDetail.getInt(TAG_ID);
							String sid = gaDetail.getString(TAG_SID);
							// The value is discarded; the read only makes "time" required, and an
							// empty string is passed to SimpleGame in its place.
							gaDetail.getString(TAG_TIME);
							String title = gaDetail.getString(TAG_NAME);
							Integer status = gaDetail.getInt(TAG_STATUS);
							String timeName = gaDetail.getString(TAG_TIME_NAME);;
							Integer dig = gaDetail.getInt(TAG_DIG);;
							String info = gaDetail.getString(TAG_INFO);;
							String source = gaDetail.getString(TAG_SOURCE);
							
							String legueDesc = gaDetail.getString(TAG_LEAGUE_DESC);
							Boolean isImportant = gaDetail.getBoolean(TAG_IS_IMPORTANT);
							String titleColor = gaDetail.getString(TAG_FONTCOLOR);
							
							// A required array, copied element by element into a plain
							// List<String> for SimpleGame.
							JSONArray mTvsArr = gaDetail.getJSONArray(TAG_MOBILE_TVS);
							List<String> mobileTvs = new ArrayList<String>();
							for(int k = 0; k < mTvsArr.length();k++){
								String mtv = mTvsArr.getString(k);
								mobileTvs.add(mtv);
							}
							
							
							String homeTeamName = "", homeTeamLogo = "",  homeTeamScore = "";
							// Home and guest info are optional. When either object is absent or
							// not an object, its name, logo and score stay empty strings. When it
							// is present, all three keys are required.
							if(gaDetail.optJSONObject(TAG_HOMEINFO) != null){
								JSONObject homeInfo = gaDetail.getJSONObject(TAG_HOMEINFO);
								 homeTeamName = homeInfo.getString(TAG_NAME);
								 homeTeamLogo = homeInfo.getString(TAG_LOGO);;
								 homeTeamScore = homeInfo.getString(TAG_SCORE);;
							}
							String guestTeamName = "", guestTeamLogo = "",  guestTeamScore = "";
							if(gaDetail.optJSONObject(TAG_AWAYINFO) != null){
								JSONObject awayInfo = gaDetail.getJSONObject(TAG_AWAYINFO);
								guestTeamName = awayInfo.getString(TAG_NAME);
								guestTeamLogo = awayInfo.getString(TAG_LOGO);;
								guestTeamScore = awayInfo.getString(TAG_SCORE);
							}
							
							SimpleGame sGame = new SimpleGame(id, sid, "", title, status, timeName, dig, info, source, 
									homeTeamName, homeTeamLogo, homeTeamScore, guestTeamName, guestTeamLogo, guestTeamScore,
									isImportant,titleColor,mobileTvs,legueDesc);
							sgList.add(sGame);
						}							
					// Days are appended in the order of the JSON array.
					getsProgramList().add(new SimpleProgram(date, ymd,current, sgList));
				}
				

				// Extract the recommendColumns array
				JSONArray recommDoms = tOb.getJSONArray(TAG_RECOMMENDS);
				Utils.printLog(TAG, "recommDoms size " + recommDoms.length());
				for(int i =0; i < recommDoms.length(); i++){
					JSONObject rd = recommDoms.getJSONObject(i);
					
					String title = rd.getString(TAG_TITLE);
					String thumb = rd.getString(TAG_THUMB);
					
					String desc = rd.getString(TAG_DESC);
					
					// touchEvent must be an object; its type and dataUrl strings are wrapped in a
					// ZbbTouchEvent.
					JSONObject teJo = rd.getJSONObject(TAG_TOUCHEVENT);
					ZbbTouchEvent zbbTouchEvent = new ZbbTouchEvent(teJo.getString(TAG_TYPE), teJo.getString(TAG_DATAURL));
					getRecommendColumns().add(new RecommendColumn(thumb, title, desc, zbbTouchEvent));
				}
			}


			

			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
	}

	
	public ArrayList<GameSportCategory> getGsc() {
		return gsc;
	}


	public void setGsc(ArrayList<GameSportCategory> gsc) {
		this.gsc = gsc;
	}


	public LinkedList<SimpleProgram> getsProgramList() {
		return sProgramList;
	}


	public void setsProgramList(LinkedList<SimpleProgram> sProgramList) {
		this.sProgramList = sProgramList;
	}

	
	public ArrayList<RecommendColumn> getRecommendColumns() {
		return recommendColumns;
	}




	public void setRecommendColumns(ArrayList<RecommendColumn> recommendColumns) {
		this.recommendColumns = recommendColumns;
	}
	
	
}
