/*
 * Abstract contract for data objects that carry a string ID and convert to and from JSON strings.
 */
package cn.syterix.bobo.base.data;

import org.json.JSONException;

public abstract class TFDataCell {

	public abstract void setID(String identifier);

	public abstract String getID();

	public abstract String getJsonString() throws JSONException;

	public abstract TFDataCell initFromJsonString(String jsonString) throws JSONException;
}
