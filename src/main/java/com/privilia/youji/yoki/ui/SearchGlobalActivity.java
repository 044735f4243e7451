/*
 * Runs a global search screen with three modes: country, city and view spot. Tapping one of three
 * layouts picks the mode, shows the search overlay, clears the text and stores the mode in
 * currentType and in the adapter. Each non-blank edit sends a GET request tagged with an action id
 * derived from currentType. onSuccess dispatches on that id and parses a JSON array into the
 * matching model type. Exactly one match opens the detail screen at once; otherwise the list goes
 * to the dropdown adapter. Picking a dropdown item opens the same kind of screen, and every such
 * navigation finishes this activity.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.model.CityVo;
import com.privilia.youji.yoki.model.CountryVo;
import com.privilia.youji.yoki.model.ViewSpotVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.ui.adapter.SearchResultAdapter;
import com.privilia.youji.yoki.utils.InputSoftUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchGlobalActivity extends Activity implements View.OnClickListener, RequestManager.RequestListener {

	/**
	 * These values are sent as the "type" request parameter and passed to the adapter through
	 * setCurrentType.
	 */
	public static final int SEARCH_TYPE_COUNTRY = 1;
	public static final int SEARCH_TYPE_CITY = 2;
	public static final int SEARCH_TYPE_VIEWPOINT = 3;
	
	/**
	 * Action ids travel with each request and come back in onSuccess, where they choose the
	 * parser; they are numbered apart from the SEARCH_TYPE values.
	 */
	private static final int VOLLEY_GET_SEARCH_COUNTRY = 101;
	private static final int VOLLEY_GET_SEARCH_CITY = 102;
	private static final int VOLLEY_GET_SEARCH_VIEWPOINT = 103;
	
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	
	private RelativeLayout mSearchLayout;
	private AutoCompleteTextView mEditText;
	private SearchResultAdapter mResultAdapter;
	private ImageView mClearBtn;
	
	private LinearLayout mOperateLayout;
	private LinearLayout mCountryLayout;
	private LinearLayout mCityLayout;
	private LinearLayout mViewPointLayout;
	
	/**
	 * Stays 0 until a mode is picked. With 0, startSearch sends action id 0 and type "0",
	 * onSuccess matches no branch, and dropdown clicks do nothing.
	 */
	private int currentType = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_global);
		initView();
	}
	
	
	
	private void initView() {
		mLeftBtn = (ImageView) findViewById(R.id.leftbtn);
		mLeftBtn.setOnClickListener(this);
		mRightBtn = (ImageView) findViewById(R.id.rightbtn);
		mRightBtn.setOnClickListener(this);
		
		mSearchLayout = (RelativeLayout) findViewById(R.id.search_global_searchlayout);
		mSearchLayout.setOnClickListener(this);
		// The overlay starts hidden and is shown only through showSearchLayout.
		mSearchLayout.setVisibility(View.GONE);
		
		mEditText = (AutoCompleteTextView) findViewById(R.id.search_global_edittext);
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the field itself rather than s and trims it, so whitespace-only input
				// sends no request. A request goes out on every change with non-blank text.
				String keyword = mEditText.getText().toString().trim();
				if (StringUtils.isNotEmptyString(keyword)) {
					mClearBtn.setVisibility(View.VISIBLE);
					startSearch(keyword);
				} else {
					mClearBtn.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mResultAdapter = new SearchResultAdapter(this);
		mEditText.setAdapter(mResultAdapter);
		// A threshold of 1 lets the dropdown appear after a single typed character.
		mEditText.setThreshold(1);
		mEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the list that belongs to currentType. The size check skips
				// positions past its end: with 3 items, position 3 gives 3 >= 4, which is false.
				if(currentType == SEARCH_TYPE_COUNTRY){
					if(mResultAdapter.getCountryList().size() >= position + 1){
						CountryVo item = mResultAdapter.getCountryList().get(position);
						startCountryActivity(item.getCountryId(), item.getContinentId());
						mEditText.setText("");
					}
				} else if(currentType == SEARCH_TYPE_CITY){
					if(mResultAdapter.getCityList().size() >= position + 1){
						CityVo item = mResultAdapter.getCityList().get(position);
						startCloudVoiceActivity(item);
						mEditText.setText("");
					}
				} else if(currentType == SEARCH_TYPE_VIEWPOINT){
					if(mResultAdapter.getViewSpotList().size() >= position + 1){
						ViewSpotVo item = mResultAdapter.getViewSpotList().get(position);
						startCloudVoiceActivity(item);
						mEditText.setText("");
					}
				}
			}
		});
		mClearBtn = (ImageView) findViewById(R.id.search_global_cleartext_btn);
		mClearBtn.setOnClickListener(this);
		
		mOperateLayout = (LinearLayout) findViewById(R.id.search_global_operate_layout);
		mCountryLayout = (LinearLayout) findViewById(R.id.search_global_country_layout);
		mCountryLayout.setOnClickListener(this);
		mCityLayout = (LinearLayout) findViewById(R.id.search_global_city_layout);
		mCityLayout.setOnClickListener(this);
		mViewPointLayout = (LinearLayout) findViewById(R.id.search_global_viewpoint_layout);
		mViewPointLayout.setOnClickListener(this);
		
		
	}
	
	
	
	/**
	 * Page 1 with pageSize Integer.MAX_VALUE ("2147483647") asks for every match on a single page.
	 */
	private void startSearch(String keyword) {
		Map<String, String> paramsValue = new HashMap<String, String>();
		paramsValue.put("pageNo", "1");
		paramsValue.put("pageSize", String.valueOf(Integer.MAX_VALUE));
		int actionId = 0;
		if(currentType == SEARCH_TYPE_COUNTRY){
			actionId = VOLLEY_GET_SEARCH_COUNTRY;
		} else if(currentType == SEARCH_TYPE_CITY){
			actionId = VOLLEY_GET_SEARCH_CITY;
		} else if(currentType == SEARCH_TYPE_VIEWPOINT){
			actionId = VOLLEY_GET_SEARCH_VIEWPOINT;
		}
		paramsValue.put("type", String.valueOf(currentType));
		paramsValue.put("keyWord", keyword);
		// Passes this as the listener, so the result arrives in onSuccess or onError together with
		// actionId.
		RequestManager.getInstance().getWithHeader(UrlConfig.queryCommonList(), paramsValue, this, actionId);
		
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.leftbtn:
			this.finish();
			break;
		
		case R.id.search_global_cleartext_btn:
			mEditText.setText("");
			break;
			
		case R.id.search_global_country_layout:
			//搜索国家
			showCountrySearch();
			break;
			
		case R.id.search_global_city_layout:
			//搜索城市
			showCitySearch();
			break;
			
		case R.id.search_global_viewpoint_layout:
			//搜索景点
			showViewPointSearch();
			break;
			
		// A tap on the overlay background closes it, clears the text and hides the soft keyboard.
		case R.id.search_global_searchlayout:
			hideSearchLayout();
			break;
			

		default:
			break;
		}
	}
	
	private void showCountrySearch() {
		showSearchLayout();
		mEditText.setHint("搜索国家");
		currentType = SEARCH_TYPE_COUNTRY;
		mResultAdapter.setCurrentType(SEARCH_TYPE_COUNTRY);
	}
	
	private void showCitySearch() {
		showSearchLayout();
		mEditText.setHint("搜索城市");
		currentType = SEARCH_TYPE_CITY;
		mResultAdapter.setCurrentType(SEARCH_TYPE_CITY);
	}
	
	private void showViewPointSearch() {
		showSearchLayout();
		mEditText.setHint("搜索景点");
		currentType = SEARCH_TYPE_VIEWPOINT;
		mResultAdapter.setCurrentType(SEARCH_TYPE_VIEWPOINT);
	}

	/**
	 * Clearing the text also hides the clear button through the text watcher without sending a
	 * request. Focus then goes to the field so the user can type at once.
	 */
	private void showSearchLayout() {
		mSearchLayout.setVisibility(View.VISIBLE);
		mEditText.setText("");
		mEditText.requestFocus();
	}



	private void hideSearchLayout() {
		mSearchLayout.setVisibility(View.GONE);
		mEditText.setText("");
		InputSoftUtils.hideInputKeyWord(mEditText);
	}



	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(String response, Map<String, String> headers,
			String url, int actionId) {
		// Logs the whole response body at error level under the tag "test".
		Log.e("test", "response=" + response);
		if(actionId == VOLLEY_GET_SEARCH_COUNTRY){
			getCountrySuccess(response);
		} else if(actionId == VOLLEY_GET_SEARCH_CITY){
			getCitySuccess(response);
		} else if(actionId == VOLLEY_GET_SEARCH_VIEWPOINT){
			getViewPointSuccess(response);
		}
	}

	@Override
	public void onError(String errorMsg, String url, int actionId) {
		// Shows the raw error message and leaves the current dropdown results untouched.
		Toast.makeText(this, "error.msg=" + errorMsg, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * One match opens the country and closes this screen. A null list leaves the previous results
	 * in the adapter; an empty one clears them.
	 */
	private void getCountrySuccess(String response){
		// fastjson maps each array element to a CountryVo. Calling toString on a String returns
		// the same text.
		List<CountryVo> list = JSONArray.parseArray(response.toString(), CountryVo.class);
		if(list != null){
			if(list.size() == 1){
				startCountryActivity(list.get(0).getCountryId(), list.get(0).getContinentId());
			} else {
				mResultAdapter.setCountryList(list);
				mResultAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * continentId goes in as an int extra. Calling finish drops this search screen from the back
	 * stack, so Back skips it.
	 */
	private void startCountryActivity(String countryId, int continentId){
		Intent intent = new Intent();
		intent.setClass(this, CloudCountryActivity.class);
		intent.putExtra("_INTENT_KEY_JUMP_COUNTRYID", countryId);
		intent.putExtra("_INTENT_KEY_ISLAND", continentId);
		startActivity(intent);
		finish();
	}
	
	private void getCitySuccess(String response){
		List<CityVo> list = JSONArray.parseArray(response.toString(), CityVo.class);
		if(list != null){
			// Like the country case, a single city match skips the dropdown and opens the voice
			// screen. A null list keeps the previous results, and an empty list clears them.
			if(list.size() == 1){
				startCloudVoiceActivity(list.get(0));
			} else {
				mResultAdapter.setCityList(list);
				mResultAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void startCloudVoiceActivity(CityVo cityVo){
		Intent intent = new Intent();
		intent.setClass(this, CloudVoiceActivity.class);
		// The continent id is turned into a String by joining it with "" (3 becomes "3").
		// _hasOfflineZip is true only when the flag equals 1, so 0 or 2 give false.
		intent.putExtra("_continentId", "" + cityVo.getContinentId());
		intent.putExtra("_countryId", cityVo.getCountryId());
		intent.putExtra("_cityId", cityVo.getCityId());
		intent.putExtra("_cityName", cityVo.getCityName());
		intent.putExtra("_hasOfflineZip", cityVo.getOffLineVoiceFlag() == 1);
		intent.putExtra("_cityPayFlag", cityVo.getPayFlag());
		intent.putExtra("_INTENT_KEY_VISTOR", false);
		startActivity(intent);
		finish();
	}
	
	private void getViewPointSuccess(String response){
		List<ViewSpotVo> list = JSONArray.parseArray(response.toString(), ViewSpotVo.class);
		if(list != null){
			if(list.size() == 1){
				startCloudVoiceActivity(list.get(0));
			} else {
				mResultAdapter.setViewSpotList(list);
				mResultAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sends the same extras as the city version plus _viewspotId. It has no _cityPayFlag.
	 */
	private void startCloudVoiceActivity(ViewSpotVo viewSpotVo){
		Intent intent = new Intent();
		intent.setClass(this, CloudVoiceActivity.class);
		intent.putExtra("_continentId", "" + viewSpotVo.getContinentId());
		intent.putExtra("_countryId", viewSpotVo.getCountryId());
		intent.putExtra("_cityId", viewSpotVo.getCityId());
		intent.putExtra("_cityName", viewSpotVo.getCityName());
		if(viewSpotVo.getOffLineVoiceFlag() == 1){
			intent.putExtra("_hasOfflineZip", true);
		} else {
			intent.putExtra("_hasOfflineZip", false);
		}
		intent.putExtra("_viewspotId", viewSpotVo.getViewSpotId());
		intent.putExtra("_INTENT_KEY_VISTOR", false);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs so Umeng analytics can time the
		// session on this screen.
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
	}
}
