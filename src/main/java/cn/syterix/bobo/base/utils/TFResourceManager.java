package cn.syterix.bobo.base.utils;

import cn.syterix.bobo.R;

/**
 * Looks resource ids up by name. It reads the static fields of the app's R classes
 * (cn.syterix.bobo.R$id, R$drawable, ...), so it needs no Context and no init call.
 */
public class TFResourceManager {

	/**
	 * Returns the id of the resource with this name and type ("id", "drawable", "layout", ...),
	 * or 0 when R has no such type or name.
	 */
	public static int getResourceID(String name, String type) {
		try {
			Class<?> clazz = Class.forName(R.class.getName() + "$" + type);
			return clazz.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
