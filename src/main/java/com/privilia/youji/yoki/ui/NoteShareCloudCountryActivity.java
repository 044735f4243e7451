/*
 * Lets the user pick a continent and then a country from two bottom-aligned wheel dialogs, then
 * opens NoteShareCloudCityActivity with both names, the country's id, the continent id and the
 * voice path it was started with. Picking a continent on its wheel empties the country text,
 * stores the choice in currentStatus and calls getCountries, which sends a GET through
 * RequestManager. The reply then reaches onSuccess, which refills countryList and mapCountryIds.
 * The country wheel is built from countryList each time it opens, so it shows whatever the last
 * reply held. It will not open until a continent has been picked.
 */
package com.privilia.youji.yoki.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.alibaba.fastjson.JSONArray;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.model.KeyWordVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteShareCloudCountryActivity extends AbActivity implements RequestManager.RequestListener {
    /**
     * Keys of the extras handed to the next activity; VOICE_PATH is also the key this activity
     * reads its own voice path from.
     */
    public static final String CURRENT_STATE = "CURRENT_STATE";

    public static final String CURRENT_COUNTRY = "CURRENT_COUNTRY";

    public static final String COUNTRY_IDS = "COUNTRY_IDS";

    public static final String STATES_ID = "STATES_ID";

    public static final String VOICE_PATH = "VOICE_PATH";

    /**
     * actionId sent with the country request; onSuccess and onError do not check it, since this is
     * the only request made here.
     */
    private static final int VOLLEY_GET_COUNTRY=1;
    private TextView stateTextView;
    private TextView countryTextView;
    private ImageView backImageView;
    private TextView finishTextView;
    private String currentStatus;
    /**
     * Order of the continent wheel. It differs from the id order in getCountries: the first entry
     * maps to id 1, but the fourth entry maps to id 2.
     */
    private String [] status = {"亚州","欧州","非州","大洋州","美州","极地"};
    /**
     * Country names for the country wheel, cleared and refilled by each successful reply.
     */
    private ArrayList countryList=new ArrayList();
    /**
     * Country name to country id, looked up by the displayed name when the finish button is
     * pressed. It is never cleared, so names from earlier continents stay, and a repeated name
     * keeps the id from the latest reply.
     */
    private HashMap<String,String> mapCountryIds=new HashMap<String,String>();
    /**
     * Continent id sent with the country request and passed on as STATES_ID; it stays 0 until
     * getCountries matches a name.
     */
    private int continetId;
    //声明mInflater成员变量
    public LayoutInflater mInflaterCountry;
    public LayoutInflater mInflaterState;
    public static final String KEYWORD = "KEYWORD";
    public String voicePath;
    private View mDataViewCountry = null;
    private View mDataViewState = null;
    private List<KeyWordVo> mResultList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_sharecloud_country);
        // Not used here except to be passed on unchanged to the next activity.
        voicePath=getIntent().getStringExtra(VOICE_PATH);
        stateTextView = (TextView)findViewById(R.id.textview_state);
        stateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //利用LayoutInflator动态装入一个布局
                mInflaterState = LayoutInflater.from(NoteShareCloudCountryActivity.this);
                mDataViewState = mInflaterState.inflate(R.layout.choose_one, null);
                //初始化控件
                initStateWheel(mDataViewState);
                //设置自定义Dialog的View
                AbDialogUtil.showDialog(mDataViewState, Gravity.BOTTOM);
            }
        });



        countryTextView = (TextView)findViewById(R.id.textview_country);

        countryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //利用LayoutInflator动态装入一个布局
                if(currentStatus!=""&&currentStatus!=null){
                    mInflaterCountry = LayoutInflater.from(NoteShareCloudCountryActivity.this);
                    mDataViewCountry = mInflaterCountry.inflate(R.layout.choose_one, null);
                    //初始化控件
                    initCountryWheel(mDataViewCountry);
                    //设置自定义Dialog的View
                    AbDialogUtil.showDialog(mDataViewCountry, Gravity.BOTTOM);
                }else{
                    Toast.makeText(NoteShareCloudCountryActivity.this,"请选择大州",Toast.LENGTH_LONG).show();
                }
            }
        });

        backImageView = (ImageView)findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        finishTextView= (TextView)findViewById(R.id.finishTextView);
        finishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String state=stateTextView.getText().toString();
                String country=countryTextView.getText().toString();
                // Both TextViews must hold text. The country text is emptied whenever a new
                // continent is picked, so a country from the previous continent cannot be sent
                // with the new one.
                if(state!=null&&!"".equals(state)&&(!"".equals(country))&&(country!=null)){
                    Intent intent=new Intent(NoteShareCloudCountryActivity.this,NoteShareCloudCityActivity.class);
                    intent.putExtra(CURRENT_STATE,state);
                    intent.putExtra(CURRENT_COUNTRY,country);
                    // The id is found by the displayed name, so that name must have come from a
                    // reply stored in mapCountryIds.
                    intent.putExtra(COUNTRY_IDS,mapCountryIds.get(country));
                    intent.putExtra(STATES_ID,continetId);
                    intent.putExtra(VOICE_PATH,voicePath);
                    startActivity(intent);
                    // Closing this activity keeps it off the back stack, so going back from the
                    // city screen skips it.
                    finish();
                }else{
                    Toast.makeText(NoteShareCloudCountryActivity.this,"州或国家不能为空！",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Turns the continent name into continetId and asks for every country of that continent. The
     * reply arrives later in onSuccess or onError, not in this call. A name that matches none of
     * the six branches leaves continetId at its previous value.
     */
    public void getCountries(String state){
        //封装请求参数
        Map<String, String> paramsValue = new HashMap<String, String>();
        paramsValue.put("pageNo", "1");
        // Page 1 with Integer.MAX_VALUE as the page size asks for all countries in one reply.
        paramsValue.put("pageSize", String.valueOf(Integer.MAX_VALUE));
        if(state.equals("亚州")){
            continetId=1;
        }else if(state.equals("大洋州")){
            continetId=2;
        }else if(state.equals("欧州")){
            continetId=3;
        }else if(state.equals("非州")){
            continetId=4;
        }else if(state.equals("美州")){
            continetId=5;
        }else if(state.equals("极地")){
            continetId=6;
        }
        paramsValue.put("continentId",continetId+"");
        Log.e("test", UrlConfig.queryCountryList());
        RequestManager.getInstance().getWithHeader(UrlConfig.queryCountryList(), paramsValue, this, VOLLEY_GET_COUNTRY);
    }

//动态初始化你的控件
    public void initCountryWheel(View dataView) {
        final AbWheelView wheelView = (AbWheelView) dataView.findViewById(R.id.wheelView1);
        wheelView.setAdapter(new AbStringWheelAdapter(countryList));
        //可循环滚动
        wheelView.setCyclic(true);
        //设置显示内容
        wheelView.setCurrentItem(1);
        wheelView.setAdditionalItemHeight(60);
        wheelView.setValueTextSize(40);
        wheelView.setCenterSelectDrawable(getResources().getDrawable(R.drawable.cell_selected));
        // A gesture counts as a tap when it ends less than 5 px from where it started, and it
        // selects only if it lands on the centre row. Returning false leaves scrolling to the
        // wheel itself.
        wheelView.setOnTouchListener(new View.OnTouchListener()
        {
            int startY=0;
            int y=0;
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        y=(int)event.getY();
                        boolean flag=true;
                        if(flag){startY=y;}
                        break;
                    case MotionEvent.ACTION_UP:
                        int y2=(int)event.getY();
                        if(Math.abs(y2-startY)<5){
                            itemHeight=wheelView.getItemHeight();
                            visibleItemCount=wheelView.getVisibleItems();
                            // The centre row lies between itemBottom and itemTop. For example, 5
                            // visible rows of 80 px give itemTop = 5*80/2+40 = 240 and itemBottom =
                            // 200-40 = 160, so only a tap with 160 < y < 240 picks a country.
                            itemTop=visibleItemCount*itemHeight/2+itemHeight/2;
                            itemBottom=visibleItemCount*itemHeight/2-itemHeight/2;
                            //直接点击某个item
                            if(y2<itemTop&&y2>itemBottom){
                                int currentItem=wheelView.getCurrentItem();
                                String itemName=wheelView.getAdapter().getItem(currentItem);
                                // The dialog closes only on a tap on the centre row; a tap
                                // elsewhere or a drag leaves it open.
                                AbDialogUtil.removeDialog(v.getContext());
                                countryTextView.setText(itemName);
                            }

                        }
                        break;

                }

                return false;
            }
        });
    }
    /**
     * Scratch values written by both wheels' touch listeners on each tap; nothing in them carries
     * over from one tap to the next.
     */
    private int itemHeight;
    private int visibleItemCount;
    private int itemTop;
    private int itemBottom;
    //动态初始化你的控件
    public void initStateWheel(View dataView) {
        final AbWheelView wheelView = (AbWheelView) dataView.findViewById(R.id.wheelView1);
        wheelView.setAdapter(new AbStringWheelAdapter(Arrays.asList(status)));
        //可循环滚动
        wheelView.setCyclic(true);
        //设置显示内容
        wheelView.setCurrentItem(1);
        wheelView.setAdditionalItemHeight(60);
        wheelView.setValueTextSize(40);
        wheelView.setCenterSelectDrawable(getResources().getDrawable(R.drawable.cell_selected));
        wheelView.setOnTouchListener(new View.OnTouchListener()
        {
            int startY=0;
            int y=0;
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        y=(int)event.getY();
                        boolean flag=true;
                        if(flag){
                            startY=y;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        int y2=(int)event.getY();
                        if(Math.abs(y2-startY)<5){
                            itemHeight=wheelView.getItemHeight();
                            visibleItemCount=wheelView.getVisibleItems();
                            itemTop=visibleItemCount*itemHeight/2+itemHeight/2;
                            itemBottom=visibleItemCount*itemHeight/2-itemHeight/2;
                            //直接点击某个item
                            if(y2<itemTop&&y2>itemBottom){
                                int currentItem=wheelView.getCurrentItem();
                                String itemName=wheelView.getAdapter().getItem(currentItem);
                                AbDialogUtil.removeDialog(v.getContext());
                                stateTextView.setText(itemName);
                                // A country of the previous continent no longer fits.
                                countryTextView.setText("");
                                currentStatus=itemName;
                                        // The country request starts as soon as the continent is
                                        // picked; the country wheel shows its result only after
                                        // onSuccess has run.
                                        getCountries(itemName.toLowerCase().toString());
                            }

                        }
                        break;

                }

                return false;
            }
        });
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String url, int actionId) {
        Log.e("test","response="+response);
        // fastjson parses the body as an array. Each element is turned back into text and parsed
        // again with org.json to read its two fields.
        List list= JSONArray.parseArray(response.toString());
        // The old names are cleared before the empty check, so an empty or null reply leaves the
        // country wheel empty.
        if(countryList.size()!=0){
            countryList.clear();
        }
        String countryName,countryId;
        if(ListUtils.isNotNull(list)){
            for(int i=0;i<list.size();i++){
                System.out.println(list.get(i));
                String str= list.get(i).toString();
                try {
                    JSONObject jsonObject= new JSONObject(str);
                    countryName=jsonObject.getString("countryName");
                    countryId=jsonObject.getString("countryId");
                    countryList.add(countryName);
                    mapCountryIds.put(countryName,countryId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            Toast.makeText(this,"返回数据为空",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        // countryList keeps its previous contents here, so the country wheel may still list
        // another continent's countries.
        Toast.makeText(this,"error.msg="+errorMsg,Toast.LENGTH_SHORT).show();
    }
}
