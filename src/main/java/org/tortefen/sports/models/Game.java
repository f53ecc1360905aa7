/*
 * Holds one game's listing data as plain mutable fields and derives display strings from them: the
 * league label from a fixed table, the status text, a formatted start time, team names held in
 * Team objects, a compact support count, and whether any nav count is positive. The no-argument
 * constructor leaves every reference field null, and derived getters such as getStatusDesc,
 * getSupportDesc, getHostName and hasTvs read those fields directly. Callers must therefore fill
 * the fields they depend on first.
 */
package org.tortefen.sports.models;

import android.annotation.SuppressLint;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tortefen.sports.utils.ZbbUtils;

/**
 * Suppresses the lint advice to use SparseArray in place of a HashMap with Integer keys.
 */
@SuppressLint("UseSparseArrays")
public class Game {
	protected Integer id;
	protected Integer bbbooId;
	protected String sid;
	protected Integer sport;
	protected Integer league;
	protected Integer status;
	protected String name;
	protected String time;
	protected String endtime;
	protected String datetime;
	protected String detailtime;
	protected String hostScore;
	protected String guestScore;
	private Team homeTeam;
	private Team guestTeam;
	private List<GameTv> gameTvs;
	private String gameTvsDesc;
	private Integer support;
	private int navTvs;
	private int navHighlight;
	private int navRecordings;
	private int navNbs;
	private int navCast;
	private String commentSid;
	private int navChat;
	
	/**
	 * Wrapped unmodifiable after filling, so it cannot change at runtime; the order of the put
	 * calls has no effect.
	 */
	public static final Map<Integer,String> LEAGUE_DESC;
	static
    {
		Map<Integer, String> aMap = new HashMap<Integer, String>();
		aMap.put(1,"NBA");
		aMap.put(2,"CBA");
		aMap.put(4,"街球");
		aMap.put(5,"意甲");
		aMap.put(6,"NCAA");
		aMap.put(9,"英超");
		aMap.put(10,"西甲");
		aMap.put(11,"NFL");
		aMap.put(12,"德甲");
		aMap.put(13,"法甲");
		aMap.put(14,"国王杯");
		aMap.put(15,"世界杯/预选赛");
		aMap.put(16,"中超");
		aMap.put(17,"欧冠");
		aMap.put(18,"世锦赛");
		aMap.put(19,"欧联杯");
		aMap.put(20,"亚运会");
		aMap.put(22, "F1");
		aMap.put(24,"意大利杯");
		aMap.put(25,"荷甲");
		aMap.put(26,"世俱杯");
		aMap.put(27,"阿甲");
		aMap.put(28,"澳超");
		aMap.put(29,"俄超");
		aMap.put(30,"南美杯");
		aMap.put(31,"德乙");
		aMap.put(32,"苏超");
		aMap.put(33,"丹超");
		aMap.put(34,"希腊甲");
		aMap.put(35,"波兰甲");
		aMap.put(36,"希腊甲");
		aMap.put(48,"法网");
		aMap.put(49,"MLB");
		aMap.put(50,"联合会杯");
		aMap.put(47,"中甲");
		aMap.put(42,"足协杯");
		aMap.put(43,"欧U19");
		aMap.put(0,"其他");
		LEAGUE_DESC = Collections.unmodifiableMap(aMap);
    }
	
	public static final Map<Integer, String> SPORT_DESC;
	static {
		Map<Integer, String> sports = new HashMap<Integer, String>();
		sports.put(1,"足球");
		sports.put(2,"篮球");
		sports.put(3,"棒球");
		sports.put(7,"网球");
		sports.put(8,"赛车");
		sports.put(10,"排球");
		sports.put(11, "高尔夫");
		sports.put(12, "其他");
		sports.put(13, "乒乓球");
		sports.put(14, "橄榄球");
		sports.put(15, "台球");
		sports.put(19, "娱乐");
		SPORT_DESC = Collections.unmodifiableMap(sports);
	}
	
	public Game () {
	}
	public Game (Integer id, Integer bbbooId, String sid, Integer sport, Integer league, Integer status, String name,
			String time, String endtime, String datetime, String detailtime, String hostScore, String guestScore,
			Team homeTeam, Team guestTeam, List<GameTv> gameTvs, String gameTvsDesc, Integer support, int navTvs,
			int navHighlight, int navRecordings, int navNbs, int navCast, String commentSid, int navChat) {
		this.id = id;
		this.bbbooId = bbbooId;
		this.sid = sid;
		this.sport = sport;
		this.league = league;
		this.status = status;
		this.name = name;
		this.time = time;
		this.endtime = endtime;
		this.datetime = datetime;
		this.detailtime = detailtime;
		this.hostScore = hostScore;
		this.guestScore = guestScore;
		this.homeTeam = homeTeam;
		this.guestTeam = guestTeam;
		this.gameTvs = gameTvs;
		this.gameTvsDesc = gameTvsDesc;
		this.support = support;
		this.navTvs = navTvs;
		this.navHighlight = navHighlight;
		this.navRecordings = navRecordings;
		this.navNbs = navNbs;
		this.navCast = navCast;
		this.commentSid = commentSid;
		this.navChat = navChat;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getBbbooId() {
		return bbbooId;
	}

	public void setBbbooId(Integer bbbooId) {
		this.bbbooId = bbbooId;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public Integer getSport() {
		return sport;
	}

	public void setSport(Integer sport) {
		this.sport = sport;
	}

	public Integer getLeague() {
		return league;
	}

	public void setLeague(Integer league) {
		this.league = league;
	}
	/**
	 * Returns null for any league missing from the table, for example league 3.
	 */
	public String getLeagueType() {
		return LEAGUE_DESC.get(league);
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
	/**
	 * Indexed directly by status, so entries 0 to 2 match statuses 0 to 2.
	 */
	protected static String[] STATUS_DESC = new String[]{"即将直播", "正在直播", "视频集锦"};
	public String getStatusDesc() {
		// Expects a non-null, non-negative status; anything above 2, such as 99, gives the
		// fallback text.
		return status <= 2 ? STATUS_DESC[status] : "信号不明";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	public String getGameStartTimeDesc(){
		return ZbbUtils.getFormatTimeString(this.time);
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getDetailtime() {
		return detailtime;
	}

	public void setDetailtime(String detailtime) {
		this.detailtime = detailtime;
	}

	public String getHostScore() {
		return hostScore;
	}

	public void setHostScore(String hostScore) {
		this.hostScore = hostScore;
	}

	public String getGuestScore() {
		return guestScore;
	}

	public void setGuestScore(String guestScore) {
		this.guestScore = guestScore;
	}
	/**
	 * Takes the first space-separated word of name and adds it after the league label unless it
	 * equals the home team's name. For example, name "Final Lakers Celtics" with home team
	 * "Lakers" in league 1 gives "NBA Final", while a name that starts with "Lakers" gives just
	 * "NBA". This needs name and homeTeam to be set.
	 */
	public String getGameMatchType(){
		String arr[] =  name.split(" ");
		if(!arr[0].equals(getHomeTeam().getName()))
			return getLeagueType() + " " + arr[0];
		else
			return getLeagueType();
	}
	public Team getHomeTeam() {
		return homeTeam;
	}

	public void setHomeTeam(Team homeTeam) {
		this.homeTeam = homeTeam;
	}

	public Team getGuestTeam() {
		return guestTeam;
	}

	public void setGuestTeam(Team guestTeam) {
		this.guestTeam = guestTeam;
	}
	public String getHostName(){
		return homeTeam.getName();
	}
	public void setHostName(String hostName){
		// Creates the team on first use with id 0, empty strings and the game's current league, so
		// set league first if the new team should carry it.
		if(homeTeam==null)
			homeTeam=new Team(0,"",hostName,league,"");
		homeTeam.setName(hostName);
	}
	public String getGuestName(){
		return guestTeam.getName();
	}
	public void setGuestName(String guestName){
		if(guestTeam==null)
			guestTeam=new Team(0,"",guestName,league,"");
		guestTeam.setName(guestName);
	}

	public List<GameTv> getGameTvs() {
		return gameTvs;
	}

	public void setGameTvs(List<GameTv> gameTvs) {
		this.gameTvs = gameTvs;
	}
	public boolean hasTvs() {
		// Needs gameTvs to be non-null; status 99 hides the channels even when the list has
		// entries.
		return (gameTvs.size() > 0 && status != 99);
	}

	public String getGameTvsDesc() {
		return gameTvsDesc;
	}

	public void setGameTvsDesc(String gameTvsDesc) {
		this.gameTvsDesc = gameTvsDesc;
	}

	public Integer getSupport() {
		return support;
	}

	public void setSupport(Integer support) {
		this.support = support;
	}
	public String getSupportDesc(){
		// Integer division truncates. For example, 25300 gives "2万" and 4500 gives "4千", while
		// exactly 1000 fails the strict check and stays "1000".
		if (support >= 10000){
			return String.valueOf(support/10000)+"万";
		}
		else if(support > 1000){
			return String.valueOf(support/1000)+"千";
		}
		else{
			return String.valueOf(support);
		}			
	}

	public int getNavTvs() {
		return navTvs;
	}

	public void setNavTvs(int navTvs) {
		this.navTvs = navTvs;
	}

	public int getNavHighlight() {
		return navHighlight;
	}

	public void setNavHighlight(int navHighlight) {
		this.navHighlight = navHighlight;
	}

	public int getNavRecordings() {
		return navRecordings;
	}

	public void setNavRecordings(int navRecordings) {
		this.navRecordings = navRecordings;
	}

	public int getNavNbs() {
		return navNbs;
	}

	public void setNavNbs(int navNbs) {
		this.navNbs = navNbs;
	}

	public int getNavCast() {
		return navCast;
	}

	public void setNavCast(int navCast) {
		this.navCast = navCast;
	}
	
	public boolean isDetail() {
		// True when any nav count is above zero, so a single positive count is enough.
		return (navHighlight > 0 || navRecordings > 0 || navNbs > 0 || navCast > 0 || navTvs > 0 || getNavChat() > 0);
	}

	public String getCommentSid() {
		return commentSid;
	}

	public void setCommentSid(String commentSid) {
		this.commentSid = commentSid;
	}

	public int getNavChat() {
		return navChat;
	}

	public void setNavChat(int navChat) {
		this.navChat = navChat;
	}
	
}
