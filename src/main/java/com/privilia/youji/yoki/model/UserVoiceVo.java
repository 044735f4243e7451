/*
 * One shared voice as the server returns it and, for offline copies, as a LitePal row.
 * CloudVoiceActivity parses a list of these from JSON with fastjson and hands them to the adapter
 * and to MediaService. It passes the current voice to VoiceDetailActivity as a Serializable extra.
 * After an offline download it fills voiceLocalPath and saves the voices whose files were
 * extracted.
 */
package com.privilia.youji.yoki.model;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * 云端分享的语音，离线下载的保存在本地数据库
 */
public class UserVoiceVo extends DataSupport implements Serializable{
	private static final long serialVersionUID = -8907186339906318643L;
	/**
	 * fastjson and LitePal both map by name, so renaming any field or accessor changes which JSON
	 * key fills it and which column stores it.
	 */
	private String userVoiceId;
	/**
	 * The key used across CloudVoiceActivity: it identifies the voice for likes and sharing, and
	 * it is matched against unzipped file names.
	 */
	private String voiceFileId;
	private String userId;
	private String nickName;
	private String userPicId;
	private String cityId;
	private String cityName;
	private String countryName;
	private String streeViewPicId;
	private String voiceWords;
	/**
	 * Set only in saveOffline, to the extracted file's absolute path, just before the record is
	 * saved.
	 */
	private String voiceLocalPath;
	/**
	 * A float, unlike NoteItemModel's int length.
	 */
	private float voiceLength;
	private int voiceType;
	private Date shareDate;

	public String getUserVoiceId() {
		return userVoiceId;
	}
	public void setUserVoiceId(String userVoiceId) {
		this.userVoiceId = userVoiceId;
	}
	public String getVoiceFileId() {
		return voiceFileId;
	}
	public void setVoiceFileId(String voiceFileId) {
		this.voiceFileId = voiceFileId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getUserPicId() {
		return userPicId;
	}
	public void setUserPicId(String userPicId) {
		this.userPicId = userPicId;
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
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public String getStreeViewPicId() {
		return streeViewPicId;
	}
	public void setStreeViewPicId(String streeViewPicId) {
		this.streeViewPicId = streeViewPicId;
	}
	public String getVoiceWords() {
		return voiceWords;
	}
	public void setVoiceWords(String voiceWords) {
		this.voiceWords = voiceWords;
	}
	public String getVoiceLocalPath() {
		return voiceLocalPath;
	}
	public void setVoiceLocalPath(String voiceLocalPath) {
		this.voiceLocalPath = voiceLocalPath;
	}
	public float getVoiceLength() {
		return voiceLength;
	}
	public void setVoiceLength(float voiceLength) {
		this.voiceLength = voiceLength;
	}
	public int getVoiceType() {
		return voiceType;
	}
	public void setVoiceType(int voiceType) {
		this.voiceType = voiceType;
	}
	public Date getShareDate() {
		return shareDate;
	}
	public void setShareDate(Date shareDate) {
		this.shareDate = shareDate;
	}
}
