/*
 * Carries the full profile and login state of one user in one object: account names, tokens,
 * social lists, counters and dates. Each getter returns the field as stored, and each setter
 * stores the value given, with no checks or copies. LitePal's DataSupport base lets the object be
 * saved as a row, and Serializable lets it be passed between screens. Object and list fields stay
 * null, and numbers stay zero, until set.
 */
package com.privilia.youji.yoki.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 注：该类和用户登录信息合并使用
 *
 */
public class UserVo extends DataSupport implements Serializable{
	/**
	 * Kept fixed so serialized objects stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 936016714486767383L;
	// 登录账号的用户名
	private String userName;
	// 登录账号的邮箱
	private String email;
	// 登录账号的电话
	private String phone;
	// 唯一标志
	private String userId;
	// 用户类型
	private int userType;
	// 用户密码
	private String password;
	// 手机的Token
	private String iosToken;
	// 是否是ios用户
	private boolean isIos;

	/**
	 * A String like backgroundPicId and streeViewPicId; no format is checked here.
	 */
	private String userPicId;
	// 用户介绍
	private String userDescription;
	/**
	 * An int defaulting to 0 until setMainIndexFlag is called.
	 */
	private int mainIndexFlag;
	// 用户的名称
	private String nickName;
	// 粉丝的id
	private List<String> fansUserIds;
	// 粉丝信息集合
	private List<SimpleUserVo> fansUsers;
	// 喜欢的好文id
	private List<String> likeVoiceIds;
	// 关注的人id
	private List<String> focusUserIds;
	// 关注的人的基本信息
	private List<SimpleUserVo> focusUsers;
	// 在线的标志量
	private int isOnline;
	// 是否有权限去访问
	private boolean isAuthenticated;
	// 连接的有效期限
	private long expireTime;
	// 访问令牌
	private String accessToken;
	// 错误的信息提示
	private String errorMessage;
	// 错误的代号
	private int errorCode;
	// 绑定的第三方账号
	private Map<Integer, UserDeviceAccess> deviceAccess;
	// 最后登陆的时间
	private Date lastLoginTime;
	// 最后手機登陸的時間
	private Date lastMobileLoginTime;

	//積分统计
	private int integralCount;
	// userMenu的封面图片
	private String backgroundPicId;
	// 留言本
	private List<UserSpaceGuestBookVo> list;
	/**
	 * Null until setMenus is called; this field has no comment, unlike its neighbours.
	 */
	private List<MenuVo> menus;
	// 箴言的List
	private List<UserVoiceVo> userVoiceVos;
	/**
	 * Accessor names follow this spelling, so renaming the field also changes getStreeViewPicId
	 * and setStreeViewPicId.
	 */
	private String streeViewPicId;
	// token的时间
	private Date tokenTime ;
	// Uid
	private String uid;
	// UidType
	private int uidType;
	// 创建用户的时间
	private Date createTime;
	//账号状态
	private int accountStatus;
	//举报次数
	private int accusationCount;
	//举报这个用户的人
	private List<AccusationUserVo> accusationUsers;
	//免费下载次数
	private int freeDownloadTimes;

	/**
	 * userName, email and phone are separate fields; nothing here keeps them in step.
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stores whatever string is given; no hashing or encryption happens in this class.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Boolean bean naming drops the "is" prefix, so the accessors for isIos are isIos and setIos,
	 * not isIsIos.
	 */
	public boolean isIos() {
		return isIos;
	}

	public void setIos(boolean isIos) {
		this.isIos = isIos;
	}

	public String getIosToken() {
		return iosToken;
	}

	public void setIosToken(String iosToken) {
		this.iosToken = iosToken;
	}

	public String getUserPicId() {
		return userPicId;
	}

	public void setUserPicId(String userPicId) {
		this.userPicId = userPicId;
	}

	public String getUserDescription() {
		return userDescription;
	}

	public void setUserDescription(String userDescription) {
		this.userDescription = userDescription;
	}

	public int getMainIndexFlag() {
		return mainIndexFlag;
	}

	public void setMainIndexFlag(int mainIndexFlag) {
		this.mainIndexFlag = mainIndexFlag;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Returns the stored list itself, so callers who change it also change this object; null until
	 * set.
	 */
	public List<String> getFansUserIds() {
		return fansUserIds;
	}

	/**
	 * Keeps the caller's list reference rather than copying it, as do the other list setters.
	 */
	public void setFansUserIds(List<String> fansUserIds) {
		this.fansUserIds = fansUserIds;
	}
	public int getIntegralCount() {
		return integralCount;
	}

	public void setIntegralCount(int integralCount) {
		this.integralCount = integralCount;
	}
	public List<String> getLikeVoiceIds() {
		return likeVoiceIds;
	}

	public void setLikeVoiceIds(List<String> likeVoiceIds) {
		this.likeVoiceIds = likeVoiceIds;
	}

	public List<String> getFocusUserIds() {
		return focusUserIds;
	}

	public void setFocusUserIds(List<String> focusUserIds) {
		this.focusUserIds = focusUserIds;
	}


	public List<SimpleUserVo> getFansUsers() {
		return fansUsers;
	}

	public void setFansUsers(List<SimpleUserVo> fansUsers) {
		this.fansUsers = fansUsers;
	}

	public List<SimpleUserVo> getFocusUsers() {
		return focusUsers;
	}

	public void setFocusUsers(List<SimpleUserVo> focusUsers) {
		this.focusUsers = focusUsers;
	}

	public String getBackgroundPicId() {
		return backgroundPicId;
	}

	public void setBackgroundPicId(String backgroundPicId) {
		this.backgroundPicId = backgroundPicId;
	}

	public List<UserSpaceGuestBookVo> getList() {
		return list;
	}

	public void setList(List<UserSpaceGuestBookVo> list) {
		this.list = list;
	}

	/**
	 * A plain long with no unit fixed by this class; it is independent of tokenTime.
	 */
	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public boolean isAuthenticated() {
		return isAuthenticated;
	}

	/**
	 * Stored as given; this class never derives it from accessToken or expireTime.
	 */
	public void setAuthenticated(boolean isAuthenticated) {
		this.isAuthenticated = isAuthenticated;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * An int despite the flag-like name, returned as stored (0 by default).
	 */
	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}
	/**
	 * Keyed by Integer; null until setDeviceAccess is called.
	 */
	public Map<Integer, UserDeviceAccess> getDeviceAccess() {
		return deviceAccess;
	}

	public void setDeviceAccess(Map<Integer, UserDeviceAccess> deviceAccess) {
		this.deviceAccess = deviceAccess;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public Date getLastMobileLoginTime() {
		return lastMobileLoginTime;
	}

	public void setLastMobileLoginTime(Date lastMobileLoginTime) {
		this.lastMobileLoginTime = lastMobileLoginTime;
	}

	public List<MenuVo> getMenus() {
		return menus;
	}

	public void setMenus(List<MenuVo> menus) {
		this.menus = menus;
	}

	/**
	 * Returns the stored Date, which is mutable, so changes through the returned object alter this
	 * profile too.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public List<UserVoiceVo> getUserVoiceVos() {
		return userVoiceVos;
	}

	public void setUserVoiceVos(List<UserVoiceVo> userVoiceVos) {
		this.userVoiceVos = userVoiceVos;
	}

	public String getStreeViewPicId() {
		return streeViewPicId;
	}

	public void setStreeViewPicId(String streeViewPicId) {
		this.streeViewPicId = streeViewPicId;
	}

	/**
	 * A Date, while expireTime is a long; no relation between them is computed here.
	 */
	public Date getTokenTime() {
		return tokenTime;
	}

	public void setTokenTime(Date tokenTime) {
		this.tokenTime = tokenTime;
	}


	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getUidType() {
		return uidType;
	}

	public void setUidType(int uidType) {
		this.uidType = uidType;
	}

	public int getAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(int accountStatus) {
		this.accountStatus = accountStatus;
	}

	/**
	 * A plain counter with no increment logic here; it changes only through the setter.
	 */
	public int getAccusationCount() {
		return accusationCount;
	}

	public void setAccusationCount(int accusationCount) {
		this.accusationCount = accusationCount;
	}

	public List<AccusationUserVo> getAccusationUsers() {
		return accusationUsers;
	}

	public void setAccusationUsers(List<AccusationUserVo> accusationUsers) {
		this.accusationUsers = accusationUsers;
	}

	/**
	 * No decrement happens in this class; the count changes only via setFreeDownloadTimes.
	 */
	public int getFreeDownloadTimes() {
		return freeDownloadTimes;
	}

	public void setFreeDownloadTimes(int freeDownloadTimes) {
		this.freeDownloadTimes = freeDownloadTimes;
	}
}
