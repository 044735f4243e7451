/*
 * Searches users by keyword and opens a tapped result's personal room. The search button hides the
 * keyboard and sends one GET with the keyword and page 1 with a page size of Integer.MAX_VALUE.
 * The JSON array that comes back replaces the adapter's data. Since only one action id is ever
 * used, onSuccess does not check it.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.model.SimpleUserVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.ui.adapter.UserListAdapter;
import com.privilia.youji.yoki.utils.InputSoftUtils;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索用户
 */
public class SearchUserActivity extends Activity implements View.OnClickListener, RequestManager.RequestListener {

    private static final int VOLLEY_GET_SEARCH_USER = 0x67;

    private EditText mEditText;
    private UserListAdapter mUserAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);

        findViewById(R.id.leftbtn).setOnClickListener(this);
        findViewById(R.id.search_user_btn).setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.search_user_edittext);

        ListView listView = (ListView) findViewById(R.id.search_user_listview);
        mUserAdapter = new UserListAdapter(this);
        listView.setAdapter(mUserAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchUserActivity.this, PersonalRoomActivity.class);
                // This literal must match PersonalRoomActivity.INTENT_KEY_USERID, which that
                // activity reads and calls equals on.
                intent.putExtra("_INTENT_KEY_USERID", mUserAdapter.getItem(position).getUserId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftbtn:
                finish();
                break;
            case R.id.search_user_btn:
                InputSoftUtils.hideInputKeyWord(mEditText);
                Map<String, String> paramsValue = new HashMap<String, String>();
                // The keyword is trimmed, and an empty one is still sent; there is no check here.
                paramsValue.put("keyWord", mEditText.getText().toString().trim());
                paramsValue.put("pageNo", "1");
                // A page size of Integer.MAX_VALUE on page 1 asks for all matches in a single
                // response.
                paramsValue.put("pageSize", String.valueOf(Integer.MAX_VALUE));
                RequestManager.getInstance().getWithHeader(UrlConfig.queryUsers(), paramsValue, this, VOLLEY_GET_SEARCH_USER);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String url, int actionId) {
        // Every success is treated as the user list, because this is the only request the activity
        // makes.
        List<SimpleUserVo> list = JSONArray.parseArray(response, SimpleUserVo.class);
        mUserAdapter.setDataList(list);
        mUserAdapter.notifyDataSetChanged();
        // The not-found toast comes after the adapter has been given the new list, whatever that
        // list holds.
        if (ListUtils.isNull(list)) {
            Toast.makeText(this, "没有找到用户", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        // The previous results stay in the list after a failed search.
        Toast.makeText(this, "error.msg=" + errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
