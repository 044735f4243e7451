/*
 * Shows the countries of one continent in a gallery and, when a country is tapped, loads that
 * country's cities into a second gallery; tapping a city opens CloudVoiceActivity with the chosen
 * ids. Every server call goes through RequestManager with this activity as listener, and
 * onSuccess/onError route each response by action id. A successful response is cached through
 * YokiDBUtils, and a failed one falls back to that cache. The shared field currentType decides
 * what the search box does: 1 filters the loaded countries locally, 2 asks the server for matching
 * cities. onCreate must read the intent before building views, and build views before the first
 * request, because later steps read the fields and adapters that earlier steps set.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.commandcenter.CommandIds;
import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.privilia.youji.yoki.commandcenter.ICommand;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.imageloader.AsyncImageLoader;
import com.privilia.youji.yoki.model.CityVo;
import com.privilia.youji.yoki.model.CountryVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.ui.adapter.SearchResultAdapter;
import com.privilia.youji.yoki.utils.InputSoftUtils;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.utils.SharedPreferencesUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener and network callback, so every request started here comes back
 * to onSuccess or onError and is told apart only by its action id.
 */
public class CloudCountryActivity extends Activity implements View.OnClickListener,
        RequestManager.RequestListener {

    /**
     * Int extra read as the continent id; it is sent as continentId and used as the cache key. It
     * defaults to 0 when absent.
     */
    public final static String INTENT_KEY_ISLAND = "_INTENT_KEY_ISLAND";
    /**
     * Country id to preselect once the online country list arrives; the cached fallback path does
     * not apply it.
     */
    public final static String INTENT_KEY_JUMP_COUNTRYID= "_INTENT_KEY_JUMP_COUNTRYID";
    public final static String INTENT_KEY_JUMP_CITYID = "_INTENT_KEY_JUMP_CITYID";

    private ImageView mLeftBtn, mRightBtn, mClearBtn;
    private LinearLayout mTitleSearchLayout;

    private AutoCompleteTextView mEditText;
    private SearchResultAdapter mResultAdapter;
    /**
     * Holds 0 only until initView sets it to 1. A country click switches it to 2, and a new
     * gallery selection switches it back to 1.
     */
    private int currentType = 0; // 1：国家；2：城市

    private Gallery mCountryGallery, mCityGallery;
    private CountryAdapter mCountryAdapter;
    private CityAdapter mCityAdapter;
    private int mCurrentIsland = 0;
    /**
     * Set by showCityView. It is read by the city request, by the cache fallback and by the
     * voice-screen intent.
     */
    private String mSelectCountryId;
    private String mSelectCityId;
    private String mJumpCountryId;
    /**
     * Copied from the last city clicked in the gallery and forwarded by startCloudVoice; a pay
     * command does not update it.
     */
    private int cityPayFlag = 0;
    private boolean hasOfflineZip = false;
    /**
     * Visitor mode hides the search bar, adds vistor=1 to both list requests, and is forwarded to
     * the next screens.
     */
    private boolean isVistor = false;

    private RelativeLayout mGestureLayout;
    private TextView mGestureCityName;

    /**
     * Created at the end of initView and used only for the delayed selection in setSelectCountry;
     * onDestroy clears and drops it.
     */
    private Handler mHandler;

    /**
     * Action ids that tell responses apart in onSuccess. onError falls back to the cache only for
     * the first two, so a failed search shows just the toast.
     */
    private final static int VOLLEY_GET_COUNTRY = 0X1;
    private final static int VOLLEY_GET_CITY = 0X2;
    private final static int VOLLEY_GET_SEARCH_CITY = 0X3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_country);
        // Must precede initView, which reads isVistor to decide whether the search bar is visible.
        getIntentData();
        initView();
        initGesture();
        initCommand();
        // Runs last because the response handler writes into the adapters that initView creates.
        getNetworkData();
    }

    private void getIntentData() {
        mCurrentIsland = this.getIntent().getIntExtra(INTENT_KEY_ISLAND, 0);
        isVistor = this.getIntent().getBooleanExtra("_INTENT_KEY_VISTOR", false);
        mJumpCountryId = this.getIntent().getStringExtra(INTENT_KEY_JUMP_COUNTRYID);
    }

    private void initView() {
        mLeftBtn = (ImageView) this.findViewById(R.id.leftbtn);
        mLeftBtn.setOnClickListener(this);
        mRightBtn = (ImageView) this.findViewById(R.id.rightbtn);
        mRightBtn.setOnClickListener(this);

        mTitleSearchLayout = (LinearLayout) findViewById(R.id.title_search_layout);
        if (isVistor) {
            mTitleSearchLayout.setVisibility(View.GONE);
        } else {
            mTitleSearchLayout.setVisibility(View.VISIBLE);
        }

        mEditText = (AutoCompleteTextView) findViewById(R.id.search_global_edittext);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Reads and trims the field itself, so input made only of spaces counts as empty
                // and hides the clear button. Each non-empty change starts a search, which in city
                // mode means one server request per edit.
                String searchKeyword = mEditText.getText().toString().trim();
                if (StringUtils.isNotEmptyString(searchKeyword)) {
                    // 实时更新提示信息
                    mClearBtn.setVisibility(View.VISIBLE);
                    startSearch(searchKeyword);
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
        // The dropdown adapter starts in country mode to match currentType = 1, which is set a few
        // lines below.
        mResultAdapter = new SearchResultAdapter(this);
        mResultAdapter.setCurrentType(1);

        // 自动完成属性，设置匹配字符数量大于0时才会有自动匹配特性
        mEditText.setAdapter(mResultAdapter);
        mEditText.setThreshold(1);// 匹配键入的第一个字符
        mEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position indexes the dropdown list of the current mode. The size check skips a
                // click whose index lies past the list: with 3 items, position 2 passes (3 >= 3)
                // and position 3 does not.
                if (currentType == 1) {
                    if (mResultAdapter.getCountryList().size() >= (position + 1)) {
                        CountryVo item = mResultAdapter.getCountryList().get(
                                position);
                        setSelectCountry(item.getCountryId());
                        // Clearing the text runs onTextChanged with an empty keyword, which hides
                        // the clear button and starts no search.
                        mEditText.setText("");
                        InputSoftUtils.hideInputKeyWord(mEditText);
                    }
                } else if (currentType == 2) {
                    if (mResultAdapter.getCityList().size() >= (position + 1)) {
                        CityVo item = mResultAdapter.getCityList()
                                .get(position);
                        // Opens the voice screen for that city and finishes this activity.
                        startCloudVoiceActivity(item);
                        mEditText.setText("");
                    }
                }
            }
        });

        currentType = 1;
        mEditText.setHint("搜索国家");
        // The TextWatcher above reads mClearBtn, so the button must be found before any edit
        // reaches the watcher.
        mClearBtn = (ImageView) this
                .findViewById(R.id.search_global_cleartext_btn);
        mClearBtn.setOnClickListener(this);

        mCountryGallery = (Gallery) findViewById(R.id.cloud_country_gallery);
        mCountryAdapter = new CountryAdapter(this);
        mCountryGallery.setAdapter(mCountryAdapter);
        mCountryGallery
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        // Scrolling the country gallery returns the screen to country mode. It
                        // enlarges the country items, hides the city gallery and points the
                        // dropdown back at countries.
                        mCountryAdapter.setSelectItem(position);
                        mCountryAdapter.setSmallShow(false);
                        mCountryAdapter.notifyDataSetChanged();
                        mCityGallery.setVisibility(View.GONE);
                        currentType = 1;
                        mEditText.setHint("搜索国家");
                        // Sets the same hint a second time, on a later turn of the main thread's
                        // message loop.
                        mEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                mEditText.setHint("搜索国家");
                            }
                        });
                        mResultAdapter.setCurrentType(currentType);
                        // Switches the gallery back to the top margin used when no country is
                        // open; getCityDataSuccess applies the selected margin.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCountryGallery
                                .getLayoutParams();
                        lp.topMargin = getResources()
                                .getDimensionPixelOffset(
                                        R.dimen.country_noselect_margintop);
                        mCountryGallery.setLayoutParams(lp);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
        mCountryGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A click, unlike a plain selection, requests the country's cities. The mode
                // switches to city search at once, before the response arrives.
                CountryVo item = mCountryAdapter.getItem(position);
                showCityView(item);
                currentType = 2;
                mEditText.setHint("搜索城市");
                mEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        mEditText.setHint("搜索城市");
                    }
                });
                mResultAdapter.setCurrentType(currentType);
            }
        });

        mCityGallery = (Gallery) findViewById(R.id.cloud_city_gallery);
        mCityAdapter = new CityAdapter(this);
        mCityGallery.setAdapter(mCityAdapter);
        mCityGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // A city selection only changes which label is drawn larger. Opening a city
                // requires a click.
                mCityAdapter.setSelectItem(position);
                mCityAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mCityGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Copies this city's id, pay flag and offline flag into the fields that
                // startCloudVoice reads. The country name comes from mSelectCountry, which the
                // earlier country click set.
                CityVo cityVo = mCityAdapter.getItem(position);
                mSelectCityId = cityVo.getCityId();
                cityPayFlag = cityVo.getPayFlag();
                // Only the value 1 counts as having an offline package; any other value sends
                // false.
                if (cityVo.getOffLineVoiceFlag() == 1) {
                    hasOfflineZip = true;
                } else {
                    hasOfflineZip = false;
                }
                startCloudVoice(cityVo.getCityName());
            }
        });
        mHandler = new Handler();
    }

    private void initGesture() {
        // The gesture hint stays hidden until a city list loads while the stored preference is
        // still true.
        mGestureLayout = (RelativeLayout) findViewById(R.id.gesture_cityname_layout);
        mGestureLayout.setOnClickListener(this);
        mGestureLayout.setVisibility(View.GONE);
        mGestureCityName = (TextView) findViewById(R.id.gesture_cityname_text);
    }

    private void initCommand() {
        // Registers a callback with CommandsCenter for the pay command. obj[0] must be an Integer
        // pay type and obj[1] the String city id, or the casts throw.
        CommandsCenter.regist(CommandIds.COMMAND_PAY_COUNTRY,
                new ICommand() {

                    @Override
                    public void execute(Object[] obj) {
                        int payType = (Integer) obj[0];
                        String payCityId = (String) obj[1];
                        // 1: a single city was paid, otherwise the whole country
                        if (payType == 1) {
                            // Marks only the matching city as paid, then redraws the city gallery.
                            mCityAdapter.updatePayCitySuccess(payCityId);
                        } else {
                            mCityAdapter.updatePayCountrySuccess();
                        }
                    }
                });
    }

    
    /**
     * Keeps the clicked country in mSelectCountry, because its name is later put into the voice
     * screen's intent. Visitors send vistor=1 with the request.
     */
    private void showCityView(CountryVo countryVo) {
        mSelectCountry = countryVo;
        mSelectCountryId = countryVo.getCountryId();
        Map<String, String> paramsValue = new HashMap<String, String>();
        // A single page whose size is Integer.MAX_VALUE (2147483647) asks for every city in one
        // response.
        paramsValue.put("pageNo", "1");
        paramsValue.put("pageSize", String.valueOf(Integer.MAX_VALUE));
        paramsValue.put("countryId", mSelectCountryId);
        if(isVistor) {
            paramsValue.put("vistor", "1");
        }
        Log.e("test",UrlConfig.queryCityList());
        // The reply arrives in onSuccess with VOLLEY_GET_CITY, or in onError, which then loads the
        // cached cities.
        RequestManager.getInstance().getWithHeader(UrlConfig.queryCityList(),
                paramsValue, this, VOLLEY_GET_CITY);
    }

    /**
     * Builds the intent from fields set by the two gallery clicks. Unlike startCloudVoiceActivity,
     * it keeps this activity open, so going back returns here.
     */
    private void startCloudVoice(String cityName) {
        Intent intent = new Intent();
        intent.setClass(this, CloudVoiceActivity.class);
        // The continent id is sent as a String; for example, 3 becomes "3".
        intent.putExtra("_continentId",
                "" + mCurrentIsland);
        intent.putExtra("_countryId",
                mSelectCountryId);
        intent.putExtra("_cityId", mSelectCityId);
        intent.putExtra("_cityName", cityName);
        // Relies on mSelectCountry, which showCityView set when the country was clicked.
        intent.putExtra("_countryName", mSelectCountry.getCountryName());
        intent.putExtra("_hasOfflineZip",
                hasOfflineZip);
        intent.putExtra("_cityPayFlag", cityPayFlag);
        intent.putExtra("_INTENT_KEY_VISTOR", isVistor);
        startActivity(intent);
    }

    private void getNetworkData() {
        Map<String, String> paramsValue = new HashMap<String, String>();
        paramsValue.put("pageNo", "1");
        // Same single-page request as showCityView, here keyed by continent instead of country.
        paramsValue.put("pageSize", String.valueOf(Integer.MAX_VALUE));
        paramsValue.put("continentId", String.valueOf(mCurrentIsland));
        if(isVistor) {
            paramsValue.put("vistor", "1");
        }
        Log.e("test",UrlConfig.queryCountryList());
        RequestManager.getInstance().getWithHeader(UrlConfig.queryCountryList(),
                paramsValue, this, VOLLEY_GET_COUNTRY);
    }

    private void getCountryDataSuccess(String response) {
        // Parses the body as a JSON array of CountryVo with fastjson. A non-empty list is cached,
        // shown, and then searched for the jump country; an empty result shows a toast.
        List<CountryVo> list = JSONArray.parseArray(response.toString(),
                CountryVo.class);
        if (ListUtils.isNotNull(list)) {
            // This cache is what showLocalCountryData reads back when a later request fails.
            YokiDBUtils.getInstance().saveCountryList(list);
            mCountryAdapter.setDataList(list);
            mCountryAdapter.notifyDataSetChanged();
            // Applied only after the adapter holds the new list, since setSelectCountry searches
            // that list.
            setSelectCountry(mJumpCountryId);
        } else {
            Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offline fallback; when the cache is empty as well, it changes nothing and shows no message.
     */
    private void showLocalCountryData() {
        List<CountryVo> list = YokiDBUtils.getInstance().getCountryList(
                String.valueOf(mCurrentIsland));
        if (ListUtils.isNotNull(list)) {
            mCountryAdapter.setDataList(list);
            mCountryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Searches the loaded countries in order for the given id and schedules a select-and-click for
     * the first match, which loads that country's cities. An empty id or no match does nothing.
     * Search also calls this when exactly one country matches.
     */
    private void setSelectCountry(String jumpCountryId) {
        final List<CountryVo> list = mCountryAdapter.getDataList();
        if(StringUtils.isNotEmptyString(jumpCountryId)) {
            for(int i =0 ;i< list.size();i++) {
                final int j = i;
                if(list.get(i).getCountryId().equals(jumpCountryId)) {
                    // Posted through mHandler, 10 ms later on the main thread, so onDestroy can
                    // remove it if the screen goes away first.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            mCountryGallery.setSelection(j);
                            // The click goes through the gallery's own click listener, which calls
                            // showCityView for that country. Position and id are both j, since
                            // this adapter gives every row the id 0.
                            mCountryGallery.performItemClick(
                                    mCountryGallery.getAdapter().getView(j, null, null),
                                    j, j);
                            // Switches to city mode the same way the click listener does, but
                            // without that listener's posted hint update.
                            currentType = 2;
                            mEditText.setHint("搜索城市");
                            mResultAdapter.setCurrentType(currentType);
                        }
                    }, 10);
                    return;
                }
            }
        }
    }
    
    /**
     * Parses the city list. If it is non-empty, the method caches it, shrinks the country gallery,
     * moves it to the selected margin and shows the cities. An empty list only shows a toast.
     */
    private void getCityDataSuccess(String response) {
        List<CityVo> list = JSONArray.parseArray(response.toString(),
                CityVo.class);
        if (ListUtils.isNotNull(list)) {
            YokiDBUtils.getInstance().saveCityList(list);
            mCountryAdapter.setSmallShow(true);
            mCountryAdapter.notifyDataSetChanged();

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCountryGallery
                    .getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelOffset(
                    R.dimen.country_select_margintop);
            mCountryGallery.setLayoutParams(lp);
            mCityGallery.setVisibility(View.VISIBLE);
            mCityAdapter.setDataList(list);
            mCityAdapter.notifyDataSetChanged();
            // The preference defaults to true, so the hint appears on each loaded list until the
            // user dismisses it in onClick, which stores false.
            if (SharedPreferencesUtils.getSharedPreferencesUtils().getBoolean(
                    "KEY_GESTURE_CITYNAME_LAYOUT", true)) {
                mGestureLayout.setVisibility(View.VISIBLE);
                // The overlay shows the first city's name, and setGestureShow(true) hides that
                // same label inside the gallery.
                mGestureCityName.setText(list.get(0).getCityName());
                mCityAdapter.setGestureShow(true);
            }
        } else {
            Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the cached cities the same way as the online path, except for the gesture hint. The
     * cache is keyed by continent and country id.
     */
    private void showLocalCityData() {
        List<CityVo> list = YokiDBUtils.getInstance().getCityList(
                String.valueOf(mCurrentIsland), String.valueOf(mSelectCountryId));
        if (ListUtils.isNotNull(list)) {
            mCountryAdapter.setSmallShow(true);
            mCountryAdapter.notifyDataSetChanged();

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCountryGallery
                    .getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelOffset(
                    R.dimen.country_select_margintop);
            mCountryGallery.setLayoutParams(lp);
            mCityGallery.setVisibility(View.VISIBLE);
            mCityAdapter.setDataList(list);
            mCityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws each country in one of four sizes: small mode (a country is open) or normal, crossed
     * with selected or not. selectItem and isSmallShow are the inputs, and callers must call
     * notifyDataSetChanged after changing them.
     */
    public class CountryAdapter extends BaseAdapter {
        private List<CountryVo> mDataList;
        /**
         * Starts at 0, so the first country is drawn as selected until the gallery reports a
         * selection.
         */
        private int selectItem;
        private boolean isSmallShow = false;
        private Context mContext;
        private LayoutInflater inflater;

        public CountryAdapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
        }

        public List<CountryVo> getDataList() {
            return mDataList;
        }

        public void setDataList(List<CountryVo> mDataList) {
            this.mDataList = mDataList;
        }

        @Override
        public int getCount() {
            return ListUtils.isNotNull(mDataList) ? mDataList.size() : 0;
        }

        @Override
        public CountryVo getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; listeners here rely on position instead.
            return 0;
        }

        /**
         * Notifies only when the position changes; the gallery listener notifies again in any
         * case.
         */
        public void setSelectItem(int position) {
            if (selectItem != position) {
                selectItem = position;
                notifyDataSetChanged();
            }
        }

        public boolean isSmallShow() {
            return isSmallShow;
        }

        public void setSmallShow(boolean isSmallShow) {
            this.isSmallShow = isSmallShow;
        }

        class CountryHolder {
            TextView mCountryName;
            ImageView mCountryBg;
            LinearLayout mCountryBgLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CountryHolder holder = null;
            // Inflates a row only when no recycled view is offered, and keeps its child views in a
            // holder through the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cloud_country_item,
                        null);

                holder = new CountryHolder();
                holder.mCountryName = (TextView) convertView
                        .findViewById(R.id.cloud_country_item_text);
                holder.mCountryBg = (ImageView) convertView
                        .findViewById(R.id.cloud_country_item_bg);
                holder.mCountryBgLayout = (LinearLayout) convertView
                        .findViewById(R.id.cloud_country_item_bg_layout);
                convertView.setTag(holder);
            } else {
                holder = (CountryHolder) convertView.getTag();
            }
            CountryVo item = mDataList.get(position);

            holder.mCountryName.setText(item.getCountryName());
            // lp1 sizes the outer layout and lp2 the image. Each takes both width and height from
            // a width dimension, so both stay square.
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.mCountryBgLayout.getLayoutParams();
            android.widget.LinearLayout.LayoutParams lp2 = (android.widget.LinearLayout.LayoutParams) holder.mCountryBg.getLayoutParams();
            // Small mode uses the country_layout_* dimensions and text sizes 8 and 7; normal mode
            // uses country_* and text sizes 10 and 8. The larger value goes to the selected item.
            if (isSmallShow()) {
                if (selectItem == position) {
                    lp1.width = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_layout_big_select_width);
                    lp1.height = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_layout_big_select_width);
                    lp2.width = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_layout_small_select_width);
                    lp2.height = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_layout_small_select_width);
                    // The size is already in pixels from getDimensionPixelSize, so it is set with
                    // COMPLEX_UNIT_PX to avoid a second scaling.
                    holder.mCountryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                            .getDimensionPixelSize(R.dimen.distance_8dp));
                } else {
                    lp1.width = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_layout_big_noselect_width);
                    lp1.height = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_layout_big_noselect_width);
                    lp2.width = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_layout_small_noselect_width);
                    lp2.height = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_layout_small_noselect_width);
                    holder.mCountryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                            .getDimensionPixelSize(R.dimen.distance_7dp));
                }
            } else {
                if (selectItem == position) {
                    lp1.width = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_big_select_width);
                    lp1.height = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_big_select_width);
                    lp2.width = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_small_select_width);
                    lp2.height = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_small_select_width);
                    holder.mCountryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                            .getDimensionPixelSize(R.dimen.distance_10dp));
                } else {
                    lp1.width = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_big_noselect_width);
                    lp1.height = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_big_noselect_width);
                    lp2.width = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_small_noselect_width);
                    lp2.height = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.country_small_noselect_width);
                    holder.mCountryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                            .getDimensionPixelSize(R.dimen.distance_8dp));
                }
            }
            holder.mCountryBg.setLayoutParams(lp2);
            // Loads the country picture by its id, on its own schedule, into the image whose size
            // was just set.
            AsyncImageLoader.showImageBg(mContext, item.getCountryPicId(),
                    holder.mCountryBg, 0);
            holder.mCountryBgLayout.setLayoutParams(lp1);
            return convertView;
        }
    }

    /**
     * The country last clicked, set by showCityView. It stays null until a country has been
     * clicked.
     */
    private CountryVo mSelectCountry;

    /**
     * Shows one country's cities and keeps their pay flags current when pay commands arrive.
     * selectItem enlarges one label, and isFirstGone hides the first label while the gesture hint
     * is on screen.
     */
    public class CityAdapter extends BaseAdapter {
        private List<CityVo> mDataList;
        private int selectItem;
        private boolean isFirstGone = false;
        private Context mContext;
        private LayoutInflater inflater;

        public CityAdapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
        }

        public List<CityVo> getDataList() {
            return mDataList;
        }

        public void setDataList(List<CityVo> mDataList) {
            this.mDataList = mDataList;
        }

        @Override
        public int getCount() {
            return ListUtils.isNotNull(mDataList) ? mDataList.size() : 0;
        }

        @Override
        public CityVo getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setSelectItem(int position) {
            if (selectItem != position) {
                selectItem = position;
                notifyDataSetChanged();
            }
        }

        /**
         * Sets the pay flag to 1 on every loaded city, for a payment that covered the whole
         * country.
         */
        public void updatePayCountrySuccess() {
            for (CityVo vo : mDataList) {
                vo.setPayFlag(1);
            }
            notifyDataSetChanged();
        }

        /**
         * Marks only the first city whose id equals cityId, then stops. An unmatched id changes no
         * flags but still redraws.
         */
        public void updatePayCitySuccess(String cityId) {
            for (CityVo item : mDataList) {
                if (item.getCityId().equals(cityId)) {
                    item.setPayFlag(1);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Changes the flag that hides the first label and redraws. The flag is true while the
         * gesture overlay shows that city's name.
         */
        public void setGestureShow(boolean isShowGesture) {
            if (isShowGesture) {
                isFirstGone = true;
            } else {
                isFirstGone = false;
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cloud_city_item, null);

                holder = new CityHolder();
                holder.mCityName = (TextView) convertView
                        .findViewById(R.id.cloud_city_item_text);
                convertView.setTag(holder);
            } else {
                holder = (CityHolder) convertView.getTag();
            }
            CityVo item = mDataList.get(position);
            // The selected city's label uses the 6dp dimension and the others use 5dp, both
            // applied as pixels.
            if (selectItem == position) {
                holder.mCityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                        .getDimensionPixelOffset(R.dimen.distance_6dp));
            } else {
                holder.mCityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                        .getDimensionPixelOffset(R.dimen.distance_5dp));
            }
            holder.mCityName.setText(item.getCityName());
            // Both branches set visibility, because a recycled view may have been hidden for
            // position 0 earlier.
            if (isFirstGone && position == 0) {
                holder.mCityName.setVisibility(View.INVISIBLE);
            } else {
                holder.mCityName.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class CityHolder {
            TextView mCityName;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftbtn:
            finish();
            break;
        case R.id.rightbtn:
            startMainActivity();
            break;
        // This branch runs only for a view that has this activity as its click listener.
        case R.id.title_search_layout:
            startSearchResult();
            break;
        case R.id.search_global_cleartext_btn:
            mEditText.setText("");
            break;
        // Dismissing the hint stores false, so city lists loaded later no longer show it.
        case R.id.gesture_cityname_layout:
            mGestureLayout.setVisibility(View.GONE);
            mCityAdapter.setGestureShow(false);
            SharedPreferencesUtils.getSharedPreferencesUtils()
                    .put("KEY_GESTURE_CITYNAME_LAYOUT", false);
            break;
        }
    }

    /**
     * Goes to the continent screen, keeping visitor mode, and closes this one.
     */
    private void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, CloudIslandActivity.class);
        intent.putExtra("_INTENT_KEY_VISTOR", isVistor);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the global search screen; this activity stays on the back stack.
     */
    private void startSearchResult() {
        Intent intent = new Intent();
        intent.setClass(this, SearchGlobalActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequest() {

    }

    /**
     * Routes the raw body to the handler for the action id given when the request was sent.
     * Unknown ids are ignored.
     */
    @Override
    public void onSuccess(String response, Map<String, String> headers,
            String url, int actionId) {
        Log.e("test", "response=" + response);
        if(actionId == VOLLEY_GET_COUNTRY)
            getCountryDataSuccess(response);
        else if(actionId == VOLLEY_GET_CITY) {
            getCityDataSuccess(response);
        } else if(actionId == VOLLEY_GET_SEARCH_CITY) {
            getSearchCitySuccess(response);
        }
    }

    /**
     * Shows the error text, then falls back to cached data for the country and city lists. A
     * failed city search gets only the toast.
     */
    @Override
    public void onError(String errorMsg, String url, int actionId) {
        Toast.makeText(this, "error.msg=" + errorMsg, Toast.LENGTH_SHORT).show();
        if(actionId == VOLLEY_GET_COUNTRY) {
            showLocalCountryData();
        } else if(actionId == VOLLEY_GET_CITY) {
            showLocalCityData();
        }
    }

    /**
     * Country mode filters the countries already loaded, without a request. City mode sends the
     * keyword to a different city endpoint, filtered by continent only, so a hit may belong to any
     * country of that continent.
     */
    private void startSearch(String searchKeyword) {
        if (currentType == 1) {
            List<CountryVo> countryList = getSearchCountryList(searchKeyword);
            if (ListUtils.isNotNull(countryList)) {
                // A single match jumps straight to that country and opens its cities. Two or more
                // matches fill the dropdown instead; no match leaves the dropdown as it was.
                if (countryList.size() == 1) {
                    setSelectCountry(countryList.get(0).getCountryId());
                } else {
                    mResultAdapter.setCountryList(countryList);
                    mResultAdapter.notifyDataSetChanged();
                }
            }
        } else if (currentType == 2) {
            Map<String, String> paramsValue = new HashMap<String, String>();
            paramsValue.put("pageNo", "1");
            paramsValue.put("pageSize", String.valueOf(Integer.MAX_VALUE));
            paramsValue.put("continentId", String.valueOf(mCurrentIsland));
            paramsValue.put("keyWord", searchKeyword);
            RequestManager.getInstance().getWithHeader(
                    UrlConfig.queryCityListNew(), paramsValue, this,
                    VOLLEY_GET_SEARCH_CITY);
        }
    }

    /**
     * Keeps countries whose name contains the keyword as a case-sensitive substring. It returns
     * null when no list is loaded and an empty list when none match; startSearch ignores both.
     */
    private List<CountryVo> getSearchCountryList(String keyword) {
        List<CountryVo> countryList = new ArrayList<CountryVo>();
        if (mCountryAdapter != null && mCountryAdapter.getDataList() != null) {
            for (CountryVo item : mCountryAdapter.getDataList()) {
                if (item.getCountryName().contains(keyword)) {
                    countryList.add(item);
                }
            }
        } else {
            countryList = null;
        }
        return countryList;
    }

    /**
     * Parses the search hits. A null result is ignored, and an empty list clears the dropdown's
     * city list.
     */
    private void getSearchCitySuccess(String response) {
        List<CityVo> list = JSONArray.parseArray(response.toString(),
                CityVo.class);
        if (list != null) {
            // A single hit opens that city directly and closes this screen. Several hits, or none,
            // replace the dropdown's list.
            if (list.size() == 1) {
                startCloudVoiceActivity(list.get(0));
            } else {
                mResultAdapter.setCityList(list);
                mResultAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlike startCloudVoice, this takes every id from the CityVo, always passes visitor as false,
     * and finishes this activity. The country name is that of the city's own country in the loaded
     * list, as a city search spans the whole continent.
     */
    private void startCloudVoiceActivity(CityVo cityVo) {
        Intent intent = new Intent();
        intent.setClass(this, CloudVoiceActivity.class);
        intent.putExtra("_continentId", ""
                + cityVo.getContinentId());
        intent.putExtra("_countryId",
                cityVo.getCountryId());
        intent.putExtra("_cityId", cityVo.getCityId());
        intent.putExtra("_cityName", cityVo.getCityName());
        // Starts from the open country's name, and any loaded country with the city's country id
        // replaces it; when several match, the last one wins.
        String countryName = mSelectCountry.getCountryName();
        for (CountryVo country : mCountryAdapter.getDataList()) {
            if (country.getCountryId().equals(cityVo.getCountryId())) {
                countryName = country.getCountryName();
            }
        }
        intent.putExtra("_countryName", countryName);
        intent.putExtra("_hasOfflineZip",
                cityVo.getOffLineVoiceFlag() == 1);
        intent.putExtra("_cityPayFlag",
                cityVo.getPayFlag());
        intent.putExtra("_INTENT_KEY_VISTOR", false);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the onPause call so the analytics agent sees this screen's visible time.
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
        // Removes the pending delayed selection, so it cannot touch views after the activity is
        // destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
