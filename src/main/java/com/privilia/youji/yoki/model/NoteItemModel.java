/*
 * Local note row stored through LitePal's DataSupport. It describes one voice recording with its
 * title, text, place, picture, share id, time, length and coordinates. Unlike most models here,
 * the class does not itself implement Serializable.
 */
package com.privilia.youji.yoki.model;

import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * 本地便签（录音）记录，按 voicePath 区分
 */
public class NoteItemModel extends DataSupport{
	private String userId;
	/**
	 * The class does not enforce that voicePath is unique.
	 */
	private String voicePath;
	private String voiceName;
	private String title;
	private String content;
	private String city;
	private String country;
	private String addr;
	private String picPath;
	private String shareVoiceId;
	/**
	 * The Date is stored and returned by reference, so changing the returned object changes the
	 * note.
	 */
	private Date time;
	/**
	 * An int here, whereas UserVoiceVo keeps its voice length as a float.
	 */
	private int voiceLength;
	/**
	 * Primitive doubles default to 0.0, so a note whose location was never set reads as 0,0 rather
	 * than as missing.
	 */
	private double longitude;
	private double latitude;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getVoicePath() {
		return voicePath;
	}
	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}
	public String getVoiceName() {
		return voiceName;
	}
	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public String getShareVoiceId() {
		return shareVoiceId;
	}
	public void setShareVoiceId(String shareVoiceId) {
		this.shareVoiceId = shareVoiceId;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public int getVoiceLength() {
		return voiceLength;
	}
	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
