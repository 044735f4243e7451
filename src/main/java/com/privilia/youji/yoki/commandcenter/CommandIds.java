/*
 * Integer ids that CommandsCenter uses as keys to register and run ICommand handlers. Because the
 * center keeps one handler per int, each value picks one slot, and two names with the same value
 * share that slot. New ids must avoid all values already used here, since the ids are not listed
 * in numeric order.
 */
package com.privilia.youji.yoki.commandcenter;

public class CommandIds {
    public static final int CHANNEL_COMMENT_COUNT_ADD = 31;
    public static final int CHANNEL_ITEM_COUNT_UPDATE = 35;
    public static final int UPDATE_CHAT_USER_HEAD_PIC = 36;
    public static final int UPDATE_MSG_USER_HEAD_PIC = 37;
    public static final int CHANNEL_ITEM_READ_COUNT_ADD = 38;
    public static final int CHANNEL_ITEM_DETAIL_FORWARD_DIALOG_SHOW = 39;
    public static final int CHAT_SHOW_CHANNEL_FORWARD = 40;
    public static final int GUIDE_DIALOG_DISMISS = 41;
    public static final int UPDATE_MSG_DRAFT_TEXT = 42;
    public static final int UPDATE_UPLOAD_FILE_TRANSFER = 43;
    public static final int UPDATE_UPLOAD_FILE_DONE = 44;
    public static final int UPDATE_DOWNLOAD_FILE_TRANSFER = 45;
    public static final int MESSAGE_MAIN_REFRESH = 47;
    public static final int SHARE_REFRESH = 14;


    /**
     * 下拉刷新
     */
    public static final int GROUP_REFRESH = 23;
    public static final int REFRESH_TASK_MAIN_VIEW = 5;
    public static final int REFRESH_TASK_TRACK_VIEW = 6;
    public static final int REFRESH_TASK_TODO_VIEW = 7;
    public static final int REFRESH_TASK_ALL_VIEW = 8;
    public static final int REFRESH_MY_COLLECTION = 9;
    public static final int REFRESH_MY_HEAD = 10;
    /**
     * Has the value 10, the same as REFRESH_MY_HEAD, so both names reach the same handler in
     * CommandsCenter, and registering under one replaces a handler registered under the other.
     */
    public static final int REFRESH_MY_PULISH = 10;
    public static final int ZHIDAO_REFRESH = 13;
    public static final int TASK_DETAIL_REFASH = 11;
    public static final int TASK_BROAD_REFASH = 12;

    // 详细页面更新状态
    public static final int SHARE_DETAIL_REFRESH = 15;
    public static final int DISCUSSION_DETAIL_REFRESH = 16;

    public static final int OPEN_THE_MEMBERDETAIL = 18;


    public static final int MSG_MAIN_REFRESH = 17; // 消息主页面更新


    //通知主页面只刷新本地新闻列表，主要在新闻文章详情页面点赞、转发、评论数更新时使用
    public static final int MSG_MAIN_REFRESH_LOCAL = 20;

    //打开or关闭会话详情页面
    public static final int OPEN_CHAT_WINDOW = 21;
    public static final int CLOSE_CHAT_WINDOW = 22;

    public static final int MSG_MAIN_REFRESH_LOAD_DB = 25;      //通知更新消息主页面，从本地数据库加载
    public static final int CHAT_TO_MSG_CONTACT_REFRESH = 24;   //通知系统联系人更新

    public static final int CHAT_CONTROLL_REFASH = 26; //聊天框的本地
    public static final int PERSON_INFO_MODIFY_REFRESH = 27;//通知资料更新。
    public static final int RESULT_SELECTED_AT_USER = 28; //选择选择@人员返回结果
    //更新已经在消息页面显示，又未读消息的channel
    public static final int SET_MSG_CHANNEL_NUM_ZERO = 29;
    //聊天页面获取焦点，并且打开键盘
    public static final int REQUEST_FOCUS_CURSOR_KEYBOARD = 30;
    public static final int RE_READ_MSG_POINT = 32;
    public static final int REFRESH_CHANNEL_TOPIC_COMMENT_LIST = 34;
    //消息顶部未读消息数
    public static final int SET_TAB_MSG_COUNT = 1;
    /**
     * Has the value 1, the same as SET_TAB_MSG_COUNT, so both names point at the same command
     * slot.
     */
    @Deprecated
    public static final int CONVERSATION_SET_UNREAD_MSG_COUNT = 1;
    public static final int UPDATE_USER_HEAD_PIC = 33;
    public static final int PULL_MSG_COMMON = 3;
    public static final int PULL_MSG_CHAT = 4;


    /**
     * 自定义常量
     */
    public static final int COMMAND_APP_DESTROY = 101;
    public static final int COMMAND_APP_401_LOGOUT = 102;
    /**
     * 更新记忆页面
     */
    public static final int COMMAND_UPDATE_NOTEITEM = 103;
    public static final int COMMAND_PAY_COUNTRY = 104;
    public static final int COMMAND_UPDATE_PERSONAL_ROOM = 105;
    public static final int COMMAND_PAY_WEIXIN_SUCCESS = 106;
}
