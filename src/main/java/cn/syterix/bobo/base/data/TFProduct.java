/*
 * Holds one product or membership entry parsed from a JSON response, and also serves as a holder
 * for a list of them. initFromProductJson is called on a holder instance. It reads each element of
 * the "list" array into a fresh instance and appends it to the holder's productList. Prices arrive
 * as strings, and getDisPrice and scoreCost derive numbers from them. The parser returns the
 * holder on success and null after any caught exception, so callers must check for null.
 */
package cn.syterix.bobo.base.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 产品或会员基数数据
 * 
 */
public class TFProduct implements Serializable {

	private static final long serialVersionUID = -1994975156104278036L;

	private int id;						// id
	private String name = "";			// 名称
	private String marketprice;			// 显示的价格
	private String price;    			// 价格
	private String discount;     		// 右上角优惠话术
	private int itype;          		// 产品类型
	private int number;          		// 订单数	（意向数）
	private int status;         		// 后台状态
	private String scoreCost = "";		// 转换的积分数
	
	private ArrayList<TFProduct> productList = new ArrayList<TFProduct>();

	public int getId() 					{ return id; }
	public String getName() 			{ return name; }
	public String getMarketprice() 		{ return marketprice; }
	public String getPrice() 			{ return price; }
	public String getDisPrice() 
	{ 
		// Both price strings are parsed as doubles and subtracted; e.g. marketprice "30" and price
		// "25" give 5.0, returned as "5.0". A null or non-numeric string throws here.
		double dis = Double.valueOf(marketprice) - Double.valueOf(price); 
		return dis + ""; 
	}
	public String getDiscount() 		{ return discount; }
	public int getItype() 				{ return itype; }
	public int getNumber() 				{ return number; }
	public int getStatus() 				{ return status; }
	public String getScoreCost() 		{ return scoreCost; }
	
	public ArrayList<TFProduct> getProductList() {
		return productList;
	}


	public TFProduct initFromProductJson(String jsonStr) throws JSONException {
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			JSONArray jarry = jobj.optJSONArray("list");
			// If "list" is absent, jarry is null and length() throws, which the catch turns into a
			// null return. Items keep accumulating in productList across repeated calls on the
			// same holder.
			for (int i = 0; i < jarry.length(); i++) {
				JSONObject info = jarry.getJSONObject(i);
				TFProduct product =  new TFProduct();
				product.id       = info.optInt("id");
				product.name      = info.optString("name");
				product.marketprice = info.optString("marketprice");
				product.price = info.optString("price");
				product.discount = info.optString("discount");
				product.itype = info.optInt("itype");
				product.number = info.optInt("number");
				product.status = info.optInt("status");
				//转换成积分 1元 = 100积分 
				double strPrice = info.optDouble("price");
				// The price is read again as a double and scaled by 100, e.g. 2.5 becomes "250.0".
				// A missing price makes optDouble return NaN, giving "NaN".
				product.scoreCost = String.valueOf(100 * strPrice);
				
				productList.add(product);
			}
			
			return this;
		} catch (Exception e) {
			e.printStackTrace();
	    }
		return null;
	}
	
}
