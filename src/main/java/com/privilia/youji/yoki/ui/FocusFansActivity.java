/*
 * Shows a user list passed in through the launching Intent, either as the followed-users screen or
 * the followers screen, and lets the user open a profile or delete an entry. The type extra
 * decides three things: the title, whether the search button shows, and the type code sent with
 * each delete. A long press opens a confirmation dialog. Confirming stores the pressed user in
 * mDelUserVo and posts a delete request. The callback tagged with VOLLEY_POST_DELETE_USER then
 * removes that user from the adapter if the server replies true.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.model.SimpleUserVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.ui.adapter.UserListAdapter;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.privilia.youji.yoki.widget.DelFileDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注、粉丝
 */
public class FocusFansActivity extends Activity implements View.OnClickListener,RequestManager.RequestListener{

    /**
     * Intent extra keys read in onCreate: the int under INTENT_KEY_TYPE is expected to be
     * TYPE_FANS or TYPE_FOCUS, and INTENT_KEY_VALUE holds a Serializable List of SimpleUserVo.
     */
    public static final String INTENT_KEY_TYPE = "_INTENT_KEY_TYPE";
    public static final String INTENT_KEY_VALUE = "_INTENT_KEY_VALUE";
    public static final int TYPE_FANS = 1;// 粉丝
    public static final int TYPE_FOCUS = 2;// 关注

    /**
     * 请求handler标志
     */
    private static final int VOLLEY_POST_DELETE_USER = 0x65;

    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitleText;
    private ListView mListView;
    private UserListAdapter mFocusFansAdapter;

    private List<SimpleUserVo> mUserList = null;
    private DelFileDialog mDelDialog;
    /**
     * Set only when a delete is confirmed and read when the response arrives, so each success
     * removes whichever user was confirmed last.
     */
    private SimpleUserVo mDelUserVo = null;

    private int currentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focusfans);

        // A missing type extra falls back to TYPE_FOCUS, so the screen then shows the follow title
        // and the search button, and sends type 2 on delete.
        currentType = getIntent().getIntExtra(INTENT_KEY_TYPE, TYPE_FOCUS);
        // Unchecked cast: the extra is assumed to be a List of SimpleUserVo; a missing extra
        // leaves mUserList null, and it is handed to the adapter as it is.
        mUserList = (List<SimpleUserVo>) getIntent().getSerializableExtra(INTENT_KEY_VALUE);

        initView();
        initListView();
    }

    private void initView() {
        mLeftBtn = (ImageView) findViewById(R.id.leftbtn);
        mLeftBtn.setOnClickListener(this);
        mRightBtn = (ImageView) findViewById(R.id.rightbtn);
        mRightBtn.setOnClickListener(this);
        mTitleText = (TextView) findViewById(R.id.titletext);

        if(currentType == TYPE_FOCUS){
            mTitleText.setText("关注");
            // Only the follow list offers the right button, which opens SearchUserActivity through
            // onClick.
            mRightBtn.setVisibility(View.VISIBLE);
        }else{
            mTitleText.setText("粉丝");
            mRightBtn.setVisibility(View.GONE);
        }
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.focus_fans_listview);

        mFocusFansAdapter = new UserListAdapter(this);
        mFocusFansAdapter.setDataList(mUserList);
        mFocusFansAdapter.notifyDataSetChanged();
        mListView.setAdapter(mFocusFansAdapter);

        /**
         * 点击响应
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The adapter position maps straight to the list item, whose user id is passed on
                // to the profile screen.
                SimpleUserVo item = mFocusFansAdapter.getItem(position);
                startPersonalRoom(item);
            }
        });

        /**
         * 长按响应
         */
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returning true below consumes the long press, so the item click that opens the
                // personal room does not also fire. The pressed item is kept in a field when the
                // delete is confirmed, because deleteUserSuccess reads it later; a long press
                // alone does not replace it.
                final SimpleUserVo pressed = mFocusFansAdapter.getItem(position);
                mDelDialog = new DelFileDialog(FocusFansActivity.this, "确定删除么?", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDelUserVo = pressed;
                        deleteUser(mDelUserVo);
                        mDelDialog.dismiss();
                    }
                }, View.VISIBLE);
                mDelDialog.setCanceledOnTouchOutside(true);
                if (!mDelDialog.isShowing()){
                    mDelDialog.show();
                }
                return true;
            }
        });

    }

    private void startPersonalRoom(SimpleUserVo item) {
        Intent intent = new Intent();
        intent.setClass(this, PersonalRoomActivity.class);
        intent.putExtra("_INTENT_KEY_USERID", item.getUserId());
        startActivity(intent);
    }

    private void deleteUser(SimpleUserVo item) {
        // currentType is sent as decimal text, for example "2" on the follow screen.
        Map<String, String> paramsValue = new HashMap<String, String>();
        paramsValue.put("userId", item.getUserId());
        paramsValue.put("type", currentType + "");// 类型 1、粉丝 2、关注

        // The reply comes back through this activity's onSuccess or onError, tagged with
        // VOLLEY_POST_DELETE_USER.
        RequestManager.getInstance().postWithHeader(UrlConfig.deleteFansAndFoucus(), paramsValue, FocusFansActivity.this, VOLLEY_POST_DELETE_USER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftbtn:
                finish();
                break;
            case R.id.rightbtn:
                startSearchUser();
                break;
            default:
                break;
        }
    }

    private void startSearchUser() {
        Intent intent = new Intent();
        intent.setClass(this, SearchUserActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String url, int actionId) {
        Log.e("test", "response="+response);
        if(actionId == VOLLEY_POST_DELETE_USER){
            deleteUserSuccess(response);
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        // A failed request only shows the message; the list and mDelUserVo stay unchanged.
        Toast.makeText(FocusFansActivity.this, "error.msg="+ errorMsg, Toast.LENGTH_SHORT).show();
    }

    private void deleteUserSuccess(String response){
        // Boolean.valueOf is true only for the text "true" in any letter case, so a body such as
        // "1" or a JSON object counts as failure.
        boolean flag  = Boolean.valueOf(response);
        if(flag){
            // Removes mDelUserVo, the item whose delete was most recently confirmed.
            mFocusFansAdapter.deleteItem(mDelUserVo);
            mFocusFansAdapter.notifyDataSetChanged();
            Toast.makeText(FocusFansActivity.this, "删除成功", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(FocusFansActivity.this, "删除失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is paired with the onPause call below, so the analytics SDK can time the
        // visit.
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
        // Dismissing here keeps a dialog that is still open at finish from outliving the
        // activity's window.
        if(mDelDialog != null){
            mDelDialog.dismiss();
            mDelDialog = null;
        }
    }

}
