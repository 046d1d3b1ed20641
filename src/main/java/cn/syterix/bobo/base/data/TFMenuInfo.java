package cn.syterix.bobo.base.data;

/**
 * 菜单项: one entry of the side menu, an icon resource and a title.
 */
public class TFMenuInfo {

	private int icon;
	private String title = "";

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
