/*
 * Keeps the app's local data in a LitePal database: the logged-in user and their follow and like
 * lists, voice notes, offline voice records, downloaded zip records, and country and city lists.
 * One shared instance is used, and building it opens the database. Login data is one UserVo row
 * plus one UserOtherModel row, and the getters return the first row they find. Many methods read
 * the current user id from LoginController and dereference its login info, so a user must be
 * logged in before they are called.
 */
package com.privilia.youji.yoki.dao;

import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.model.CityVo;
import com.privilia.youji.yoki.model.CountryVo;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.model.OfflineDownZipModel;
import com.privilia.youji.yoki.model.UserOtherModel;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.model.UserVoiceVo;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.utils.StringUtils;

import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

/**
 * 功能: 本地数据库操作 <br>
 * 1.登陆信息保存
 */
public class YokiDBUtils {

    /**
     * Shared instance, created by the first getInstance call and reused after that.
     */
    private static YokiDBUtils sInstance;

    /**
     * Private, so instances only come from getInstance.
     */
    private YokiDBUtils() {
        // Opens the LitePal database, creating its tables if needed, so later queries find them.
        Connector.getDatabase();
    }

    public static YokiDBUtils getInstance() {
        if (sInstance == null) {
            sInstance = new YokiDBUtils();
        }
        return sInstance;
    }


    /**
     * 保存/更新 用户登陆信息
     *
     * @param userVo
     */
    public void saveUserLoginInfo(UserVo userVo) {
        // userId is the key. An existing row is updated in place, so the same user never gets a
        // second UserVo row; a different user replaces the stored one, and the cached login
        // follows it.
        if (hasUserLoginInfo(userVo.getUserId())) {
            userVo.updateAll("userId=?", userVo.getUserId());
        } else {
            deleteUserLogin();
            LoginController.getInstance().setLoginInfoNull();
            userVo.save();
        }

        // Runs on both the update path and the new-user path, so the follow and like lists are
        // rewritten on every save.
        saveUserOtherModel(userVo);

    }

    /**
     * Each list is stored as its toString text; for example, an ArrayList holding 3 and 7 becomes
     * "[3, 7]". A list that ListUtils.isNotNull rejects leaves its column unset.
     */
    public void saveUserOtherModel(UserVo userVo) {
        // The user's row is replaced, so getUserOtherInfo reads the lists saved last.
        DataSupport.deleteAll(UserOtherModel.class, "userId = ?", userVo.getUserId());
        UserOtherModel userOtherModel = new UserOtherModel();
        userOtherModel.setUserId(userVo.getUserId());
        if (ListUtils.isNotNull(userVo.getFansUserIds())) {
            userOtherModel.setFansUserIds(userVo.getFansUserIds().toString());
        }
        if (ListUtils.isNotNull(userVo.getFocusUserIds())) {
            userOtherModel.setFocusUserIds(userVo.getFocusUserIds().toString());
        }
        if (ListUtils.isNotNull(userVo.getLikeVoiceIds())) {
            userOtherModel.setLikeVoiceIds(userVo.getLikeVoiceIds().toString());
        }
        userOtherModel.save();
    }

    /**
     * Returns the first UserOtherModel row whatever its userId, or null when the table is empty.
     * saveUserLoginInfo and deleteUserLogin keep this to the current user's row.
     */
    public UserOtherModel getUserOtherInfo() {
        List<UserOtherModel> userLoginModels = DataSupport.findAll(UserOtherModel.class);
        if (ListUtils.isNull(userLoginModels)) {
            return null;
        }
        return userLoginModels.get(0);
    }

    /**
     * Needs both a stored UserOtherModel row and a logged-in user, because both results are
     * dereferenced. The new list text replaces the stored one on the rows of the current user id.
     */
    public void updateLikeVoiceIds(List<String> likeVoiceIds) {
        UserOtherModel userOtherModel = getUserOtherInfo();
        userOtherModel.setLikeVoiceIds(likeVoiceIds.toString());
        userOtherModel.updateAll("userId=?", LoginController.getInstance().getLoginInfo().getUserId());
    }

    /**
     * 是否有登陆信息
     *
     * @param userId
     * @return
     */
    public boolean hasUserLoginInfo(String userId) {
        // True when at least one UserVo row carries this id.
        List<UserVo> userLoginModels = DataSupport.where("userId = ?", userId).find(UserVo.class);
        return ListUtils.isNotNull(userLoginModels);
    }

    /**
     * 获取用户登陆信息
     *
     * @return
     */
    public UserVo getUserLoginInfo() {
        // Returns the first stored UserVo, or null when none is saved.
        List<UserVo> userLoginModels = DataSupport.findAll(UserVo.class);
        if (ListUtils.isNull(userLoginModels)) {
            return null;
        }
        return userLoginModels.get(0);
    }

    /**
     * 删除登录信息
     */
    public void deleteUserLogin() {
        // Both tables are cleared together so no follow or like data outlives its login.
        DataSupport.deleteAll(UserVo.class);
        DataSupport.deleteAll(UserOtherModel.class);
    }

    ////////////////////////以下是我的便签操作方法////////////////////////

    public void saveNoteItemModel(NoteItemModel model) {
        // voicePath acts as the note's key: rows with the same path are updated, and otherwise a
        // new row is inserted.
        if (hasNoteItem(model.getVoicePath())) {
            model.updateAll("voicePath = ?", model.getVoicePath());
        } else {
            model.save();
        }
    }

    public boolean hasNoteItem(String voicePath) {
        List<NoteItemModel> noteItemModels = DataSupport.where("voicePath = ?", voicePath).find(NoteItemModel.class);
        return ListUtils.isNotNull(noteItemModels);
    }


    public List<NoteItemModel> getNoteItemList() {
        List<NoteItemModel> noteItemModels = null;
        // Returns null rather than an empty list when no user is logged in or the user id is
        // empty; otherwise the user's notes come newest first by time.
        if (LoginController.getInstance().getLoginInfo() != null && StringUtils.isNotEmptyString(LoginController.getInstance().getLoginInfo().getUserId())) {
            noteItemModels = DataSupport.order("time desc")
                    .where("userId = ?", LoginController.getInstance().getLoginInfo().getUserId())
                    .find(NoteItemModel.class);
        }
        return noteItemModels;
    }

    public NoteItemModel getNoteItem(String voicePath) {
        List<NoteItemModel> noteItemModels = DataSupport.where("voicePath = ?", voicePath).find(NoteItemModel.class);
        // First note with this path, or null.
        return ListUtils.isNotNull(noteItemModels) ? noteItemModels.get(0) : null;
    }

    /**
     * 获取当前用户已分享的便签列表
     *
     * @return
     */
    public List<NoteItemModel> getUploadNoteList() {
        // A note counts as shared once its shareVoiceId is set. The list is newest first and needs
        // a logged-in user.
        return DataSupport.order("time desc")
                .where("userId = ? and shareVoiceId is not null", LoginController.getInstance().getLoginInfo().getUserId())
                .find(NoteItemModel.class);
    }

    public void deleteUploadNote(String voicePath) {
        // Deletes only the current user's note with this path.
        DataSupport.deleteAll(NoteItemModel.class, "voicePath = ? and userId = ?",
                voicePath, LoginController.getInstance().getLoginInfo().getUserId());
    }

    public void saveOfflineUserVoiceVo(UserVoiceVo userVoiceVo) {
        // Always inserts and does no duplicate check, so repeated calls add more rows.
        userVoiceVo.save();
    }

    public List<UserVoiceVo> getOfflineUserVoiceList(String cityId) {
        return DataSupport.where("cityId = ?",
                cityId).find(UserVoiceVo.class);
    }

    public boolean hasOfflineUserVoiceList(String cityId) {
        List<UserVoiceVo> userVoiceVos = DataSupport.where("cityId = ?",
                cityId).find(UserVoiceVo.class);
        // Runs the same query as getOfflineUserVoiceList, reduced to whether any row exists.
        return !ListUtils.isNull(userVoiceVos);
    }


    ////////////////////////以下是离线数据操作方法////////////////////////

    public void saveOfflineDownZip(OfflineDownZipModel offline) {
        offline.save();
    }

    public List<OfflineDownZipModel> getOfflineDownZip() {
        // Only the current user's zip records are returned.
        return DataSupport.where("userId = ?",
                LoginController.getInstance().getLoginInfo()
                        .getUserId()).find(OfflineDownZipModel.class);
    }

    public void deleteOfflineDownZip(String filePath) {
        DataSupport.deleteAll(OfflineDownZipModel.class, "filePath = ? and userId = ?",
                filePath, LoginController.getInstance().getLoginInfo().getUserId());
    }

    public void deleteAllOffline() {
        // Unlike deleteOfflineDownZip, this removes the zip records of every user.
        DataSupport.deleteAll(OfflineDownZipModel.class);
    }


    /**
     * 国家的方法
     */

    public void saveCountryList(List<CountryVo> listVos) {
        // The new list replaces the stored countries of its continent.
        DataSupport.deleteAll(CountryVo.class, "continentId = ?", String.valueOf(listVos.get(0).getContinentId()));
        // Every entry is assumed to share the first entry's continentId. An empty list throws at
        // get(0) before anything is deleted.
        DataSupport.saveAll(listVos);
    }

    public List<CountryVo> getCountryList(String continentId) {
        // The id is matched as a string, the same form saveCountryList deletes by.
        return DataSupport.where("continentId = ?", continentId).find(CountryVo.class);
    }

    /**
     * 城市的方法
     */
    public void saveCityList(List<CityVo> listVos) {
        // The new list replaces the stored cities of its country.
        DataSupport.deleteAll(CityVo.class, "continentId = ? and countryId = ?",
                String.valueOf(listVos.get(0).getContinentId()), listVos.get(0).getCountryId());
        // Entries are assumed to share the first entry's continent and country; an empty list
        // throws at get(0).
        DataSupport.saveAll(listVos);
    }

    public List<CityVo> getCityList(String continentId, String countryId) {
        return DataSupport.where("continentId = ? and countryId = ?",
                continentId, countryId).find(CityVo.class);
    }


}
