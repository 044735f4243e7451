/*
 * City record that can travel as a Serializable extra and, through LitePal's DataSupport, be
 * stored as a row in the local database. It holds only fields with getters and setters.
 */
package com.privilia.youji.yoki.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 城市信息，离线时保存在本地数据库
 */
public class CityVo extends DataSupport implements Serializable{
	/**
	 * Changing this value makes copies serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 6733131366023003391L;
	private String cityId;
	private String cityName;
	private String countryId;
	/**
	 * The continent id is an int here, while the city and country ids are strings.
	 */
	private int continentId;
	private int payFlag;
	private int offLineVoiceFlag;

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
	public int getPayFlag() {
		return payFlag;
	}
	public void setPayFlag(int payFlag) {
		this.payFlag = payFlag;
	}
	public int getOffLineVoiceFlag() {
		return offLineVoiceFlag;
	}
	public void setOffLineVoiceFlag(int offLineVoiceFlag) {
		this.offLineVoiceFlag = offLineVoiceFlag;
	}
}
