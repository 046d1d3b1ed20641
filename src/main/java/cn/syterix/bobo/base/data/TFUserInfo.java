/*
 * Holds the logged-in user's profile and session token. Two parsers fill this instance in place:
 * initFromLoginJson reads the login response, and initFromUserInfoJson reads the fuller profile
 * with email, QQ, WeChat and notice. Each returns this, or null after any caught exception. The
 * token is never read from JSON here and is set only through setToken.
 */
package cn.syterix.bobo.base.data;

import cn.syterix.bobo.base.utils.TFUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户信息
 * 
 */
public class TFUserInfo implements Serializable {

	private static final long serialVersionUID = -1994975156104278036L;
	

	private String userId = "";				// 用户ID
	private String nickName = "";			// 昵称
	private String headPic = "";			// 头像
	private String mobile = "";				// 手机号
	private String email  = "";				// 邮箱
	private String sex  = "";				// 性别
	private String qq  = "";				// QQ 号码
	private String webchat  = "";			// 微信号
	private String notice  = "";			// 提醒
	private String isvip = "";              // 是否是VIP
	
	private String token = "";	            // session
	
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getNickName() {
		return TFUtils.validStringFormat(nickName);
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getMobile() {
		return TFUtils.validStringFormat(mobile);
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return TFUtils.validStringFormat(email);
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getHeadPic() {
		return TFUtils.validStringFormat(headPic);
	}
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
	
	/**
	 * Unlike most getters, this returns the stored value without passing it through
	 * TFUtils.validStringFormat.
	 */
	public String getSex() { return sex; }
	public String getQq() 
	{ 
		return TFUtils.validStringFormat(qq); 
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getWebchat() 
	{ 
		return TFUtils.validStringFormat(webchat); 
	}
	public String getNotice() 
	{ 
		return TFUtils.validStringFormat(notice); 
	}
	public void setWebchat(String webchat) {
		this.webchat = webchat;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public String getIsvip() 
	{ 
		// If the formatted value is "", the flag reads "0"; otherwise the raw isvip is returned,
		// not the formatted one. So "" gives "0" and "1" gives "1".
		return TFUtils.validStringFormat(isvip).equals("") ? "0" : isvip ; 
	}
	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	

	/**
	 * Email, qq, webchat and notice are not in this response, so on a reused instance they keep
	 * their earlier values.
	 */
	public TFUserInfo initFromLoginJson(String jsonStr) throws JSONException{
		try{
			JSONObject jobj = new JSONObject(jsonStr);
			this.userId	         = jobj.optString("id");
			this.headPic     = jobj.optString("headpic");
			this.nickName    = jobj.optString("nickname");
			// Both parsers fill mobile from the "username" key.
			this.mobile	     = jobj.optString("username");
			this.sex		 = jobj.optString("sex");
			this.isvip		 = jobj.optString("ismember");
			return this;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * "sex" is not read here, so it keeps whatever the login parse stored, or "" on a fresh
	 * instance.
	 */
	public TFUserInfo initFromUserInfoJson(String jsonStr) throws JSONException{
		try{
			JSONObject jobj = new JSONObject(jsonStr);
			this.userId	   = jobj.optString("id");
			this.nickName  = jobj.optString("nickname");
			this.headPic   = jobj.optString("headpic");		
			this.mobile	   = jobj.optString("username");
			this.email	   = jobj.optString("email");
			this.qq	   	   = jobj.optString("qq");
			this.webchat   = jobj.optString("webchat");
			this.notice   = jobj.optString("notice");			
			this.isvip	   = jobj.optString("ismember");
			return this;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
