/*
 * Serializable record for a view spot: its id and name, plus the city, country and continent ids
 * it belongs to and an offline-voice flag. The last five fields match CityVo's, but this class
 * does not extend DataSupport, so LitePal does not store it.
 */
package com.privilia.youji.yoki.model;

import java.io.Serializable;

/**
 * 景点信息
 */
public class ViewSpotVo implements Serializable{
	/**
	 * Changing this value makes copies serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 4590918294016240934L;
	private String viewSpotId;
	private String viewSpotName;
	private String cityId;
	private String cityName;
	private String countryId;
	private int continentId;
	private int offLineVoiceFlag;

	public String getViewSpotId() {
		return viewSpotId;
	}
	public void setViewSpotId(String viewSpotId) {
		this.viewSpotId = viewSpotId;
	}
	public String getViewSpotName() {
		return viewSpotName;
	}
	public void setViewSpotName(String viewSpotName) {
		this.viewSpotName = viewSpotName;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getCountryId() {
		return countryId;
	}
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}
	public int getContinentId() {
		return continentId;
	}
	public void setContinentId(int continentId) {
		this.continentId = continentId;
	}
	public int getOffLineVoiceFlag() {
		return offLineVoiceFlag;
	}
	public void setOffLineVoiceFlag(int offLineVoiceFlag) {
		this.offLineVoiceFlag = offLineVoiceFlag;
	}
}
