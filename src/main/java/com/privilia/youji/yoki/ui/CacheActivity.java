/*
 * Shows how much of the free internal storage the app's cache takes up, as a two-slice pie chart
 * and a percentage, and lets the user clear it. initView adds the internal and external cache
 * sizes from CacheUtils and pairs that total with free internal space minus the cache. It then
 * builds the series and a renderer whose per-slice renderers follow the same order as the values,
 * and puts the resulting chart view into the pie layout. Tapping that layout opens a bottom popup
 * menu with one entry. Choosing it clears the app caches, resets the percentage text and deletes
 * all offline records through YokiDBUtils.
 */
package com.privilia.youji.yoki.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.utils.CacheUtils;
import com.privilia.youji.yoki.widget.CustomPopupMenuDialog;
import com.privilia.youji.yoki.widget.DialogType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * 
 * <p>
 * Title: 缓存管理
 * </p>
 */
public class CacheActivity extends Activity implements View.OnClickListener {

	private ImageView mLeftBtn;
	private LinearLayout mPieLayout;

	/**
	 * Chart view built in initView and added as a child of mPieLayout.
	 */
	GraphicalView graphicalView;
	private TextView mCacheText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache);
		initView();
	}

	/**
	 * Looks up views in activity_cache, so it must run after setContentView in onCreate.
	 */
	private void initView() {
		// 返回按钮
		mLeftBtn = (ImageView) findViewById(R.id.leftbtn);
		mLeftBtn.setOnClickListener(this);
		mPieLayout = (LinearLayout) findViewById(R.id.cache_pie_layout);
		// A tap on this layout reaches onClick's cache_pie_layout case, which opens the
		// clear-cache menu.
		mPieLayout.setOnClickListener(this);

		// 内部与外部存储的缓存总大小
		long current = CacheUtils.getInternalStorageCacheSize(this)
				+ CacheUtils.getExternalStorageCacheSize(this);

		// 创建一个数组用来放置各个区间的值
		double[] values = { current,
				getAvailableInternalMemorySize() - current };

		// 设置每个区间将要显示的文字
		CategorySeries dataset = buildCategoryDataset("测试饼图", values);

		// 这里设置每个区间的颜色
		int[] colors = { getResources().getColor(R.color.color_252422),
				getResources().getColor(R.color.color_ffffff_30) };
		// 用分配到各个区间的颜色初始化渲染器
		DefaultRenderer renderer = buildCategoryRenderer(colors);
		// 绘图并且展示在之前获得的布局中
		graphicalView = ChartFactory.getPieChartView(getBaseContext(), dataset,
				renderer);
		// The two slices add up to the free internal space, e.g. 50 MB of cache and 1000 MB free
		// give slices of 50 and 950.
		mPieLayout.addView(graphicalView);

		mCacheText = (TextView) findViewById(R.id.cache_text);
		// Percentage of the free space; e.g. 50 MB cache over 1000 MB free gives 5, printed with up
		// to six decimals.
		double percent = (double) current * 100
				/ getAvailableInternalMemorySize();
		// The pattern drops trailing zeros, so 5.0 prints as "5". With zero free space the double
		// division gives infinity or NaN rather than throwing.
		DecimalFormat df = new DecimalFormat("#.######");
		String percentText = df.format(percent);
		mCacheText.setText("缓存约占总内存" + percentText + "%");
	}

	// 计算内部存储可用的字节数
	private long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are widened to long before multiplying, so large volumes do not overflow
		// int. For example, 250000 free blocks of 4096 bytes give 1,024,000,000 bytes.
		return availableBlocks * blockSize;
	}

	// buildCategoryDataset
	protected CategorySeries buildCategoryDataset(String title, double[] values) {
		// Reads only values[0] and values[1], labelling them in that order. Any further elements
		// are ignored, and an array shorter than two throws.
		CategorySeries series = new CategorySeries(title);
		series.add("差", values[0]);
		series.add("不达标", values[1]);
		return series;
	}

	// 构建饼图的渲染器
	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		// Produces a static chart: zoom and pan are off, axes, labels and legend are hidden, and
		// only the title and coloured slices are drawn.
		DefaultRenderer renderer = new DefaultRenderer();

		renderer.setLegendTextSize(20);
		renderer.setZoomEnabled(false);
		renderer.setChartTitleTextSize(30);
		// 这里设置主标题
		renderer.setChartTitle("统计结果");
		renderer.setLabelsTextSize(20);
		renderer.setPanEnabled(false);// 设置是否可以平移
		renderer.setClickEnabled(true);// 设置是否可点击
		renderer.setShowAxes(false);// 设置有没有X,Y轴
		renderer.setShowTickMarks(false);// 设置有没有X，Y的标记
		renderer.setShowLabels(false);// 设置有没有X，Y轴的标签
		renderer.setShowLegend(false);// 设置有没有图例说明

		// 这里设置饼状图的边距
		renderer.setMargins(new int[] { 20, 30, 15, 0 });

		// 设置饼图每个区间的颜色
		for (int color : colors) {
			// One series renderer per colour, added in array order, so colors[0] paints the first
			// slice (the cache) and colors[1] the second.
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			finish();
			break;
		case R.id.cache_pie_layout:
			showImageSelect();
			break;
		default:
			break;
		}
	}

	private void showImageSelect() {
		// Menu position 0 is the only entry ("删除缓存"). Every selection dismisses the dialog after
		// it is handled.
		CustomPopupMenuDialog d = new CustomPopupMenuDialog(this, null, null,
				new CustomPopupMenuDialog.OnPopupMenuItemClickListener() {
					@Override
					public void onPopupMenuItemClick(Dialog dialog, int position) {
						switch (position) {
						case 0:
							clearCache();
							break;
						}
						dialog.dismiss();
					}
				}, DialogType.POPUPMENU_DIALOG_MODELESS);
		d.setDialogLayoutGravity(Gravity.BOTTOM);
		String[] itemNameArray = { "删除缓存" };
		d.setDialogListItemsData(Arrays.asList(itemNameArray), null);
		d.setCanceledOnTouchOutside(true);
		Window win = d.getWindow();
		// Clearing the decor padding and setting width to MATCH_PARENT lets the bottom-gravity
		// menu span the full screen width. The changed attributes take effect only once written
		// back with setAttributes.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lpa = win.getAttributes();
		lpa.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpa.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lpa);
		d.show();
	}

	private void clearCache() {
		CacheUtils.cleanAppCaches(this);
		// The text is set to a fixed 0.00% instead of being re-measured, and the pie chart keeps
		// the slices it was built with.
		mCacheText.setText("缓存约占总内存" + "0.00%");
        YokiDBUtils.getInstance().deleteAllOffline();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; onResume and onPause are called as a pair.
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
