/*
 * Models a red package and the user's red package records, filled from three kinds of JSON
 * response. initFromMakeRedPackageJson and initFromGetRedPackageJson copy fields of a single
 * object onto this instance. The first keeps the share URL; the second keeps the flow amount,
 * giver and tip. initFromRedPackageListJson instead appends one new instance per element of "list"
 * to packageList and stores the record total. Each returns this, or null after any caught
 * exception.
 */
package cn.syterix.bobo.base.data;

import cn.syterix.bobo.base.utils.TFUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 红包数据
 * 
 */
public class TFRedPackage implements Serializable {

	private static final long serialVersionUID = -1994975156104278036L;

	private int id;						// id
	private String ucode;				// 流水号
	private String getpeoples;			// 剩余的个数
	private String shareUrl;   			// 分享的 Url
	private String flow;				// 获取红包的流量
	private String provider;     		// 红包的发放商
	private String xctip;          		// 获取红包的提示
	private String detail;		        // 红包的详情
	private long time;         			// 时间
	
	private int totalCount = 0;			// 总的记录个数
	private ArrayList<TFRedPackage> packageList = new ArrayList<TFRedPackage>();
	
	public int getId() 					{ return id; }
	public String getUcode() 			{ return ucode; }
	public String getGetpeoples() 	    { return getpeoples; }
	public String getShareUrl()			{ return shareUrl; }
	public String getFlow()             { return flow; }
	public String getProvider()         { return provider; }
	public String getXctip()            { return xctip; }
	public String getDetail()	       	{ return detail; }
	/**
	 * time is set only by the list parser, so for instances from the single-object parsers it
	 * stays 0 and formats as that epoch value.
	 */
	public String getTime() 
	{ 
		return TFUtils.formatTime(time, "yyyy-MM-dd HH:mm"); 
	}
	
	public int getTotalCount()          { return totalCount; }
	public ArrayList<TFRedPackage> getPackageList() {return packageList;}
	


	public TFRedPackage initFromMakeRedPackageJson(String jsonStr) throws JSONException{
		try{
			JSONObject jobj = new JSONObject(jsonStr);
			this.id	         = jobj.optInt("id");
			this.ucode       = jobj.optString("ucode");
			this.getpeoples  = jobj.optString("usernumber");
			this.shareUrl	 = jobj.optString("shareurl");
			
			return this;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	public TFRedPackage initFromGetRedPackageJson(String jsonStr) throws JSONException {
		try{
			JSONObject jobj = new JSONObject(jsonStr);
			this.id	         = jobj.optInt("id");
			this.ucode       = jobj.optString("ucode");
			this.getpeoples  = jobj.optString("usernumber");
			this.flow		 = jobj.optString("flownumber");
			this.provider	 = jobj.optString("username");
			this.xctip		 = jobj.optString("content");
			
			return this;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public TFRedPackage initFromRedPackageListJson(String jsonStr) throws JSONException {
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			// getInt throws when "iTotalRecords" is absent or not numeric, making the whole call
			// return null. A missing "list", by contrast, only leaves packageList empty.
			this.totalCount = jobj.getInt("iTotalRecords");
			JSONArray jarray = jobj.optJSONArray("list");
			if (jarray != null) {
				for (int i = 0; i < jarray.length(); i++) {
					TFRedPackage info = new TFRedPackage();
					JSONObject jsonObj = jarray.getJSONObject(i);
					// List entries use different keys from the single-object responses: the id
					// comes from "flowid" and the flow amount from "number".
					info.id			 = jsonObj.optInt("flowid");
					info.time		 = jsonObj.optLong("addtime");
					info.detail      = jsonObj.optString("detail");
					info.flow		 = jsonObj.optString("number");
					packageList.add(info);
				}
			}
			return this;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

}
