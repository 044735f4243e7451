/*
 * Local database row (LitePal DataSupport) for one extracted offline voice package.
 * CloudVoiceActivity.saveOffline fills it: filePath is the extraction folder, fileId the city id,
 * and the three names are for display.
 */
package com.privilia.youji.yoki.model;

import org.litepal.crud.DataSupport;

/**
 * 已下载的城市离线语音包
 */
public class OfflineDownZipModel extends DataSupport{
	private String userId;
	private String filePath;
	private String fileId;
	/**
	 * Taken from a string array indexed by the 1-based continent id, not from a server reply.
	 */
	private String continentName;
	private String countryName;
	private String cityName;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getContinentName() {
		return continentName;
	}
	public void setContinentName(String continentName) {
		this.continentName = continentName;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
