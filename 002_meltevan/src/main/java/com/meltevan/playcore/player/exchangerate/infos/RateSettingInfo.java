/*
 * Serializable holder for exchange-rate display and connection settings, with defaults for the
 * refresh and idle intervals, font size, font color and disp. getUrl() joins the server IP and
 * port into the request URL. Test reads the URL, protocol number, group id and refresh interval
 * from it.
 */
package com.meltevan.playcore.player.exchangerate.infos;

import java.io.Serializable;

/**
 * 汇率配置文件
 */
public class RateSettingInfo implements Serializable{
	private String groupId;					//group id
	/**
	 * 10 * 60 * 1000 = 600000 ms. After a failed retry round, ReConnThread waits this long on its
	 * monitor.
	 */
	private int refreshInterval = 10 * 60 * 1000;       //HQ连接时间间隔，单位毫秒
	/**
	 * 10 * 1000 = 10000 ms.
	 */
	private int idleTime=10*1000;              //单位毫秒
	private int fontSize=12;                 //字号
	/**
	 * 0x100 is 256.
	 */
	private int fontColor = 0x100;                //字体颜色
	private int disp = 1;
	private String http_ip;                      //HQ API 服务器IP地址
	private String http_port; 				//HQ API 服务器端口
	private int count;						//显示汇率个数
	private String protolcolNo;			//通信协议参数
	private String whichCountry;		//哪个国家
	public int getDisp() {
		return disp;
	}
	public void setDisp(int disp) {
		this.disp = disp;
	}
	public int getFontColor() {
		return fontColor;
	}
	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}
	public int getIdleTime() {
		return idleTime;
	}
	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getFontSize() {
		return fontSize;
	}
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	public String getWhichCountry() {
		return whichCountry;
	}
	public void setWhichCountry(String whichCountry) {
		this.whichCountry = whichCountry;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getHttp_ip() {
		return http_ip;
	}
	public void setHttp_ip(String http_ip) {
		this.http_ip = http_ip;
	}
	public String getHttp_port() {
		return http_port;
	}
	public void setHttp_port(String http_port) {
		this.http_port = http_port;
	}
	public String getProtolcolNo() {
		return protolcolNo;
	}
	public void setProtolcolNo(String protolcolNo) {
		this.protolcolNo = protolcolNo;
	}
	public int getRefreshInterval() {
		return refreshInterval;
	}
	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
	public String getUrl(){
		return "http://"+getHttp_ip()+":"+getHttp_port()+"/geter/";
	}
	@Override
	public String toString() {
		// Several labels are printed with no value. Only groupId, refreshInterval, fontSize,
		// http_ip, http_port and protolcolNo values appear, and refreshInterval follows
		// "switchInterval=" without a separator.
		return "RateSettingInfo [groupId=" + groupId + ", rowNumber=" + ", columnNumber="
				+ ", switchInterval=" + "refreshInterval=" + refreshInterval
				+ ", spacing=" + ", fontSize=" + fontSize + ", linkable="
				+ ", pageLinkable=" + ", isShowPageButton=" +  ", http_ip="+http_ip+", http_port="+http_port+", protolcolNo="+protolcolNo+"]";
	}
	
}
