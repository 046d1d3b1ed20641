package cn.syterix.bobo.base.data;

import android.content.Context;
import android.os.Bundle;

/**
 * 数据引擎: the process-wide holder of the session data (user, system info, update info, current
 * schedule, pending order). A null user means logged out. saveTempData/loadTempData carry the
 * user, system info and update info across a process restart through the saved instance state.
 */
public class TFDataEngine {

	private static final String KEY_USER_INFO = "user_info";
	private static final String KEY_SYS_INFO = "sys_info";
	private static final String KEY_UPDATE_INFO = "update_info";

	private static TFDataEngine sInstance;

	private TFUserInfo mUserInfo;
	private TFSysinfo mSysinfo;
	private TFUpdateInfo mUpdateInfo;
	private TFProgram mProgram;
	private TFOrder mOrder;

	// A new engine (a new process) has nothing yet, so the first restored activity reloads it.
	private boolean mNeedRestore = true;

	/**
	 * The context is not kept: the engine holds only in-memory data.
	 */
	public static synchronized TFDataEngine getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TFDataEngine();
		}
		return sInstance;
	}

	// 清除相关数据
	public static synchronized void clear() {
		if (sInstance != null) {
			sInstance.mUserInfo = null;
			sInstance.mSysinfo = null;
			sInstance.mUpdateInfo = null;
			sInstance.mProgram = null;
			sInstance.mOrder = null;
		}
	}

	public TFUserInfo getUserInfo() {
		return mUserInfo;
	}

	public void setUserInfo(TFUserInfo userInfo) {
		mUserInfo = userInfo;
	}

	public TFSysinfo getSysInfo() {
		return mSysinfo;
	}

	public void setSysinfo(TFSysinfo sysinfo) {
		mSysinfo = sysinfo;
	}

	public TFUpdateInfo getUpdateInfo() {
		return mUpdateInfo;
	}

	public void setUpdateInfo(TFUpdateInfo updateInfo) {
		mUpdateInfo = updateInfo;
	}

	public void setProgram(TFProgram program) {
		mProgram = program;
	}

	public TFOrder getOrder() {
		return mOrder;
	}

	public void setOrder(TFOrder order) {
		mOrder = order;
	}

	public boolean needRestore() {
		return mNeedRestore;
	}

	public void setNeedRestore(boolean needRestore) {
		mNeedRestore = needRestore;
	}

	public Bundle saveTempData() {
		Bundle data = new Bundle();
		data.putSerializable(KEY_USER_INFO, mUserInfo);
		data.putSerializable(KEY_SYS_INFO, mSysinfo);
		data.putSerializable(KEY_UPDATE_INFO, mUpdateInfo);
		return data;
	}

	public void loadTempData(Bundle data) {
		mUserInfo = (TFUserInfo) data.getSerializable(KEY_USER_INFO);
		mSysinfo = (TFSysinfo) data.getSerializable(KEY_SYS_INFO);
		mUpdateInfo = (TFUpdateInfo) data.getSerializable(KEY_UPDATE_INFO);
	}
}
