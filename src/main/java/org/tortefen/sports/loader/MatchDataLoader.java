package org.tortefen.sports.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TableLayout;

import org.tortefen.sports.parser.MatchDataJsonParser;
import org.tortefen.sports.utils.Config;

/**
 * Only the context is set at construction. The parser, table and dialog stay null until assigned.
 */
public class MatchDataLoader {
	private MatchDataJsonParser matchDataParser;
	private TableLayout mDataTable;
	private ProgressDialog mDialog;
	private static final Integer MATCH_TYPE_BASKETBALL = 2;
    private Integer mMatchType;
    private Context mContext;
    
	private static final String TAG = "MatchDataLoader";
	/**
	 * Built once at class load from Config.BASE_URL with a fixed id in the query.
	 */
	private final static String TEST_URL = Config.BASE_URL + "/mobileApi/boxScore?id=13369";
	
	
	public MatchDataJsonParser getMatchDataParser() {
		return matchDataParser;
	}
	public void setMatchDataParser(MatchDataJsonParser matchDataParser) {
		this.matchDataParser = matchDataParser;
	}
	
	
	public MatchDataLoader(Context context) {
		mContext = context;
	}
}
