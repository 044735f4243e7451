/*
 * Lazily created singleton that caches the logged-in user's UserVo. getLoginInfo loads the user
 * from YokiDBUtils on first use and fills its followed-user, fan and liked-voice id lists by
 * parsing stored strings. Later calls return the cached object until setLoginInfoNull or
 * deleteLoginInfo drops it. The like-voice methods change the cached list and write the whole list
 * back to the database, and they expect getLoginInfo to have filled mLoginInfo first.
 */
package com.privilia.youji.yoki.controller;

import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.UserOtherModel;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginController {
    private static LoginController mLoginController = null;
    private UserVo mLoginInfo;

    public static LoginController getInstance(){
        if (mLoginController==null) {
            mLoginController = new LoginController();
        }
        return mLoginController;
    }

    public UserVo getLoginInfo(){
        if (mLoginInfo == null){
            mLoginInfo = YokiDBUtils.getInstance().getUserLoginInfo();
            final UserOtherModel userOtherModel = YokiDBUtils.getInstance().getUserOtherInfo();
            // With no extra-info row, the user is returned without any of the three id lists being
            // set.
            if (userOtherModel == null)
                return mLoginInfo;
            List<String> focusUserIds = new ArrayList<String>();
            List<String> fansUserIds = new ArrayList<String>();
            List<String> likeVoiceIds = new ArrayList<String>();
            if (StringUtils.isNotEmptyString(userOtherModel.getFocusUserIds())) {
                // The stored form is a printed list: "[a, b]" becomes "a,b" and then ["a", "b"].
                // Every space is removed, including any inside an id.
                String listToString = userOtherModel.getFocusUserIds().replace("[", "").replace("]", "").replace(" ", "");
                String[] ids = listToString.split(",");
                focusUserIds.addAll(Arrays.asList(ids));
            }
            if (StringUtils.isNotEmptyString(userOtherModel.getFansUserIds())) {
                String listToString = userOtherModel.getFansUserIds().replace("[", "").replace("]", "").replace(" ", "");
                String[] ids = listToString.split(",");
                fansUserIds.addAll(Arrays.asList(ids));
            }
            if (StringUtils.isNotEmptyString(userOtherModel.getLikeVoiceIds())) {
                String listToString = userOtherModel.getLikeVoiceIds().replace("[", "").replace("]", "").replace(" ", "");
                // For a stored "[]" the stripped string is empty; this check keeps the list empty,
                // because split on an empty string returns one empty element.
                String[] ids = listToString.isEmpty() ? new String[0] : listToString.split(",");
                likeVoiceIds.addAll(Arrays.asList(ids));
            }
            mLoginInfo.setFocusUserIds(focusUserIds);
            mLoginInfo.setFansUserIds(fansUserIds);
            mLoginInfo.setLikeVoiceIds(likeVoiceIds);
        }
        return mLoginInfo;
    }

    public void addLikeVoice(String voiceFileId) {
        List<String> likeVoiceIds = mLoginInfo.getLikeVoiceIds();
        // The contains check keeps the same id from being added twice.
        if (!likeVoiceIds.contains(voiceFileId)) {
            likeVoiceIds.add(voiceFileId);
        }
        mLoginInfo.setLikeVoiceIds(likeVoiceIds);
        // The whole list is persisted after each single change.
        YokiDBUtils.getInstance().updateLikeVoiceIds(likeVoiceIds);
    }

    public void removeLikeVoice(String voiceFileId) {
        List<String> likeVoiceIds = mLoginInfo.getLikeVoiceIds();
        // remove(Object) deletes the first equal entry; an id that is absent leaves the list
        // unchanged but is still written back.
        if (likeVoiceIds.contains(voiceFileId)) {
            likeVoiceIds.remove(voiceFileId);
        }
        mLoginInfo.setLikeVoiceIds(likeVoiceIds);
        YokiDBUtils.getInstance().updateLikeVoiceIds(likeVoiceIds);
    }

    public void removeLikeVoiceList(List<String> voiceFileIds) {
        for (String id : voiceFileIds) {
            // Each removal does its own database write, one per id.
            removeLikeVoice(id);
        }
    }

    public boolean isLikeVoice(String voiceFileId) {
        return mLoginInfo.getLikeVoiceIds().contains(voiceFileId);
    }

    public void updateUserPicId(String user_pic_id) {
        // Loading here skips the list parsing in getLoginInfo, and getLoginInfo won't run it later
        // because mLoginInfo is no longer null.
        if (mLoginInfo == null) {
            mLoginInfo = YokiDBUtils.getInstance().getUserLoginInfo();
        }
        // Changes only the cached object; nothing is written to the database.
        mLoginInfo.setUserPicId(user_pic_id);
    }

    public void updateFreeDownloadTimes(int dataRemain) {
        if (mLoginInfo == null) {
            mLoginInfo = YokiDBUtils.getInstance().getUserLoginInfo();
        }
        mLoginInfo.setFreeDownloadTimes(dataRemain);
    }

    public void deleteLoginInfo(){
        // Clears the cache before deleting the stored login, so the next getLoginInfo reads from
        // the database again.
        setLoginInfoNull();
        YokiDBUtils.getInstance().deleteUserLogin();
    }

    public void setLoginInfoNull(){
        mLoginInfo = null;
    }
}
