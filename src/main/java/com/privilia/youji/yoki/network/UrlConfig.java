/*
 * Builds the request URLs for the app's REST backend as strings by appending fixed path segments,
 * and sometimes caller ids, to a shared host prefix. User and login endpoints follow HOST
 * directly, shared lookup and voice endpoints go through PATH, and file transfer goes under
 * upload/. The upload builder packs a recording's metadata into the query string, and separate
 * helpers derive a share page link and encrypt a login password. Nothing is stored between calls,
 * so each call rebuilds its string.
 */
package com.privilia.youji.yoki.network;

import android.net.Uri;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.utils.StringUtils;

import java.net.URLEncoder;

public class UrlConfig {
    /**
     * Read once when the class loads, so a yoki.host system property must be set before then to
     * replace the default. Every URL below starts with this value, and the segments appended after
     * it have no leading slash, so it has to end with one.
     */
    public static final String HOST = System.getProperty("yoki.host", "http://app.voiceshare.example/voiceshare/restful/");
    /**
     * Segment for the shared query endpoints; its trailing slash lets names such as
     * queryCountryList be appended directly.
     */
    public static final String PATH = "yokiCommon/";
    
    // 增加用户
    public static String getRegisterUrl() {        
        return new StringBuilder().append(HOST).append("user/register").toString();     
    }
    
    // 获取邮箱验证码
    public static String getVerificationCode() {        
        return new StringBuilder().append(HOST).append("user/getVerificationCode").toString();        
    }
    
    // 发送验证码邮件地址
    public static String sendEmailVerificationCode() {
        return new StringBuilder().append(HOST).append("user/sendEmailVerificationCode").toString();  
    }
    
    // 快速注册
    public static String quickRegister() {
        return new StringBuilder().append(HOST).append("user/quickRegister").toString();                    
    }
    
    // 登录
    public static String getLoginUrl() {        
        return new StringBuilder().append(HOST).append("login").toString();  
    }
    
    // 第三方登录
    public static String getOtherLogin() {        
        return new StringBuilder().append(HOST).append("login/otherLogin").toString();  
    }
    
    // 修改用户基本信息
    public static String getUpdateUserUrl() {
        return new StringBuilder().append(HOST).append("user/updateUser").toString();
    }
    
    // 修改当前用户密码
    public static String updatePassword() {
        return new StringBuilder().append(HOST).append("user/updatePassword").toString();
    }
    
    // 用户登出
    public static String getLogoutUrl() {
        return new StringBuilder().append(HOST).append("login/logout").toString();
    }
        
    // 查询国家数据
    public static String queryCountryList() {
        return new StringBuilder().append(HOST).append(PATH).append("queryCountryList").toString();
    }
    
    // 查询举报原因
    public static String queryReportReason() {
        return new StringBuilder().append(HOST).append(PATH).append("reason").toString();
    }
    
    // 根据发音id查询声音
    public static String queryVoiceByFileId() {
        return new StringBuilder().append(HOST).append(PATH).append("queryVoiceByFileId").toString();
    }
    
    // 查询举报原因列表(举报用户)
    public static String queryReportUserReason() {
        return new StringBuilder().append(HOST).append(PATH).append("reasonForUser").toString();
    }
    
    // 查询城市数据
    public static String queryCityList() {
        return new StringBuilder().append(HOST).append(PATH).append("queryCityList").toString();
    }
    
    // 根据用户id查询用户
    public static String queryUserById(String userId) {
        // The userId is placed as given, with no encoding, between user/ and /queryUserById.
        return new StringBuilder().append(HOST).append("user/").append(userId).append("/queryUserById").toString();
    }
    
    // 评论该声音
    public static String commentMessage() {
        return new StringBuilder().append(HOST).append(PATH).append("commentMessage").toString();
    }
    
    // 删除该评论
    public static String deleteCommentMessage(String commentId) {
        // commentId becomes a path segment right after PATH, giving HOST + yokiCommon/ + id +
        // /deleteCommentMessage.
        return new StringBuilder().append(HOST).append(PATH).append(commentId).append("/deleteCommentMessage").toString();
    }
    
    // 關注用戶 
    public static String focusUser() {
        return new StringBuilder().append(HOST).append("user/").append("focusUser").toString();
    }
    
    // 脫離關注 
    public static String deleteFansAndFoucus() {
        return new StringBuilder().append(HOST).append("user/").append("deleteFansAndFoucus").toString();
    }

    // 根据文件id获取文件地址
    public static String getImageUrl(String picId) {
        // MediaService also streams a voice through this display path when the voice has no local
        // path.
        return new StringBuilder().append(HOST).append("upload/showPic/").append(picId).toString();
    }
    
    // 根据文件id获取用户背景
    public static String getImageBgUrl(String picId) {
        // Returns exactly the same URL as getImageUrl for the same id.
        return new StringBuilder().append(HOST).append("upload/showPic/").append(picId).toString();
    }

    // 多图片上传文件
    public static String getUploadUrl() {
        return new StringBuilder().append(HOST).append("upload/").append("attachsUpload").toString();
    }

    // 查询关键字列表
    public static String queryKeyWordList() {
        return new StringBuilder().append(HOST).append(PATH).append("queryKeyWordList").toString();
    }

    // 查询城市声音关键字列表
    public static String queryCityVoiceKeyWordList() {
        return new StringBuilder().append(HOST).append(PATH).append("queryCityVoiceKeyWordList").toString();
    }
    
    // 查询景点列表
    public static String queryViewSpotList() {
        return new StringBuilder().append(HOST).append(PATH).append("queryViewSpotList").toString();
    }
    
    // 根据参数查询声音信息
    public static String queryVoicesByParams() {
        return new StringBuilder().append(HOST).append(PATH).append("queryVoicesByParams").toString();
    }
    
    // 获得分享链接
    public static String getVoicePlay(String shareVoiceId) {
        // String.replace drops every occurrence of restful/ in HOST. A host ending in
        // voiceshare/restful/ therefore gives a share page at voiceshare/voicePlays.html?fileId=
        // followed by the id.
        String host = HOST.replace("restful/", "");
        return new StringBuilder().append(host).append("voicePlays.html?fileId=").append(shareVoiceId).toString();
    }

    // 声音文件上传
    public static String voiceFileUpload(String keyIds, String keyNames, String voiceName,
            String continentId, String streetviewPicId, int shareType, NoteItemModel noteItemModel) {
        // All metadata travels in the query string. Names and text are percent encoded before
        // appending, while ids and numbers are appended as given.
        StringBuilder strbuffer = new StringBuilder(HOST).append("upload/").append("voiceFileUpload?");
        // URLEncoder.encode uses the platform default charset and turns spaces into plus signs,
        // whereas Uri.encode below turns them into %20.
        strbuffer.append("keyIds=").append(URLEncoder.encode(keyIds));
        strbuffer.append("&keyNames=").append(Uri.encode(keyNames));
        strbuffer.append("&voiceName=").append(Uri.encode(voiceName));
        // Concatenating with an empty string turns the length into text, so a length of 12 appends
        // voiceLength=12.
        strbuffer.append("&voiceLength=").append(noteItemModel.getVoiceLength() + "");
        strbuffer.append("&continentId=").append(continentId);
        strbuffer.append("&countryName=").append(Uri.encode(noteItemModel.getCountry()));
        strbuffer.append("&cityName=").append(Uri.encode(noteItemModel.getCity()));
        strbuffer.append("&longitude=").append(noteItemModel.getLongitude());
        strbuffer.append("&latitude=").append(noteItemModel.getLatitude());
        // The saveVoice parameter is sent only when StringUtils reports the content non-empty;
        // otherwise it is left out entirely.
        if (StringUtils.isNotEmptyString(noteItemModel.getContent())) {
            strbuffer.append("&saveVoice=").append(URLEncoder.encode(noteItemModel.getContent()));
        }        
        // 定位的站点照片
        if (StringUtils.isNotEmptyString(streetviewPicId)) {
            // The parameter is spelled streeViewPicId and is added only for a non-empty id.
            strbuffer.append("&streeViewPicId=").append(streetviewPicId);
        }
        // shareType is always appended last, so the string never ends with a trailing ampersand.
        strbuffer.append("&shareType=").append(shareType);
        return strbuffer.toString();
    }
    
    // 下载声音动画
    public static String downLoadVoice(String cityId, String userId) {
        // cityId and userId become two consecutive path segments; ids 12 and 34 give
        // downLoadVoice/12/34.
        return new StringBuilder().append(HOST).append("upload/downLoadVoice/").append(cityId).append("/").append(userId).toString();
    }
    
    // 收藏声音
    public static String setLikeVoice() {
        return new StringBuilder().append(HOST).append("user/").append("setLikeVoice").toString();
    }
    
    // 删除收藏声音 
    public static String deleteLikeVoices() {
        return new StringBuilder().append(HOST).append("user/").append("deleteLikeVoices").toString();
    }
    
    // 查询用户
    public static String queryUsers() {
        return new StringBuilder().append(HOST).append("user/").append("queryUsers").toString();        
    }
    
    // 举报用户
    public static String reportUser() {
        return new StringBuilder().append(HOST).append("user/").append("reportUser").toString();        
    }
    
    // 举报声音
    public static String reportVoice() {
        return new StringBuilder().append(HOST).append(PATH).append("reportVoice").toString();
    }
    
    // 查询常用keyword
    public static String queryCommonList() {
        return new StringBuilder().append(HOST).append(PATH).append("queryCommonList").toString();
    }
    //查詢所有祖國和城市的數據
    public static String queryCityListNew(){
        return new StringBuilder().append(HOST).append(PATH).append("queryCityListNew").toString();
    }
    
    // 評級用戶評論的聲音
    public static String optVoiceScore() {
        return new StringBuilder().append(HOST).append(PATH).append("optVoiceScore").toString();
    }
    
    // 提交声音购买
    public static String voicePay() {
        return new StringBuilder().append(HOST).append(PATH).append("voicePay").toString();
    }
    
    // 生成订单
    public static String placeOrder() {
        return new StringBuilder().append(HOST).append(PATH).append("placeOrder").toString();
    }
    
    // 加密用户登录密码，密钥为用户名补零或截取到8位
    public static String encryptUserPassword(String email, String pwd) {   
        // The email must not be null, because its length is read first.
        int emailLen = email.length();
        int count = 8 - emailLen;
        String subEmail = email;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                subEmail += "0";
            }
        } else if (count < 0) {
            subEmail = email.substring(0, 8);
        }
        String encrypt = "";
        try { 
            // Any exception from DESEncryption.encrypt is rethrown as an unchecked
            // RuntimeException whose message includes the original exception's text.
            encrypt = DESEncryption.encrypt(pwd, subEmail);
        } catch (Exception e) {
            throw new RuntimeException("密码加密失败" + e);
        }
        return encrypt;
    }
}
