package cn.syterix.bobo.base.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 字符串资源工具: gets a string resource by its name.
 */
public class TFStrings {

	/**
	 * Returns the string resource called name. A name that is not a string resource of the app
	 * (for example a literal text passed as key) is returned as it is.
	 */
	public static String get(Context context, String name) {
		int id = TFResourceManager.getResourceID(name, "string");
		if (id == 0) {
			return name;
		}
		try {
			return context.getString(id);
		} catch (Resources.NotFoundException e) {
			// The name is in R but no value is defined for it
			return name;
		}
	}
}
