/*
 * Shows a rotating wheel of islands read from a string array, with the selected island's name in
 * the centre and its neighbours on either side. Tapping the name or picking a wheel item opens
 * CloudCountryActivity for that island. WheelMenu reports selection changes, item picks, drag
 * moves and finger-up through one listener. A selection updates mCurrentIsland and the neighbour
 * labels, wrapping around the array ends. A drag lays out the centre label and one neighbour
 * label, shifted by twice the distance moved since the drag's first recorded x. A visitor flag
 * from the intent hides the left button and is passed on to the next screen.
 */
package com.privilia.youji.yoki.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.utils.YokiUtils;
import com.privilia.youji.yoki.widget.WheelMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CloudIslandActivity extends Activity implements View.OnClickListener {

	private ImageView mLeftBtn;

	private ImageView mRightBtn;

	private TextView mIslandText;

	private WheelMenu wheelMenu;

	private String[] islandItems;

	private TextView mIslandTextLeft;

	private TextView mIslandTextRight;

	/**
	 * Only ever assigned an element of islandItems, so the reference comparison in the title's
	 * click handler can find its index.
	 */
	private String mCurrentIsland = "";

	int islandTextHeight;

	int islandTextWidth;

	private boolean isVistor = false;

	int halfScreenWidth;

	public static final String INTENT_KEY_VISTOR = "_INTENT_KEY_VISTOR";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_island);
		// Must precede initView, which reads isVistor.
		getIntentData();
		initView();
	}

	private void getIntentData() {
		isVistor = getIntent().getBooleanExtra(INTENT_KEY_VISTOR, false);
	}

	private void initView() {
		// 返回按钮
		mLeftBtn = (ImageView) findViewById(R.id.leftbtn);
		mLeftBtn.setOnClickListener(this);
		if (isVistor) {
			mLeftBtn.setVisibility(View.GONE);
		} else {
			mLeftBtn.setVisibility(View.VISIBLE);
		}

		// 关闭按钮
		mRightBtn = (ImageView) findViewById(R.id.rightbtn);
		mRightBtn.setOnClickListener(this);
		// Needs at least two entries, since index 1 and the last index are read below.
		islandItems = getResources().getStringArray(R.array.cloud_island_items);
		mCurrentIsland = islandItems[0];
		mIslandText = (TextView) findViewById(R.id.cloud_island_showtext);
		mIslandText.setText(mCurrentIsland);
		mIslandText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Array index i maps to island number i + 1, the same one-based numbering
				// onItemSelect uses.
				for (int i = 0; i < islandItems.length; i++) {
					if (mCurrentIsland == islandItems[i]) {
						startCountryActivity(i + 1);
					}
				}
			}
		});
		WheelMenu.setIsLandText(mIslandText);

		mIslandTextLeft = (TextView) findViewById(R.id.cloud_island_showtext_left);
		mIslandTextRight = (TextView) findViewById(R.id.cloud_island_showtext_right);
		// Initial neighbours for position 0: the left label wraps to the last island.
		mIslandTextLeft.setText(islandItems[islandItems.length - 1]);
		mIslandTextRight.setText(islandItems[1]);
		wheelMenu = (WheelMenu) findViewById(R.id.cloud_island_wheelMenu);

		wheelMenu.setDivCount(6);
		// YokiUtils.getRightNow selects the background: 1 gives the morning image, 2 the afternoon
		// image, and any other value the night image.
		int time = YokiUtils.getRightNow();
		if (time == 1) {
			wheelMenu.setWheelImage(R.drawable.cloud_island_morning_bg);
		} else if (time == 2) {
			wheelMenu.setWheelImage(R.drawable.cloud_island_afternoon_bg);
		} else
			wheelMenu.setWheelImage(R.drawable.cloud_island_night_bg);

		wheelMenu.setWheelChangeListener(new WheelMenu.WheelChangeListener() {
			@Override
			public void onSelectionChange(int position) {
				mCurrentIsland = islandItems[position];
				mIslandText.setText(mCurrentIsland);

				// Neighbours wrap at both ends. With five islands, position 0 shows 4 on the left
				// and 1 on the right, and position 4 shows 3 and 0.
				if (position == 0) {
					mIslandTextLeft
							.setText(islandItems[islandItems.length - 1]);
					mIslandTextRight.setText(islandItems[1]);
				} else if (position == islandItems.length - 1) {
					mIslandTextLeft.setText(islandItems[position - 1]);
					mIslandTextRight.setText(islandItems[0]);
				} else {
					mIslandTextLeft.setText(islandItems[position - 1]);
					mIslandTextRight.setText(islandItems[position + 1]);
				}
				// Both neighbour labels stay hidden after a selection and reappear only while
				// dragging, through onItemMove.
				mIslandTextLeft.setVisibility(View.GONE);
				mIslandTextRight.setVisibility(View.GONE);
			}

			@Override
			public void onItemSelect(int position) {
				startCountryActivity(position + 1);
			}

			@Override
			public void onItemMove(int rawX, int[] start, boolean isToRight) {
				// Label and screen sizes are re-read on every move event.
				islandTextWidth = mIslandText.getWidth();
				islandTextHeight = mIslandText.getHeight();
				halfScreenWidth = getScreenWidth() / 2;
				// 记录本次拖动的起始横坐标
				if (currentXcordinate.size() == 0) {
					currentXcordinate.add(rawX);
				}
				offsetXcordinate = (rawX - currentXcordinate.get(0)) * 2;

				if (isToRight) {
					// 显示左边的岛屿
					int l = halfScreenWidth + offsetXcordinate
							- (islandTextWidth) / 2;
					// With half-width 540, label width 200 and offset 80, the centre label spans
					// 520 to 920 and the left label spans -320 to 920.
					int t = (int) mIslandText.getY();
					int r = l + islandTextWidth * 2;
					int b = t + islandTextHeight;
					mIslandText.layout(l, t, r, b);

					int ll = offsetXcordinate - islandTextWidth * 2;
					int tt = t;
					int rr = r;
					int bb = b;
					mIslandTextLeft.layout(ll, tt, rr, bb);
					mIslandTextLeft.setVisibility(View.VISIBLE);
					mIslandTextRight.setVisibility(View.GONE);
				} else {
					// 显示右边的岛屿
					int l = halfScreenWidth + offsetXcordinate
							- islandTextWidth;
					// With screen width 1080, label width 200 and offset -80, the centre label
					// spans 260 to 660 and the right label starts at 1100.
					int t = (int) mIslandText.getY();
					int r = l + islandTextWidth * 2;
					int b = t + islandTextHeight;
					mIslandText.layout(l, t, r, b);

					// 画右边
					int ll = getScreenWidth() + offsetXcordinate
							+ (islandTextWidth) / 2;
					int tt = (int) mIslandText.getY();
					int rr = ll + islandTextWidth * 3;
					int bb = t + islandTextHeight;
					mIslandTextRight.layout(ll, tt, rr, bb);
					mIslandTextRight.setVisibility(View.VISIBLE);
					mIslandTextLeft.setVisibility(View.GONE);
				}
			}

			@Override
			public void onItemUp() {
				if (currentXcordinate.size() != 0)
					currentXcordinate.clear();
			}
		});

	}

	/**
	 * 屏幕宽度
	 */
	public int getScreenWidth() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	private void startCountryActivity(int islandItem) {
		Intent intent = new Intent();
		intent.setClass(this, CloudCountryActivity.class);
		// Sends the one-based island number and passes the visitor flag through unchanged.
		intent.putExtra("_INTENT_KEY_ISLAND", islandItem);
		intent.putExtra(INTENT_KEY_VISTOR, isVistor);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			// The left button opens global search; the right button closes the screen.
			startSearch();
			break;
		case R.id.rightbtn:
			finish();
			break;
		default:
			break;
		}
	}

	private void startSearch() {
		Intent intent = new Intent();
		intent.setClass(this, SearchGlobalActivity.class);
		startActivity(intent);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the wheel's animation, clears its image with resource 0, drops the reference and
		// requests garbage collection. Any exception is printed, not rethrown.
		try {
			if (wheelMenu != null) {
				wheelMenu.clearAnimation();
				wheelMenu.setWheelImage(0);
				wheelMenu = null;
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final int RIGHT = 0;

	final int LEFT = 1;

	/**
	 * Capacity 5, but onItemMove adds only when the list is empty, so it never holds more than one
	 * element.
	 */
	ArrayList<Integer> currentXcordinate = new ArrayList<Integer>(5);

	int offsetXcordinate = 0;

}
