/*
 * Parses a paged comment response into a container with totalCount and a commentList of entries
 * holding the poster's head image, nickname, title, body and add time. initFromJsonString appends
 * entries and returns this, or null when any exception is caught; time formatting waits until
 * getCommentTime.
 */
package cn.syterix.bobo.base.data;

import cn.syterix.bobo.base.utils.TFUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论实体
 */
public class TFComment implements Serializable 
{
	private static final long serialVersionUID = -1994975156104278036L;
	
	private String commentId = "";
	private String userHead = "";
	private String username = "";
	private String commentTitle = "";
	private String commentContent = "";
	private String commentTime = "";
	
	private int totalCount = 0;
	
	private List<TFComment> commentList = new ArrayList<TFComment>();
	
	public String getCommentId() 
	{
		return commentId;
	}
	
	public String getUserHead() 
	{
		return userHead;
	}
	
	public String getUsername() 
	{
		return username;
	}
	
	public String getCommentTitle() 
	{
		return commentTitle;
	}
	
	public String getCommentContent() 
	{
		return commentContent;
	}
	
	public String getCommentTime() 
	{
		// commentTime is stored as the raw string and parsed on every call; an empty or
		// non-numeric value makes Long.parseLong throw NumberFormatException to the caller.
		return TFUtils.formatTime(Long.parseLong(commentTime), "HH:mm:ss");
	}
	
	public int getTotalCount() 
	{
		return totalCount;
	}
	
	public List<TFComment> getCommentList() 
	{
		return commentList;
	}
	
	public TFComment initFromJsonString(String jsonString) throws JSONException 
	{
		try 
		{
			JSONObject json = new JSONObject(jsonString);
			
			// optInt here, unlike getInt in the sibling parsers, so a missing iTotalRecords leaves
			// 0 rather than failing the whole parse.
			totalCount = json.optInt("iTotalRecords");
			
			JSONArray jsonArray = json.optJSONArray("list");
			
			if(jsonArray != null)
			{
				for(int i = 0; i < jsonArray.length(); i++)
				{
					// getJSONObject throws for a non-object entry, which abandons the rest of the
					// list and returns null, though earlier entries stay in commentList.
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					TFComment info = new TFComment();

					info.commentId = jsonObject.optString("progranname");
					info.userHead = jsonObject.optString("ext_headpic");	
					info.username = jsonObject.optString("nickname");
					info.commentTitle = jsonObject.optString("title");
					info.commentContent = jsonObject.optString("detail");
					info.commentTime = jsonObject.optString("addtime");

					commentList.add(info);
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
	
}
