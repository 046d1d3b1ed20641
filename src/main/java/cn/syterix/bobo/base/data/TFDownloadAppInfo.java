package cn.syterix.bobo.base.data;

import java.io.Serializable;

/**
 * 下载应用信息: what TFDownloadService downloads, passed in the intent extra "info".
 * type 0 is the app's own update package.
 */
public class TFDownloadAppInfo implements Serializable {

	private static final long serialVersionUID = 4117582958361824063L;

	private String name = "";
	private String downloadUrl = "";
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setType(int type) {
		this.type = type;
	}
}
