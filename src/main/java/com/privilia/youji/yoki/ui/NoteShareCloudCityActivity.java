/*
 * Lets the user pick a city and a view spot for a stored voice note, then shares the note to the
 * cloud. onCreate reads the country from the intent, loads the note for the voice path and
 * requests the city list. onSuccess fills the lists behind the two picker wheels. Picking a city
 * clears the place and requests that city's view spots. The upload button runs commitShareCloud,
 * which may first translate the city on a background thread, then uploads any street-view picture,
 * then the voice file, and finally saves the returned share id. mHandler, created in onCreate and
 * cleared in onDestroy, carries the toast and finish() back to the main thread.
 */
package com.privilia.youji.yoki.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.alibaba.fastjson.JSONArray;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.controller.FileServiceController;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.KeyWordVo;
import com.privilia.youji.yoki.model.NoteItemModel;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.upload.FileInfo;
import com.privilia.youji.yoki.upload.IProgress;
import com.privilia.youji.yoki.utils.CountryUtils;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.utils.Md5;
import com.privilia.youji.yoki.utils.RandomUtil;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享至云端
 */
public class NoteShareCloudCityActivity extends AbActivity implements RequestManager.RequestListener {
	/**
	 * Request codes given to RequestManager and handed back to onSuccess, which switches on them
	 * to tell the city-list reply from the view-spot reply.
	 */
	private static final int VOLLEY_GET_CITYES = 1;
	private static final int VOLLEY_GET_VIEWS = 2;

    private TextView textViewCountry;
    private TextView textViewPlace;
    private TextView textViewCity;
    /**
     * The country name is shown, used for the continent id and sent as the title prefix. countryId
     * goes out as the countryId parameter of both list requests.
     */
    private String country;
    private String countryId;
    private String continetId;

    /**
     * A tap on the city or place field inflates a fresh layout into these, so each dialog gets a
     * new wheel built from the current list.
     */
    public LayoutInflater mInflaterCity;
    public LayoutInflater mInflaterView;
    private View mDataViewCity = null;
    private View mDataViewView = null;

    /**
     * Raw lists of name strings behind the two wheels. onSuccess clears and refills them in place,
     * so a wheel built on the next tap sees the latest reply.
     */
    private ArrayList cityList = new ArrayList();
    private ArrayList viewList = new ArrayList();

    /**
     * Maps a city name to its id so getViews can send the id of the name picked on the wheel. Two
     * cities with the same name keep only the id added last.
     */
    private HashMap<String, String> mapCityIds = new HashMap<String, String>();

	private ImageView imgBack;
	private String voicePath;
	private NoteItemModel mNoteItem;
	private TextView txtViewUpload;

	/**
	 * Set once the city has been sent for translation, so the call back into commitShareCloud
	 * goes on to the upload whatever the translation gave.
	 */
	private boolean isCityTranslated = false;

	/**
	 * Scratch values for the tap hit-test in both wheel touch listeners. They are recomputed on
	 * every tap.
	 */
	private int itemHeight;
	private int visibleItemCount;
	private int itemTop;
	private int itemBottom;

	/**
	 * The id goes in the translation query, and both values feed the MD5 sign built in
	 * TranslateRunnable.
	 */
	String appid = "YOUR_BAIDU_APP_ID";
	String baiduAPPSecret = "YOUR_BAIDU_APP_SECRET";

	/**
	 * Keywords for the share, read by uploadShareCloud, which needs one to three entries. The
	 * field is static, so every instance shares it and it outlives the activity. setResultList
	 * replaces the reference rather than copying the list.
	 */
	public static List<KeyWordVo> mResultList = new ArrayList<KeyWordVo>();

	public static void setResultList(List<KeyWordVo> resultList) {
		mResultList = resultList;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note_sharecloud_city);

		// Created here on the main thread, so Runnables posted from the translate and upload
		// callbacks run on it.
		mHandler = new Handler();

		// Both values come from getExtras(), so the starting intent must carry extras.
		countryId = getIntent().getExtras().getString("COUNTRY_IDS");
        country = getIntent().getExtras().getString("CURRENT_COUNTRY");

		textViewCountry = (TextView)findViewById(R.id.note_sharecloud_countrytextview);
		textViewCountry.setText(country);
		// Goes back to the country picker, forwarding the voice path, and closes this screen.
		// voicePath is assigned further down in onCreate, before any click can run.
		textViewCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoteShareCloudCityActivity.this, NoteShareCloudCountryActivity.class);
				intent.putExtra("VOICE_PATH", voicePath);
				startActivity(intent);
				finish();
			}
		});

		// Starts the city request. Its reply fills cityList through onSuccess, and the city wheel
		// is built from whatever cityList holds when the field is tapped.
		getCities();

		textViewCity = (TextView)findViewById(R.id.textview_city);
		textViewCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInflaterCity = LayoutInflater.from(NoteShareCloudCityActivity.this);
				mDataViewCity = mInflaterCity.inflate(R.layout.choose_one, null);
				initCityWheel(mDataViewCity);
				AbDialogUtil.showDialog(mDataViewCity, Gravity.BOTTOM);
			}
		});

		textViewPlace = (TextView)findViewById(R.id.textview_view);
		textViewPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInflaterView = LayoutInflater.from(NoteShareCloudCityActivity.this);
				mDataViewView = mInflaterView.inflate(R.layout.choose_one, null);
				initViewSpotWheel(mDataViewView);
				AbDialogUtil.showDialog(mDataViewView, Gravity.BOTTOM);
			}
		});

		imgBack = (ImageView) findViewById(R.id.backCityImageView);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		voicePath = getIntent().getStringExtra("VOICE_PATH");
		// The share steps later read and write this in-memory note.
		mNoteItem = YokiDBUtils.getInstance().getNoteItem(voicePath);

		txtViewUpload = (TextView) findViewById(R.id.finishCityTextView);
		txtViewUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitShareCloud();
			}
		});
    }


	private void commitShareCloud() {
		// A city name with no Chinese characters is translated first, once. The translation thread
		// stores any result and calls this method again. Otherwise a street-view picture, if there
		// is one, is uploaded before the share so its file id can go with it; without one an empty
		// id is passed.
		if (!isCityTranslated && StringUtils.isNotEmptyString(mNoteItem.getCity()) && !CountryUtils.isContainChinese(mNoteItem.getCity())) {
			isCityTranslated = true;
			new Thread(new TranslateRunnable(mNoteItem.getCity())).start();
		} else {
			if (StringUtils.isNotEmptyString(mNoteItem.getPicPath())) {
				uploadStreetView(mNoteItem.getPicPath());
			} else {
				uploadShareCloud("");
			}
		}
	}

	private class TranslateRunnable implements Runnable {

		String transCity = "";

		public TranslateRunnable(String city) {
			this.transCity = city;
		}

		@Override
		public void run() {
			// The salt is the current time in milliseconds. The sign is the MD5 of appid, query,
			// salt and secret joined in that order.
			String salt = String.valueOf(System.currentTimeMillis());
			String sign = Md5.stringMD5(appid + transCity + salt + baiduAPPSecret);
			StringBuilder url = new StringBuilder();
			// A system property can override the endpoint. The city is URI-encoded and translated
			// from English to Chinese.
			url.append(System.getProperty("yoki.translate", "http://api.fanyi.baidu.com/api/trans/vip/translate")).append("?q=").append(Uri.encode(transCity)).append("&from=en&to=zh&appid=" + appid + "&salt=")
					.append(salt).append("&sign=").append(sign);
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url.toString());
				httpGet.addHeader("Accept-Language", "zh-CN");
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String res = EntityUtils.toString(entity);
					JSONObject jsonObject = new JSONObject(res);
					// Only the first trans_result entry's dst is used. An empty array or a non-OK
					// status leaves the city as it was.
					org.json.JSONArray resultArray = jsonObject.getJSONArray("trans_result");
					if (resultArray.length() > 0) {
						JSONObject obj = resultArray.getJSONObject(0);
						String city = obj.getString("dst");
						// Both the stored row and the in-memory note get the translated city. If
						// no row exists for the voice path, neither changes.
						NoteItemModel model = YokiDBUtils.getInstance().getNoteItem(mNoteItem.getVoicePath());
						if (model != null) {
							model.setCity(city);
							mNoteItem.setCity(city);
							YokiDBUtils.getInstance().saveNoteItemModel(model);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The upload sends the city picked on the wheel, so it goes ahead whatever the
			// translation gave.
			commitShareCloud();
		}
	}

	/**
	 * The share needs the street-view file id, possibly empty, and the keyword list. The note gets
	 * the wheel's city and the country before the URL is built, and only a non-empty file id in
	 * the reply leads to shareCloudSuccess.
	 */
	private void uploadShareCloud(String streetviewPicId) {
		// A null keyword list or one with more than three entries stops the share.
		if (ListUtils.isNull(mResultList) || mResultList.size() > 3) {
			// This can run on the translate or upload thread, so the toast is posted to the main thread.
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(NoteShareCloudCityActivity.this, "请选择1-3个关键词!", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		// Uploads the note's voice file under a random task id and the share type tag.
		final FileInfo uploadFileInfo = new FileInfo(RandomUtil.getRandomId(),
				"", "YOUJI_UPLOAD_SHARECLOUD", mNoteItem.getVoicePath());

		StringBuilder sbKeyId = new StringBuilder();
		StringBuilder sbKeyName = new StringBuilder();
		// Ids and names are joined with commas and no trailing comma. For example, ids 4 and 7
		// give "4,7".
		for(int i=0; i<mResultList.size(); i++) {
			sbKeyId.append(mResultList.get(i).getKeyId());
			sbKeyName.append(mResultList.get(i).getKeyName());

			if (i != mResultList.size()-1) {
				sbKeyId.append(",");
				sbKeyName.append(",");
			}
		}

		// Keeps the last eight digits of the millisecond time. For example, 1700000012345 gives
		// "00012345", so the title becomes country + "_00012345".
		String timeStr = String.valueOf(System.currentTimeMillis());
		timeStr = timeStr.substring(timeStr.length()-8, timeStr.length());

		StringBuilder sb = new StringBuilder();
		sb.append(country).append("_");
		sb.append(timeStr);

		// The continent id is looked up from the country name. type is always 0 here.
		String continentId = CountryUtils.getContinentId(country);
		int type = 0;

		// The city sent is the one on the wheel, which replaces any translated city on the
		// in-memory note.
		mNoteItem.setCity(textViewCity.getText().toString());
		mNoteItem.setCountry(country);
		String keyWordStr = sbKeyId.toString();
		String keyWordName = sbKeyName.toString();
		String uploadUrl = UrlConfig.voiceFileUpload(keyWordStr, keyWordName, sb.toString(), continentId, streetviewPicId, type, mNoteItem);
		Log.e("test", "uploadUrl=" + uploadUrl);

		// Only finished acts: error does nothing, and isCanceled always answers false.
		FileServiceController.getInstance(this).upLoadFileThread(uploadFileInfo,
				uploadUrl, new IProgress() {

					@Override
					public void start(String id) {

					}

					@Override
					public boolean isCanceled(String id) {
						return false;
					}

					@Override
					public void transferred(String id, int progress, String spId) {

						Log.e("test", "progress=" + progress);
					}

					@Override
					public void error(String id) {

					}

					@Override
					public void finished(String id, FileInfo info) {
						// A reply with an empty file id does not mark the note as shared.
						if (StringUtils.isNotEmptyString(info.getFileId())) {
							Log.e("test", "11111111    info.getFileId()=" + info.getFileId());
							shareCloudSuccess(info.getFileId());
						}
					}
				});
	}

	private void shareCloudSuccess(String shareVoiceId) {
		// The share id is written to the note and saved, so it persists even if the activity has
		// already been destroyed.
		mNoteItem.setShareVoiceId(shareVoiceId);
		YokiDBUtils.getInstance().saveNoteItemModel(mNoteItem);

		// The handler was created on the main thread in onCreate, so the toast and finish() run
		// there whatever thread delivers the callback. After onDestroy has cleared it, the saved
		// share is all that is left to do.
		Handler handler = mHandler;
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), "感谢您的分享，审核后即可上传至云地球。\n注意！（10秒以下的语音故事通过机率较低哦～）", Toast.LENGTH_LONG);
				// This enlarges the default toast text when the toast has a default view (a
				// LinearLayout whose first child is the TextView). Text toasts have none from Android 11.
				LinearLayout layout = (LinearLayout) toast.getView();
				if (layout != null) {
				TextView textView = (TextView) layout.getChildAt(0);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				}
				toast.show();

				finish();
			}
		});
	}


	/**
	 * Uploads the picture under its own type tag. A non-empty returned file id then chains into
	 * uploadShareCloud, so the voice upload starts only after the picture has an id. An empty path
	 * returns without uploading anything.
	 */
	private void uploadStreetView(String streeViewPic) {
		if (StringUtils.isEmptyString(streeViewPic)) {
			return;
		}

		FileInfo fileInfo = new FileInfo(RandomUtil.getRandomId(), "", "streeViewPicId", streeViewPic);
		FileServiceController.getInstance(this).upLoadFileThread(fileInfo, new IProgress() {
			@Override
			public void start(String id) {

			}

			@Override
			public boolean isCanceled(String id) {
				return false;
			}

			@Override
			public void transferred(String id, int position, String taskId) {
				Log.e("test", "progress=" + position);
			}

			@Override
			public void error(String id) {

			}

			@Override
			public void finished(String id, FileInfo fileInfo) {
				if (StringUtils.isNotEmptyString(fileInfo.getFileId())) {
					uploadShareCloud(fileInfo.getFileId());
				}
			}
		});

	}

	/**
	 * pageNo 1 with pageSize Integer.MAX_VALUE asks for every view spot in one page. cityId is
	 * looked up by the picked name and is null for a name not in mapCityIds.
	 */
	public void getViews(String cityName) {
        Map<String, String> paramsValue = new HashMap<>();
        paramsValue.put("pageNo", "1");
        paramsValue.put("pageSize", String.valueOf(Integer.MAX_VALUE));
        paramsValue.put("countryId", countryId);
        paramsValue.put("cityId", mapCityIds.get(cityName));

        RequestManager.getInstance().getWithHeader(UrlConfig.queryViewSpotList(), paramsValue, this, VOLLEY_GET_VIEWS);
    }

    /**
     * Asks for every city of countryId in one page; the reply arrives in onSuccess under
     * VOLLEY_GET_CITYES.
     */
    public void getCities() {
        Map<String, String> paramsValue = new HashMap<>();
        paramsValue.put("pageNo", "1");
        paramsValue.put("pageSize", String.valueOf(Integer.MAX_VALUE));
        paramsValue.put("countryId", countryId);

        RequestManager.getInstance().getWithHeader(UrlConfig.queryCityList(), paramsValue, this, VOLLEY_GET_CITYES);
    }

    /**
     * Builds a cyclic wheel over viewList starting at index 1. A tap on the centre item puts it in
     * the place field, while drags just scroll.
     */
    public void initViewSpotWheel(View dataView) {
		final AbWheelView wheelView = (AbWheelView) dataView.findViewById(R.id.wheelView1);
		wheelView.setAdapter(new AbStringWheelAdapter(viewList));
		wheelView.setCyclic(true);
		wheelView.setCurrentItem(1);
		wheelView.setAdditionalItemHeight(60);
		wheelView.setValueTextSize(40);
		// 设置选中项背景
		wheelView.setCenterSelectDrawable(getResources().getDrawable(R.drawable.cell_selected));

		wheelView.setOnTouchListener(new View.OnTouchListener() {
			int startY = 0;
			int y = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false below lets the wheel also receive every event, so scrolling
				// keeps working.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						y = (int) event.getY();
						startY = y;
						break;

					case MotionEvent.ACTION_UP:
						int currentY = (int) event.getY();
						// A finger movement under 5 px between down and up counts as a tap.
						if (Math.abs(currentY - startY) < 5) {
							itemHeight = wheelView.getItemHeight();
							visibleItemCount = wheelView.getVisibleItems();
							// The tap must land in the band one item high centred on the wheel's
							// midpoint. For example, 5 visible items of 60 px give itemTop 180 and
							// itemBottom 120, so only taps with 120 < y < 180 pick the current item.
							// The division is integer division.
							itemTop = visibleItemCount * itemHeight / 2 + itemHeight / 2;
							itemBottom = visibleItemCount * itemHeight / 2 - itemHeight / 2;
							if (currentY < itemTop && currentY > itemBottom) {
								int curPos = wheelView.getCurrentItem();
								String curName = wheelView.getAdapter().getItem(curPos);// 在这取值
								// Closes the dialog, then shows the picked spot name.
								AbDialogUtil.removeDialog(v.getContext());
								textViewPlace.setText(curName);
							}
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Builds a cyclic wheel over cityList starting at index 1, with the same tap hit-test as the
	 * view-spot wheel.
	 */
	public void initCityWheel(View dataView) {

		final AbWheelView wheelView = (AbWheelView) dataView.findViewById(R.id.wheelView1);
		wheelView.setAdapter(new AbStringWheelAdapter(cityList));
		wheelView.setCyclic(true);

		wheelView.setCurrentItem(1);
		wheelView.setAdditionalItemHeight(60);
		wheelView.setValueTextSize(40);
		wheelView.setCenterSelectDrawable(getResources().getDrawable(R.drawable.cell_selected));

		// 点击中间的Item时选中该项
		wheelView.setOnTouchListener(new View.OnTouchListener() {
			int startY = 0;
			int y = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						y = (int) event.getY();
						boolean allowClick = true;// 假设允许点击
						if (allowClick) {
							startY = y;
						}
						break;
					}
					case MotionEvent.ACTION_UP:
						int currentY = (int) event.getY();
						if (Math.abs(currentY - startY) < 5) {// 滑动距离为5以下的,视为点击
							itemHeight = wheelView.getItemHeight();
							visibleItemCount = wheelView.getVisibleItems();
							itemTop = visibleItemCount * itemHeight / 2 + itemHeight / 2;
							itemBottom = visibleItemCount * itemHeight / 2 - itemHeight / 2;
							if ((currentY < itemTop && currentY > itemBottom)) {
								int curPos = wheelView.getCurrentItem();
								String curName = wheelView.getAdapter().getItem(curPos);// 在这取值
								// After the city field is set, the place text is emptied and view
								// spots for the new city are requested, so the place wheel is
								// refilled for it.
								AbDialogUtil.removeDialog(v.getContext());
								textViewCity.setText(curName);// 把取到的值显示到城市栏
								if (textViewPlace.getText().toString() != null || textViewPlace.getText().toString() != "") {
									textViewPlace.setText("");
								}
								getViews(curName.toString());
							}
						}
						break;
					default:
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
	public void onSuccess(String response, Map<String, String> headers, String url, int requestCode) {
		Log.e("test", "response=" + response);
		List<Object> DataPacks = JSONArray.parseArray(response.toString());
		switch (requestCode) {
			case VOLLEY_GET_CITYES: {
				// Lists are cleared before refilling so repeated replies do not append. mapCityIds
				// is not cleared, so names from earlier replies keep their ids.
				if (cityList.size() != 0) {
					cityList.clear();
				}
				if (ListUtils.isNotNull(DataPacks)) {
					for (int i = 0; i < DataPacks.size(); i++) {
						Object object = DataPacks.get(i);
						System.out.println(object);
						String mapSubStr = object.toString();
						try {
							JSONObject finalObject = new JSONObject(mapSubStr);
							String cityName = finalObject.getString("cityName");
							String cityId = finalObject.getString("cityId");
							cityList.add(cityName);
							mapCityIds.put(cityName, cityId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case VOLLEY_GET_VIEWS: {
				if (viewList.size() != 0) {
					viewList.clear();
				}
				if (ListUtils.isNotNull(DataPacks)) {
					for (int i = 0; i < DataPacks.size(); i++) {
						Object object = DataPacks.get(i);
						System.out.println(object);
						String mapSubStr = object.toString();
						try {
							JSONObject finalObject = new JSONObject(mapSubStr);
							String viewSpotName = finalObject.getString("viewSpotName");
							viewList.add(viewSpotName);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {
					// An empty reply sets the place hint to say this city has no view spots yet.
					textViewPlace.setHint("当前城市没开通景点");
					Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	@Override
	public void onError(String errorMsg, String url, int requestCode) {
		// Any request failure just shows the error message; the lists keep their previous
		// contents.
		Toast.makeText(this, "error.msg=" + errorMsg, Toast.LENGTH_SHORT).show();
	}

	private Handler mHandler;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}
}
