/*
 * Holds bound IPTV devices: a container instance collects TFIPTV entries in iptvList, filled
 * either from a JSON response by initFromIPTVJson or from a single plain string by
 * initFromTelJson. Both append and return this rather than null. Entries also carry a checked flag
 * that only setChecked changes, and getIPTVS copies the list into an array.
 */
package cn.syterix.bobo.base.data;

import cn.syterix.bobo.base.utils.TFUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IPTV实体
 */
public class TFIPTV implements Serializable 
{
	private static final long serialVersionUID = -1994975156104278036L;
	
	private int id;
	private String iptvid = "";
	private String iptvadsl = "";
	private long addtime;
	/**
	 * score is never assigned in this class, so getScore returns null.
	 */
	private String score;
	
	private boolean isChecked = false;

	private ArrayList<TFIPTV> iptvList = new ArrayList<TFIPTV>();
	
	public int getId() 
	{
		return id;
	}	
	
	public String getIptvid() 
	{
		return iptvid;
	}	
	
	public String getIptvadsl() 
	{
		return iptvadsl;
	}	
	
	public String getAddtime() 
	{
		return TFUtils.formatTime(addtime, "yyyy-MM-dd");
	}
	
	public String getScore() 
	{
		return score;
	}

	public ArrayList<TFIPTV> getIptvList() 
	{
		return iptvList;
	}
	
	public boolean isChecked() 
	{
		return isChecked;
	}
	
	public void setChecked(boolean checked) 
	{
		isChecked = checked;
	}

	public ArrayList<TFIPTV> getiptvList() 
	{
		return iptvList;
	}
	
	public TFIPTV[] getIPTVS() 
	{
		// Sizing the array to the list lets toArray fill and return it directly instead of
		// allocating another.
		TFIPTV[] iptvs = new TFIPTV[iptvList.size()];		
		return iptvList.toArray(iptvs);
	}

	/**
	 * Reads bound devices from the "object" array. A JSON error is thrown to the caller; other
	 * errors are only printed, and this is returned with any entries added before the error.
	 */
	public TFIPTV initFromIPTVJson(String jsonString) throws JSONException 
	{
		try 
		{
			JSONObject json = new JSONObject(jsonString);
			
			JSONArray jsonArray = json.optJSONArray("object");
			
			if(jsonArray != null)
			{
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					TFIPTV iptv = new TFIPTV();
					
					iptv.id = jsonObject.optInt("id");
					iptv.iptvid = jsonObject.optString("iptvid");
					iptv.iptvadsl = jsonObject.optString("iptvadsl");
					iptv.addtime = jsonObject.optLong("bindtime");
					
					iptvList.add(iptv);
				}
			}
		} 
		catch (RuntimeException e) 
		{
			e.printStackTrace();
		}
		
		return this;
	}
	
	public TFIPTV initFromTelJson(String jsonString) throws JSONException 
	{
		try 
		{
			// A null jsonString throws here and is only printed by the catch; an empty one adds
			// nothing. Otherwise the same string becomes both iptvid and iptvadsl, with id fixed
			// at 1.
			if(!jsonString.isEmpty())
			{
				TFIPTV iptv = new TFIPTV();
				
				iptv.id = 1;
				iptv.iptvid = jsonString;
				iptv.iptvadsl = jsonString;
				
				iptvList.add(iptv);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return this;
	}
	
}
