/*
 * Parses an update-check response into a new instance through the static initFromJson, keeping the
 * force flag, description and download path. Unlike the other parsers in this package, it lets
 * JSONException propagate instead of returning null.
 */
package cn.syterix.bobo.base.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 更新信息
 * 
 */
public class TFUpdateInfo implements Serializable {

	private static final long serialVersionUID = -8432255474138548764L;

	public static final String UPDATE_FORCED = "1";			// 强制更新
	public static final String UPDATE_NOT_FORCED = "0";		// 不强制更新
	public static final String UPDATE_NONE = "2";			// 不更新
	
	private String mUpdateUrl;
	private String mUpdateDesc;
	private String mUpdateCode;
	public String getUpdateCode() {
		return mUpdateCode;
	}
	
	public String getUpdateDesc() {
		return mUpdateDesc;
	}
	public String getUpdateUrl() {
		return mUpdateUrl;
	}

	
	public static TFUpdateInfo initFromJson(String jsonStr) throws JSONException{
		JSONObject jobj = new JSONObject(jsonStr);
		TFUpdateInfo info = new TFUpdateInfo();
		// The raw "forceflag" string is kept as is and is meant to match one of the three
		// constants. A missing key gives "", which matches none of them.
		info.mUpdateCode = jobj.optString("forceflag");		
		String updateInfo = jobj.optString("detail");
		//将编码过的字符串转换回来
		updateInfo = updateInfo.replace("\\r", "\r");
		updateInfo = updateInfo.replace("\\n", "\n");
		info.mUpdateDesc = updateInfo;
		info.mUpdateUrl = jobj.optString("filepath");
		return info;
	}

}
