/*
 * A plain holder for one currency's seven rate fields, all kept as strings. The constructor or the
 * setters fill it, and the getters read it back.
 */
package com.meltevan.playcore.player.exchangerate.infos;

/**
 * 一种货币的汇率：一个 ER 元素的七个字段，也用作表头行
 */
public class RateInfo {
	/**
	 * Values stay as the text they arrived in; nothing here parses or rounds a number.
	 */
	private String name;			//货币名称
	private String buyingRate;		//现汇买入价
	private String buyingPrice;		//现钞买入价
	private String sellingRate;		//现汇卖出价
	private String sellingPrice;	//现钞卖出价
	private String discountPrice;	//折算价
	private String publishTime;		//发布时间

	/**
	 * Leaves every field null, to be filled through the setters.
	 */
	public RateInfo() {
	}

	/**
	 * The parameters come in the order name, buying rate, selling rate, buying price, selling
	 * price, discount, time, which is not the order the fields are declared in. Callers must
	 * follow this order or two columns swap.
	 */
	public RateInfo(String name, String buyingRate, String sellingRate, String buyingPrice,
			String sellingPrice, String discountPrice, String publishTime) {
		this.name = name;
		this.buyingRate = buyingRate;
		this.sellingRate = sellingRate;
		this.buyingPrice = buyingPrice;
		this.sellingPrice = sellingPrice;
		this.discountPrice = discountPrice;
		this.publishTime = publishTime;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBuyingRate() {
		return buyingRate;
	}
	public void setBuyingRate(String buyingRate) {
		this.buyingRate = buyingRate;
	}
	public String getBuyingPrice() {
		return buyingPrice;
	}
	public void setBuyingPrice(String buyingPrice) {
		this.buyingPrice = buyingPrice;
	}
	public String getSellingRate() {
		return sellingRate;
	}
	public void setSellingRate(String sellingRate) {
		this.sellingRate = sellingRate;
	}
	public String getSellingPrice() {
		return sellingPrice;
	}
	public void setSellingPrice(String sellingPrice) {
		this.sellingPrice = sellingPrice;
	}
	public String getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
}
