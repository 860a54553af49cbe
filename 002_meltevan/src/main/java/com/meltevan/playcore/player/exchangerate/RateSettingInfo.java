/*
 * Holds the settings for the exchange-rate feed as a serializable bean: group id, server host and
 * port, protocol number, and switch and refresh intervals. getUrl joins host and port into the
 * base request address.
 */
package com.meltevan.playcore.player.exchangerate;

import java.io.Serializable;

public class RateSettingInfo implements Serializable{

	private String groupId;
	private int switchInterval = 0;
	/**
	 * Default 600000 until setRefreshInterval replaces it.
	 */
	private int refreshInterval = 1000 * 60 * 10; // 10 分钟
	private int fontSize = 0;
	private String http_ip;
	private String http_port;
	private String protolcolNo;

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

	public int getSwitchInterval() {
		return switchInterval;
	}
	public void setSwitchInterval(int switchInterval) {
		this.switchInterval = switchInterval;
	}
	public int getRefreshInterval() {
		return refreshInterval;
	}
	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
	
	
	public String getUrl() {
		return "http://" + getHttp_ip() + ":" + getHttp_port() + "/geter/";
	}

	@Override
	public String toString() {
		return "RateSettingInfo [groupId=" + groupId + ", rowNumber="
				+ ", columnNumber=" + ", switchInterval=" + switchInterval
				+ ", refreshInterval=" + refreshInterval + ", spacing="
				+ ", fontSize=" + fontSize +  ", linkable="
				+ ", pageLinkable="
				+ ", isShowPageButton=" + ", http_ip="
				+ http_ip + ", http_port=" + http_port + ", protolcolNo="
				+ protolcolNo + "]";
	}
}
