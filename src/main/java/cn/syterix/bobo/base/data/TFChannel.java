/*
 * Holds a channel and, on a container instance, the channels parsed from server JSON. Three
 * parsers fill it: initFromJsonString reads a paged channel list with counts,
 * initFromChannelDetailJson reads collection and share data plus a list of name and play-path
 * pairs, and initFromJpushJson only sets channelId. The two list parsers append to the same
 * channelList, so running both on one instance mixes their entries. Each parser returns this on
 * success and null when any exception is caught.
 */
package cn.syterix.bobo.base.data;

import android.text.TextUtils;

import cn.syterix.bobo.base.utils.TFUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道实体
 */
public class TFChannel implements Serializable 
{
	private static final long serialVersionUID = -1994975156104278036L;
	
	private int channelId;
	private String channelName = "";
	private String channelImage = "";
	private String channelUrl = "";
	private String channelPlayPath = "";
	private String currProgramTitle = "";
	private String nextProgramTitle = "";
	private String isVip = "";
	
	private boolean isCollection;
	private String shareMsg = "";
	/**
	 * Default share link; initFromChannelDetailJson overwrites it with optString, which gives an
	 * empty string when shareUrl is absent, so the default survives only if that parser is never
	 * run.
	 */
	private String shareUrl = "http://app.example/download.html";
	
	private int totalCount = 0;
	private int totalPage = 0;
	
	private List<TFChannel> channelList = new ArrayList<TFChannel>();
	
	public int getChannelId() 
	{
		return channelId;
	}
	
	public void setChannelId(int channelId) 
	{
		this.channelId = channelId;
	}
	
	public String getChannelName() 
	{
		return TFUtils.validStringFormat(channelName);	
	}
	
	public String getChannelImage() 
	{
		return channelImage;
	}
	
	public String getChannelUrl() 
	{
		return channelUrl;
	}
	
	public String getChannelPlayPath() 
	{
		return TFUtils.validStringFormat(channelPlayPath);
	}
	
	public String getCurrProgramTitle() 
	{
		// The emptiness test uses the value after TFUtils.validStringFormat, but a non-empty title
		// is returned raw, without that formatting; an empty one is replaced by a fixed
		// placeholder.
		return TextUtils.isEmpty(TFUtils.validStringFormat(currProgramTitle)) ? "当前无直播节目" : currProgramTitle;
	}
	
	public String getNextProgramTitle() 
	{
		// Same rule as getCurrProgramTitle, with a different placeholder for a missing next title.
		return TextUtils.isEmpty(TFUtils.validStringFormat(nextProgramTitle)) ? "明天再来吧" : nextProgramTitle;
	}
	
	public String getShareMsg() 
	{
		return shareMsg;
	}
	
	public String getShareUrl() 
	{
		return shareUrl;
	}
	
	public void setShareMsg(String shareMsg) 
	{
		this.shareMsg = shareMsg;
	}
	
	public void setShareUrl(String shareUrl) 
	{
		this.shareUrl = shareUrl;
	}

	public String getIsVip () {
		return isVip;
	}
	
	public void setCollection(boolean isCollection) 
	{
		this.isCollection = isCollection;
	}
	
	public boolean getIsCollection() 
	{
		return isCollection;
	}
	
	public int getTotalPage() 
	{
		return totalPage;
	}
	
	public int getTotalCount() 
	{
		return totalCount;
	}
	
	/**
	 * Returns the live list, so changes made by the caller show up in this instance.
	 */
	public List<TFChannel> getChannelList() 
	{
		return channelList;
	}
	
	/**
	 * Fills totalCount, totalPage and channelList from a paged list. Both "iTotalRecords" and
	 * "iTotalPage" are required, and if either is missing the call returns null. A missing "list"
	 * leaves channelList as it was. Entries are appended, so reusing one instance collects every
	 * page parsed.
	 */
	public TFChannel initFromJsonString(String jsonString) throws JSONException 
	{
		try 
		{
			JSONObject json = new JSONObject(jsonString);
			
			totalCount = json.getInt("iTotalRecords");
			totalPage = json.getInt("iTotalPage");
			
			JSONArray jsonArray = json.optJSONArray("list");
			
			if(jsonArray != null)
			{
				for(int i = 0; i < jsonArray.length(); i++)
				{
					TFChannel info = new TFChannel();
					
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					info.channelId = jsonObject.optInt("id");
					info.channelName = jsonObject.optString("name");	
					info.channelImage = jsonObject.optString("picurl");
					info.channelUrl = jsonObject.optString("url");
					info.currProgramTitle = jsonObject.optString("ext_now_program");
					info.nextProgramTitle = jsonObject.optString("ext_next_program");
					// isVip is kept as the raw string from "vip"; getIsVip does no conversion.
					info.isVip = jsonObject.optString("vip");

					channelList.add(info);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
		
		return this;
	}
	
	public TFChannel initFromChannelDetailJson(String jsonString) throws JSONException 
	{	
		try 
		{
			JSONObject json = new JSONObject(jsonString);
			
			// optBoolean and optString never fail on missing keys, so only unparseable JSON or a
			// non-object list entry reaches the catch.
			isCollection = json.optBoolean("collect");
			shareMsg = json.optString("shareMsg");
			shareUrl = json.optString("shareUrl");
			
			JSONArray jsonArray = json.optJSONArray("list");
			
			if(jsonArray != null)
			{
				for(int i = 0; i < jsonArray.length(); i++)
				{
					TFChannel info = new TFChannel();
					
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					// Detail entries carry only a name and a play path; channelId stays 0 and the
					// other strings stay empty.
					info.channelName = jsonObject.optString("channelname");	
					info.channelPlayPath = jsonObject.optString("url");

					channelList.add(info);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
		
		return this;
	}
	
	public TFChannel initFromJpushJson(String jsonString)  throws JSONException 
	{
		try 
		{
			JSONObject json = new JSONObject(jsonString);
			// A missing or non-numeric channelid leaves 0, since optInt falls back to 0.
			channelId = json.optInt("channelid");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
		
		return this;
	}
	
}
