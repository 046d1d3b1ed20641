package cn.syterix.bobo;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.syterix.bobo.base.io.TFHttpManager;
import cn.syterix.bobo.base.utils.TFDeviceInfo;

/**
 * 应用入口：加载本地库并初始化全局组件
 */
public class BBApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// TFMessageFactory's natives are read by TFAppConfig's static initialiser, so the library
		// is loaded before any activity touches TFAppConfig.
		System.loadLibrary("bobo");
		TFDeviceInfo.init(this);
		TFHttpManager.init(this);
		JPushInterface.init(this);
	}
}
