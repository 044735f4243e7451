/*
 * Shows one user's personal space and lets the viewer act on it. It loads the profile whose id
 * comes in the intent, then fills the avatar, background, name, description, fan and focus counts
 * and the guest book from it. The viewer can post or reply to messages, delete or report them, and
 * follow the user. Each request goes through RequestManager with an action id, and onSuccess
 * switches on that id. The reply target and the message being deleted or reported are kept in
 * fields between the adapter callback and the later response. On the logged-in user's own room an
 * extra toolbar is wired and an update command is registered in onCreate and removed in onDestroy;
 * on other rooms the follow button is shown instead.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.commandcenter.CommandIds;
import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.privilia.youji.yoki.commandcenter.ICommand;
import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.imageloader.AsyncImageLoader;
import com.privilia.youji.yoki.model.UserSpaceGuestBookVo;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.splash.GuidePageActivity;
import com.privilia.youji.yoki.ui.adapter.CommentAdapter;
import com.privilia.youji.yoki.utils.InputSoftUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.privilia.youji.yoki.widget.CircleImageView;
import com.privilia.youji.yoki.widget.CustomPopupMenuDialog;
import com.privilia.youji.yoki.widget.DialogType;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人空间：头像、背景、昵称、描述、留言板、关注与粉丝；自己的空间还有喜欢的声音、我的云语音、缓存、编辑资料、帮助
 */
public class PersonalRoomActivity extends Activity implements View.OnClickListener,
        RequestManager.RequestListener, CommentAdapter.CommentCallBack {

    /**
     * Intent extra key for the id of the user whose room is shown. onCreate calls equals on the
     * value, so every caller must supply it.
     */
    public static final String INTENT_KEY_USERID = "_INTENT_KEY_USERID";

    /**
     * 请求handler标志
     */
    private static final int VOLLEY_GET_USER = 0x61;
    /**
     * These ids, with VOLLEY_GET_USER above, go out with each request and come back as actionId in
     * onSuccess, which picks the handler by them. They must stay distinct; onError shows the same
     * toast for all of them.
     */
    private static final int VOLLEY_POST_COMMENT = 0x62;
    private static final int VOLLEY_POST_DELETE_COMMENT = 0x63;
    private static final int VOLLEY_GET_REPORT_REASON = 0x64;
    private static final int VOLLEY_POST_REPORT = 0x65;
    private static final int VOLLEY_POST_FOCUS = 0x66;

    private ImageView mBgImage;
    private CircleImageView mHeadImage;
    private TextView mNickNameText;
    private TextView mDescriptionText;
    private TextView mFocusBtn;
    private TextView mFansText;
    private TextView mFocusText;
    private EditText mCommentEdit;
    private ListView mListView;
    private CommentAdapter mCommentAdapter;

    private String mUserId;
    private boolean isMyRoom;// 是否是自己的空间
    /**
     * Null until the first VOLLEY_GET_USER response is parsed in showUserInfo. The fans, focus and
     * like clicks read it, so they rely on that response having arrived.
     */
    private UserVo mUserVo;
    private UserSpaceGuestBookVo mReplyItem = null;// 回复的留言，null 为直接留言
    /**
     * Set by onCommentDelete and onCommentReport, then read later when the delete response arrives
     * or a report reason is picked in the dialog.
     */
    private UserSpaceGuestBookVo mOperateItem = null;// 删除或举报的留言

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_room);

        mUserId = getIntent().getStringExtra(INTENT_KEY_USERID);
        // With nobody logged in (a visitor), the room is not one's own.
        UserVo loginInfo = LoginController.getInstance().getLoginInfo();
        isMyRoom = loginInfo != null && mUserId.equals(loginInfo.getUserId());

        // initView reads isMyRoom to choose the toolbar or the follow button, so it must run after
        // the flag is set. getUserInfo fills these views only when its response returns.
        initView();
        getUserInfo();

        // 个人资料修改后刷新
        if (isMyRoom) {
            // The listener is keyed by the command id, and onDestroy unregisters it under the same
            // isMyRoom condition. Any later post of the command refetches the profile.
            CommandsCenter.regist(CommandIds.COMMAND_UPDATE_PERSONAL_ROOM, new ICommand() {
                @Override
                public void execute(Object[] message) {
                    getUserInfo();
                }
            });
        }
    }

    /**
     * Finds the views and routes their clicks to onClick, which switches on the view id. The
     * comment adapter reports row actions back through the CommentCallBack methods below.
     */
    private void initView() {
        findViewById(R.id.leftbtn).setOnClickListener(this);
        mBgImage = (ImageView) findViewById(R.id.personal_room_bg_image);
        mHeadImage = (CircleImageView) findViewById(R.id.personal_room_headimage);
        mNickNameText = (TextView) findViewById(R.id.personal_room_nickname);
        mDescriptionText = (TextView) findViewById(R.id.personal_room_description);
        mFocusBtn = (TextView) findViewById(R.id.personal_room_focusbtn);
        mFocusBtn.setOnClickListener(this);
        mFansText = (TextView) findViewById(R.id.personal_room_fans);
        mFansText.setOnClickListener(this);
        mFocusText = (TextView) findViewById(R.id.personal_room_focus);
        mFocusText.setOnClickListener(this);
        mCommentEdit = (EditText) findViewById(R.id.personal_room_comment_edit);
        findViewById(R.id.personal_room_sendbtn).setOnClickListener(this);

        // 自己的空间不能关注自己，但有自己的功能栏
        if (isMyRoom) {
            findViewById(R.id.personal_room_mylayout).setVisibility(View.VISIBLE);
            findViewById(R.id.personal_room_likebtn).setOnClickListener(this);
            findViewById(R.id.personal_room_cloudbtn).setOnClickListener(this);
            findViewById(R.id.personal_room_cachebtn).setOnClickListener(this);
            findViewById(R.id.personal_room_editbtn).setOnClickListener(this);
            findViewById(R.id.personal_room_helpbtn).setOnClickListener(this);
        } else {
            mFocusBtn.setVisibility(View.VISIBLE);
        }

        mListView = (ListView) findViewById(R.id.personal_room_listview);
        mCommentAdapter = new CommentAdapter(this);
        mCommentAdapter.setCommentCallBack(this);
        mListView.setAdapter(mCommentAdapter);
    }

    /**
     * Requests the owner's profile, guest book included. The answer comes to onSuccess as
     * VOLLEY_GET_USER. It is also called again after a follow and on the update command, to redraw
     * the header with current data.
     */
    private void getUserInfo() {
        RequestManager.getInstance().getWithHeader(UrlConfig.queryUserById(mUserId), null, this, VOLLEY_GET_USER);
    }

    /**
     * Parses the profile JSON and redraws the whole header and list. The counts are list sizes, so
     * three fans show as "粉丝 3". The guest book is replaced outright, so the operate id is reset
     * to -1 to close any bar opened on an old row.
     */
    private void showUserInfo(String response) {
        mUserVo = JSON.parseObject(response, UserVo.class);
        AsyncImageLoader.showImageHead(this, mUserVo.getUserPicId(), mHeadImage);
        AsyncImageLoader.showImageBg(this, mUserVo.getBackgroundPicId(), mBgImage, 0);
        mNickNameText.setText(mUserVo.getNickName());
        mDescriptionText.setText(mUserVo.getUserDescription());
        mFansText.setText("粉丝 " + mUserVo.getFansUsers().size());
        mFocusText.setText("关注 " + mUserVo.getFocusUsers().size());
        mCommentAdapter.setDataList(mUserVo.getList());
        mCommentAdapter.setOperateId(-1);
        mCommentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftbtn:
                finish();
                break;
            case R.id.personal_room_sendbtn:
                commitComment();
                break;
            case R.id.personal_room_focusbtn:
                // Posts the shown user's id to follow. onSuccess toasts the outcome and refetches
                // the profile so the fan count updates.
                Map<String, String> paramsValue = new HashMap<String, String>();
                paramsValue.put("userId", mUserId);
                RequestManager.getInstance().postWithHeader(UrlConfig.focusUser(), paramsValue, this, VOLLEY_POST_FOCUS);
                break;
            case R.id.personal_room_fans:
                // The list is cast to Serializable for the extra, so its runtime class must
                // implement Serializable or the cast throws.
                startFocusFans(FocusFansActivity.TYPE_FANS, mUserVo.getFansUsers());
                break;
            case R.id.personal_room_focus:
                startFocusFans(FocusFansActivity.TYPE_FOCUS, mUserVo.getFocusUsers());
                break;
            case R.id.personal_room_likebtn:
                Intent likeIntent = new Intent(this, VoiceLikeActivity.class);
                likeIntent.putExtra(VoiceLikeActivity.INTENT_KEY_VALUE, (Serializable) mUserVo.getUserVoiceVos());
                startActivity(likeIntent);
                break;
            case R.id.personal_room_cloudbtn:
                startActivity(new Intent(this, MyCloudVoiceActivity.class));
                break;
            case R.id.personal_room_cachebtn:
                startActivity(new Intent(this, CacheActivity.class));
                break;
            case R.id.personal_room_editbtn:
                Intent editIntent = new Intent(this, PersonalActivity.class);
                editIntent.putExtra(PersonalActivity.INTENT_KEY_FROM, PersonalActivity.INTENT_FROM_PERSONAL);
                startActivity(editIntent);
                break;
            case R.id.personal_room_helpbtn:
                Intent helpIntent = new Intent(this, GuidePageActivity.class);
                helpIntent.putExtra("is_show_titlelayout", true);
                startActivity(helpIntent);
                break;
            default:
                break;
        }
    }

    /**
     * The type tells FocusFansActivity whether the list holds fans or followed users.
     */
    private void startFocusFans(int type, List list) {
        Intent intent = new Intent(this, FocusFansActivity.class);
        intent.putExtra(FocusFansActivity.INTENT_KEY_TYPE, type);
        intent.putExtra(FocusFansActivity.INTENT_KEY_VALUE, (Serializable) list);
        startActivity(intent);
    }

    /**
     * 留言，回复时带上被回复人
     */
    private void commitComment() {
        // The text is trimmed first, so a message of only spaces reaches the empty check as an
        // empty string.
        String content = mCommentEdit.getText().toString().trim();
        if (StringUtils.isEmptyString(content)) {
            Toast.makeText(this, "留言不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> paramsValue = new HashMap<String, String>();
        paramsValue.put("spaceUserId", mUserId);
        paramsValue.put("content", content);
        // A reply adds the target's id and nickname. mReplyItem is cleared only after a successful
        // post, so after an error the next send is still a reply.
        if (mReplyItem != null) {
            paramsValue.put("atUserId", mReplyItem.getUserId());
            paramsValue.put("atUserNickName", mReplyItem.getNickName());
        }
        RequestManager.getInstance().postWithHeader(UrlConfig.commentMessage(), paramsValue, this, VOLLEY_POST_COMMENT);
    }

    @Override
    public void onCommentReply(int position) {
        // Remembers the row as the reply target, shows "@nickname" as the hint and closes any open
        // operation bar.
        mReplyItem = mCommentAdapter.getItem(position);
        mCommentEdit.setHint("@" + mReplyItem.getNickName());
        mCommentEdit.requestFocus();
        closeOperate();
    }

    @Override
    public void onCommentDelete(int position) {
        // The comment id goes in the URL with empty params. The row is removed only when onSuccess
        // gets "true".
        mOperateItem = mCommentAdapter.getItem(position);
        RequestManager.getInstance().postWithHeader(UrlConfig.deleteCommentMessage(mOperateItem.getCommentId()),
                new HashMap<String, String>(), this, VOLLEY_POST_DELETE_COMMENT);
    }

    @Override
    public void onCommentReport(int position) {
        mOperateItem = mCommentAdapter.getItem(position);
        // Fetches the reason list first. The report itself is sent only after a reason is picked
        // in the dialog that onSuccess opens.
        RequestManager.getInstance().getWithHeader(UrlConfig.queryReportUserReason(), null, this, VOLLEY_GET_REPORT_REASON);
    }

    @Override
    public void onCommentShowOperate(int position) {
        // The adapter opens the operation bar on this row; -1, as set by closeOperate, means no
        // row is open.
        mCommentAdapter.setOperateId(position);
        mCommentAdapter.notifyDataSetChanged();
    }

    @Override
    public int[] onLocationInScreen(int position, View convertView, ViewGroup parent) {
        // Gives the adapter the row's on-screen x and y, in that order.
        int[] location = new int[2];
        convertView.getLocationOnScreen(location);
        return location;
    }

    /**
     * 展开的操作栏超出列表底部时，列表向上滚动
     */
    @Override
    public void onScrollDown(int len, int itemHeight) {
        int[] location = new int[2];
        mListView.getLocationOnScreen(location);
        // The list is scrolled by the part of the bar that hangs below it. For example, with len
        // 1500, itemHeight 200, the list top at 300 and height 1200, the result is 1500 + 200 -
        // 300 - 1200 = 200, so it scrolls 200 px over 200 ms. A result of zero or less means the
        // bar fits, and nothing scrolls.
        int distance = len + itemHeight - location[1] - mListView.getHeight();
        if (distance > 0) {
            mListView.smoothScrollBy(distance, 200);
        }
    }

    private void closeOperate() {
        mCommentAdapter.setOperateId(-1);
        mCommentAdapter.notifyDataSetChanged();
    }

    /**
     * 选择举报原因
     */
    private void showReportReason(final List<String> reasons) {
        // The clicked position indexes the same reasons list passed to setDialogListItemsData, so
        // both must keep the same order.
        CustomPopupMenuDialog d = new CustomPopupMenuDialog(this, null, "举报原因",
                new CustomPopupMenuDialog.OnPopupMenuItemClickListener() {
                    @Override
                    public void onPopupMenuItemClick(Dialog dialog, int position) {
                        Map<String, String> paramsValue = new HashMap<String, String>();
                        // The report names the author of the chosen message, not the room owner.
                        paramsValue.put("userId", mOperateItem.getUserId());
                        paramsValue.put("reason", reasons.get(position));
                        RequestManager.getInstance().postWithHeader(UrlConfig.reportUser(), paramsValue,
                                PersonalRoomActivity.this, VOLLEY_POST_REPORT);
                        dialog.dismiss();
                    }
                }, DialogType.POPUPMENU_DIALOG_MODELESS);
        d.setDialogListItemsData(reasons, null);
        d.show();
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String url, int actionId) {
        // Boolean.valueOf is true only for "true", ignoring case; any other text, such as a JSON
        // object, gives false. The flag is used only by the delete, report and focus cases.
        boolean flag = Boolean.valueOf(response);
        switch (actionId) {
            case VOLLEY_GET_USER:
                showUserInfo(response);
                break;
            case VOLLEY_POST_COMMENT:
                // The response is the new message, which the adapter adds to its list. The input,
                // hint and reply target are then reset, so the next send is a plain message.
                mCommentAdapter.addComment(JSON.parseObject(response, UserSpaceGuestBookVo.class));
                mCommentAdapter.notifyDataSetChanged();
                mCommentEdit.setText("");
                mCommentEdit.setHint("");
                mReplyItem = null;
                InputSoftUtils.hideInputKeyWord(mCommentEdit);
                break;
            case VOLLEY_POST_DELETE_COMMENT:
                if (flag) {
                    mCommentAdapter.deleteItem(mOperateItem);
                    closeOperate();
                }
                Toast.makeText(this, flag ? "删除成功" : "删除失败", Toast.LENGTH_SHORT).show();
                break;
            case VOLLEY_GET_REPORT_REASON:
                // The bar is closed before the reason dialog opens.
                closeOperate();
                showReportReason(JSON.parseArray(response, String.class));
                break;
            case VOLLEY_POST_REPORT:
                Toast.makeText(this, flag ? "举报成功" : "举报失败", Toast.LENGTH_SHORT).show();
                break;
            case VOLLEY_POST_FOCUS:
                Toast.makeText(this, flag ? "关注成功" : "关注失败", Toast.LENGTH_SHORT).show();
                getUserInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        // Fields such as mReplyItem and mOperateItem are left as they were, so the same action can
        // be retried.
        Toast.makeText(this, "error.msg=" + errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent's onResume and onPause calls are paired to mark this page's analytics
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the condition under which onCreate registered the command.
        if (isMyRoom) {
            CommandsCenter.unRegist(CommandIds.COMMAND_UPDATE_PERSONAL_ROOM);
        }
    }

}
