/*
 * Holds system configuration read from one JSON object: payment keys and seller, a VIP support
 * flag, payment return and download URLs, and a carrier pattern. initFromSysConfigJson overwrites
 * every field on this instance and returns it, or null after any caught exception. The "" defaults
 * matter only before parsing, because optString returns "" for absent keys, so no field is null
 * after a successful parse.
 */
package cn.syterix.bobo.base.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 系统信息
 * 
 */
public class TFSysinfo implements Serializable {

	private static final long serialVersionUID = -1994975156104278036L;
	
	private String parterid = "";			// 系统产品 id
	private String alipaykey = "";			// 支付的秘钥
	private String alipaypublishkey;		// 支付宝公钥
	private String alipayprivateKey;		// 支付宝私钥
	private String usevip = "";				// 是否支持 VIP
	private String payReturnUrl;			// 返回支付结果的 Url
	private String alipaySeller;     		//　支付宝支付商
	private String downoadUrl;     			//　电视港下载地址
	private String chinaTelRex = "";		// 中国电信运营商正则
	
	
	public String getParterid() {
		return parterid;
	}
	public String getAlipaykey() {
		return alipaykey;
	}
	public String getAlipaypublishkey() {
		return alipaypublishkey;
	}
	public String getAlipayprivateKey() {
		return alipayprivateKey;
	}
	public String getUsevip() {
		return usevip;
	}
	public String getPayReturnUrl() {
		return payReturnUrl;
	}
	public String getAlipaySeller() {
		return alipaySeller;
	}
	public String getDownoadUrl() {
		return downoadUrl;
	}
	public String getChinaTelRex() {
		return chinaTelRex;
	}
	


	public TFSysinfo initFromSysConfigJson(String jsonStr) throws JSONException{
		try{
			JSONObject jobj = new JSONObject(jsonStr);
			this.parterid	         = jobj.optString("parterid");
			this.alipaykey       = jobj.optString("alipaykey ");
			this.alipaypublishkey  = jobj.optString("alipaypublishkey");
			this.alipayprivateKey	 = jobj.optString("alipayprivateKey");
			this.payReturnUrl		 = jobj.optString("pay_returnurl");
			this.alipaySeller		 = jobj.optString("alipayseller");
			this.usevip		 = jobj.optString("usevip");
			this.downoadUrl		 = jobj.optString("downoad_url");
			// The pattern is kept only as text from "mobileRegular"; nothing here compiles or
			// checks it.
			this.chinaTelRex  		 = jobj.optString("mobileRegular");
			
			return this;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	

}
