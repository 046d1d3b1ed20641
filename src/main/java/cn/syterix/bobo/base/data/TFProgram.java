/*
 * Describes one program in a channel schedule and also serves as a holder for parsed lists of
 * programs. Both parse methods fill the holder's programList with new instances.
 * initFromJsonString reads the schedule array "object", including end time and booking fields, and
 * marks the program airing now as live and playing, recording its position in sectionIndex.
 * initFromAppointmentJsonString reads a paged "list" of booked programs and stores the total in
 * totalCount. Each returns the holder, or null after any caught exception, and the checked, living
 * and playing flags are changed afterwards only through the setters.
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
 * 
 * 节目信息
 * 
 */
public class TFProgram implements Serializable {

	private static final long serialVersionUID = -1994975156104278036L;
	
	private String channelid = "";			// 频道 ID
	private String progromId = "";			// 节目 ID
	private String programName = "";		// 节目名称
	/**
	 * Start and end are raw longs compared directly with TFUtils.getCurrentLongTime(), so they
	 * must share that method's unit.
	 */
	private long programStartTime;			// 节目开始时间
	private long programEndTime;			// 节目结束时间
	private String programClose = "";		// 节目预约时间（往后多少分钟）
	private String programApp = "";			// 节目预约状态
	private boolean isChecked = false;		// 节目是否选中
	private boolean isLiving = false;		// 业务逻辑直播
	private boolean isPalying = false;		// 业务逻辑是否是播放中的状态
	
	private int totalCount = 0;			// 总的节目个数
	private List<TFProgram> programList = new ArrayList<TFProgram>();
	
	private int sectionIndex = 0;			// 分段索引

	public String getChannelid() 	 { return channelid; }
	public String getProgromId() 	 { return progromId; }
	public String getProgramName()   { return programName; }
	public long getStartTime() 		 { return programStartTime; }
	public long getEndTime() 		 { return programEndTime; }
	/**
	 * Only hour and minute are shown for the start, while the end getter formats a full date and
	 * time.
	 */
	public String getProgramStartTime() 
	{ 
		return TFUtils.formatTime(programStartTime, "HH:mm"); 
	}
	public String getProgramEndTime() 
	{ 
		return TFUtils.formatTime(programEndTime, "yyyy-MM-dd HH:mm:ss"); 
	}
	public String getProgramClose()  { return programClose; }
	public void setProgramApp(String app) 
	{ 
		this.programApp = app;
	}
	public String getProgramApp() 	 
	{ 
		return this.programApp;
	}
	
	public boolean isChecked() 		{ return isChecked; }
	public void setChecked(boolean isChecked) { this.isChecked = isChecked; }
	public boolean isLiving()       { return isLiving; }
	public void setLiving(boolean isLiving) { this.isLiving = isLiving; }
	public boolean isPalying() 		{ return isPalying; }
	public void setPalying(boolean isPalying) { this.isPalying = isPalying; }
	

	public List<TFProgram> getProgramList() { return programList; }

	public int getTotalCount() { return totalCount; }
	
	public int getSectionIndex() { return sectionIndex; }

	public TFProgram initFromJsonString(String jsonString) throws JSONException {
		try {
			JSONObject jobj = new JSONObject(jsonString);
            JSONArray  objArr = jobj.optJSONArray("object");
            // A missing "object" array leaves objArr null and length() throws, so the method
            // returns null; the appointment parser guards this case instead.
            for (int i = 0; i < objArr.length(); i++) {
            	TFProgram program = new TFProgram();
            	JSONObject sobj = objArr.getJSONObject(i);
            	program.progromId = sobj.optString("id");
            	program.programName = sobj.optString("progranname");
            	program.programStartTime = sobj.optLong("starttime");
            	program.programEndTime = sobj.optLong("ext_endtime");
            	program.programClose = sobj.optString("ext_close");
            	program.programApp = sobj.optString("ext_collect");
            	//首次初始化 正在播放的节目直播
            	long currTime = TFUtils.getCurrentLongTime();
            	// The comparisons are strict, so a program starting exactly now is not marked
            	// live. For example, start 1000, end 2000 and now 1500 mark the program live. If
            	// several programs span the current time, sectionIndex ends on the last one. If
            	// none does, sectionIndex keeps its earlier value, which is 0 on a fresh holder.
            	if (currTime > program.programStartTime && currTime < program.programEndTime) {
            		program.isLiving = true;
            		program.isPalying = true;
            		// This is the index within the current response array, not within programList,
            		// so the two differ when the holder already held items from an earlier call.
            		sectionIndex = i;
				}
            	
            	programList.add(program);
            }
            
            return this;
		} catch (Exception e) {
			e.printStackTrace();
	    }
		return null;
	}
	

	public TFProgram initFromAppointmentJsonString(String jsonString) throws JSONException {
		try {
			JSONObject jobj = new JSONObject(jsonString);
			// optInt yields 0 when "iTotalRecords" is absent, so a missing total doesn't fail the
			// parse.
			this.totalCount = jobj.optInt("iTotalRecords");
            JSONArray  objArr = jobj.optJSONArray("list");
            if (objArr != null) {
            	for (int i = 0; i < objArr.length(); i++) {
            		TFProgram program = new TFProgram();
            		JSONObject sobj = objArr.getJSONObject(i);
            		program.channelid = sobj.optString("channelid");
            		program.progromId = sobj.optString("id");
            		program.programName = sobj.optString("progranname");
            		// Only channel, id, name and start time are read here, so the end time stays 0
            		// and these entries never take part in the live check.
            		program.programStartTime = sobj.optLong("starttime");
            		
            		programList.add(program);
            	}
			}
            
            return this;
		} catch (Exception e) {
			e.printStackTrace();
	    }
		return null;
	}

}
