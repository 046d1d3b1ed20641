/*
 * Parses a channel-category list response into a container holding totalCount and one
 * TFChannelClazz per entry with id, name and typeid. initFromJsonString appends to clazzList and
 * returns this, or null on any caught exception.
 */
package cn.syterix.bobo.base.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道分类实体
 */
public class TFChannelClazz implements Serializable 
{
	private static final long serialVersionUID = -1994975156104278036L;
	
	private int clazzId;
	private String clazzName = "";
	private String typeid = "";
	
	private int totalCount = 0;
	
	private List<TFChannelClazz> clazzList = new ArrayList<TFChannelClazz>();
	
	public int getClazzId() 
	{
		return clazzId;
	}
	
	public String getClazzName() 
	{
		return clazzName;
	}
	
	public String getTypeid () 
	{
		return typeid;
	}
		
	public int getTotalCount() 
	{
		return totalCount;
	}
	
	public List<TFChannelClazz> getClazzList() 
	{
		return clazzList;
	}
	
	public TFChannelClazz initFromJsonString(String jsonString) throws JSONException 
	{
		try 
		{
			JSONObject json = new JSONObject(jsonString);
			
			totalCount = json.getInt("iTotalRecords");
			
			JSONArray jsonArray = json.optJSONArray("list");

			// There is no null check here: a missing "list" makes jsonArray null, the length call
			// throws, and the catch returns null even though totalCount was already set.
			for(int i = 0; i < jsonArray.length(); i++)
			{
				TFChannelClazz info = new TFChannelClazz();
				
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				info.clazzId = jsonObject.optInt("id");
				info.clazzName = jsonObject.optString("name");	
				info.typeid = jsonObject.optString("typeid");

				clazzList.add(info);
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
