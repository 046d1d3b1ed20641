/*
 * Parses a paged purchase-history response into a container whose packageList holds one
 * TFBuyRecord per list entry, with totalCount taken from the response. Callers create an instance,
 * call initFromBuyHistoryListJson, then read getBuyHistoryList; each entry's getters format its
 * stored times and prefix its product name.
 */
package cn.syterix.bobo.base.data;

import cn.syterix.bobo.base.utils.TFUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买记录实体
 */
public class TFBuyRecord implements Serializable 
{
	private static final long serialVersionUID = -1994975156104278036L;
	
	private int id;
	private String name;
	private long startTime;
	private long endTime;
	private String price;
	
	private int totalCount = 0;
	
	private ArrayList<TFBuyRecord> packageList = new ArrayList<TFBuyRecord>();
	
	public int getId() 
	{
		return id;
	}
	
	public String getName() 
	{
		// A fixed prefix is always prepended; on the container instance name is never set, so this
		// yields the prefix followed by "null".
		return "播播" + name;
	}
	
	public String getStartTime() 
	{
		return TFUtils.formatTime(startTime, "yyyy-MM-dd");	
	}
	
	public String getEndTime() 
	{
		return TFUtils.formatTime(endTime, "yyyy-MM-dd");
	}
	
	public String getPrice() 
	{
		return price;
	}
	
	public int getTotalCount() 
	{
		return totalCount;
	}
	
	public ArrayList<TFBuyRecord> getBuyHistoryList() 
	{
		return packageList;
	}
	
	public TFBuyRecord initFromBuyHistoryListJson(String jsonString) throws JSONException 
	{
		try 
		{
			JSONObject json = new JSONObject(jsonString);
			
			// getInt makes iTotalRecords required: if it is missing or not numeric, the catch
			// below returns null instead of this.
			totalCount = json.getInt("iTotalRecords");
			
			JSONArray jsonArray = json.optJSONArray("list");
			
			if(jsonArray != null)
			{
				for(int i = 0; i < jsonArray.length(); i++)
				{
					TFBuyRecord info = new TFBuyRecord();
					
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					info.id = jsonObject.optInt("id");
					info.name = jsonObject.optString("productname");	
					info.startTime = jsonObject.optLong("addtime");
					info.endTime = jsonObject.optLong("endtime");
					info.price = jsonObject.optString("price");

					packageList.add(info);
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
