/*
 * Holds one country record (id, continent number, name, picture id and creation time) with plain
 * getters and setters. Extending LitePal's DataSupport lets it be stored as a database row, and
 * Serializable lets it be passed in Intent extras.
 */
package com.privilia.youji.yoki.model;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.DataSupport;

public class CountryVo extends DataSupport implements Serializable{
	/**
	 * Fixed so serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 3768423433851123976L;
	private String countryId;
	private int continentId;
	private String countryName;
	private String countryPicId;
	private Date createTime;


	public String getCountryId() {
		return countryId;
	}
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public String getCountryPicId() {
		return countryPicId;
	}
	public void setCountryPicId(String countryPicId) {
		this.countryPicId = countryPicId;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public int getContinentId() {
		return continentId;
	}
	public void setContinentId(int continentId) {
		this.continentId = continentId;
	}
	
}
