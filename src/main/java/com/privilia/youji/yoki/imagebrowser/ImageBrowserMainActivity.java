/*
 * Lets the user pick up to a set number of device images, or take a photo, and returns the chosen
 * paths to the caller. onCreate reads the limit and the original-image flag and wires the views.
 * It then starts a background MediaStore scan that fills the all-images list and the folder list.
 * When the scan ends it posts a message, and the handler builds the grid adapter and the folder
 * popup on the main thread. The grid, the preview dialog and the popup all change the adapter's
 * selection lists and the current folder. sendImages or the camera result writes the outcome into
 * the launching Intent and finishes.
 */
package com.privilia.youji.yoki.imagebrowser;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.utils.ImageFileUtils;
import com.privilia.youji.yoki.utils.ScreenUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * @description 图片浏览框,可多选
 */
public class ImageBrowserMainActivity extends Activity implements ImageFolderPopupWindowForListView.OnItemClickImageFolderSelectedListener, View.OnClickListener {
	/**
	 * The scan thread sends this once mAllImages and mFolderList are complete; handleMessage acts
	 * on no other value.
	 */
	private static final int HANDLER_SCAN_IMAGEFOLDER_COMPLEMENT = 1001;
	/**
	 * 选择好图片或者照相后的返回activity结果的resultCode值
	 */
	public static final int INTENT_SELECTED_IMAGE_OR_CAMERA_RESULT = 1002;

	// Intent参数请求key
	/**
	 * 最多可选择图片数
	 */
	public static final  String INTENT_MAX_IMAGE_SELECTED_COUNT_REQUEST = "max_image_selected_count";
	/**
	 * 是否可选择原图
	 */
	public static final String INTENT_CHOOISE_ORGINAL_REQUEST = "chooise_orginal";

	/**
	 * 自定义titlebar样式
	 */
	public static final String INTENT_TITLEBAR_STYLE_PARAMS_REQUEST = "titlebar_style_params";

	/**
	 * 相机请求码
	 */
	private static final int INTENT_REQUEST_CAMERA = 1003;

	// Intent参数结果result key
	/**
	 * 选择好的图片路经列表 key
	 */
	public static final  String INTENT_SELECTED_IMAGES_RESULT = "selected_images";
	/**
	 * 选择好的图片实体列表 key
	 */
	public static final  String INTENT_SELECTED_IMAGES_ITEM_RESULT = "selected_images_item"; // ArrayList<ImageItemModel>

	/**
	 * Created only when the scan completes, so it is null until then; the grid, preview and send
	 * paths all read selection state from it.
	 */
	private ImageBrowserAdapter mImageAdapter;
	/**
	 * Index 0 is the pseudo-root "所有图片" entry, added before the scan starts because both the scan
	 * and the handler read get(0).
	 */
	private List<ImageFolderModel> mFolderList = new ArrayList<ImageFolderModel>(1); // 文件夹列表
	/**
	 * Index 0 is the camera placeholder named "image_photograph"; the rest are full MediaStore
	 * paths, newest first, so in the root view an item's name already is its path.
	 */
	private List<ImageItemModel> mAllImages = new ArrayList<ImageItemModel>(1); // 所有图片

	/**
	 * Read from the Intent with a default of 9; a new selection is refused once the adapter's
	 * selected list reaches exactly this size.
	 */
	private int mMaxImageSelectedCount;
	private ImageFolderPopupWindowForListView mFolderListPopupWindow;
	/**
	 * Read and written only by the scan thread, which sets it to null when done.
	 */
	private HashSet<String> mImageFolderSet = new HashSet<String>(); // 临时的辅助类，用于防止同一个文件夹的多次扫描
	private Handler mHandler;
	private GridView mGridView;
	private TextView mTitleRightText;
	private TextView mCurrentFolder;
	private TextView mCurrentFolderImageCount;
	/**
	 * Decides how getImagePath builds a full path; it is the root until the user picks another
	 * folder in the popup.
	 */
	private ImageFolderModel mCurrentSelectedFolder;
	private View mTitleView;
	/**
	 * Temporary file URI passed to the camera as EXTRA_OUTPUT; onActivityResult takes the photo's
	 * path from it.
	 */
	private Uri mCameraImageUri = null;

	/**
	 * @description 当前是否能选择原图（默认false不可选择）
	 */
	private boolean isChooiseOrginal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_image_browser_main);

		mMaxImageSelectedCount = getIntent().getIntExtra(INTENT_MAX_IMAGE_SELECTED_COUNT_REQUEST, 9);
		isChooiseOrginal = getIntent().getBooleanExtra(INTENT_CHOOISE_ORGINAL_REQUEST, false);

		// initHandler runs before loadImages so the scan thread always has a handler to post to,
		// and it runs here in onCreate so the Handler is bound to the main thread.
		initView();
		initHandler();
		loadImages();
	}

	private void initView() {
		mTitleRightText = (TextView) findViewById(R.id.rightbtn);
		mTitleRightText.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.image_browser_main_gridView);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				ImageItemModel imageItem = (ImageItemModel)mImageAdapter.getItem(pos);
				// Position 0 holds the camera placeholder both in the root list and in each folder
				// list built by onItemClickImageFolderSelected, so that cell opens the camera
				// instead of a preview.
				if(pos == 0 && "image_photograph".equals(imageItem.getImageName())){
					startCamera();
					return;
				}

				// 获取图片全路径
				final String imageNameAllPath = getImagePath(imageItem.getImageName());
				CommonSimpleImagePreviewDataModel data = new  CommonSimpleImagePreviewDataModel();
				data.setImagePath(imageNameAllPath);
				data.setEnableOrginalImage(isChooiseOrginal); // 是否可选择原图
				// Non-null only when the path is already selected; the original flag set from it
				// is later overwritten by the grid item's own flag, and the same null check
				// decides whether the preview shows the item as selected.
				ImageItemModel iim = mImageAdapter.selectImageItemModel(imageNameAllPath);
				if(iim != null)
					data.setOrginalImage(iim.isOriginal()); // 需要回显图片是否为原图
				CommonSimpleImagePreviewDialog.OnItemChooiseChangeListener itemChangeListener = new CommonSimpleImagePreviewDialog.OnItemChooiseChangeListener() {
					@Override
					public void onCheckedChanged(String imagePath, boolean isOriginal, boolean isSelected) {
						// Runs when the preview toggles selection or original. The adapter's path
						// list is updated first, then the path's position in it is used to index
						// getmSelectedItemList, so the code relies on the two adapter lists
						// staying in the same order.
						List<String> list = mImageAdapter.getSelectedImageList();
						if(isSelected && !list.contains(imagePath)){ // 若选中而列表中没有，则添加到选中列表
							mImageAdapter.addToSelectedImageList(imagePath);
						} else {
							if(!isSelected) // 若最后未选中，则从选中列表中删除
								mImageAdapter.removeFromSelectedImageList(imagePath);
						}

						// A -1 index skips the write-back to the item models, so only the redraw
						// and the title update run.
						int index = list.indexOf(imagePath);
						if(index > -1) { // 如果不为-1，则回显到父列表进行相应的选中操作（orginal、select）
							ImageItemModel iim = mImageAdapter.getmSelectedItemList().get(index);
							if(iim == null) {
								iim = new ImageItemModel(imagePath);
								mImageAdapter.getmSelectedItemList().add(index, iim);
							}
							iim.setOriginal(isOriginal);
							iim.setSelected(isSelected);

							// 回显
							imageItem.setOriginal(isOriginal);
							imageItem.setSelected(isSelected);
						}

						mImageAdapter.notifyDataSetChanged();
						notifyTopRightTextShow(); // 底部也是
					}
				};

				data.setOnItemChooiseChangeListener(itemChangeListener);

				data.setEnableSelectedImage(true); // 可选择是否选中图片
				data.setOrginalImage(imageItem.isOriginal());
				// The preview shows the item as checked exactly when the adapter already holds it
				// as selected.
				data.setSelectedImage(iim != null); // 按浏览器的选中列表回显

				CommonSimpleImagePreviewDialog.OnItemSelectedListener itemSelectedListener = new CommonSimpleImagePreviewDialog.OnItemSelectedListener() {
					@Override
					public boolean onSelected() {
						// Uses the same toggle and limit check as the grid; the boolean goes back
						// to the dialog, and false means the limit blocked the selection.
						return  handleSelectImageItem(view, imageItem);
					}
				};

				data.setOnItemSelectedListener(itemSelectedListener);

				data.setOnSendBtnClickListener(new CommonSimpleImagePreviewDialog.OnSendBtnClickListener() {
					@Override
					public void onClick() {
						// finish runs even when sendImages returned early with nothing selected,
						// so the page then closes without setting a result.
						sendImages();
						finish();
					}
				});

				new CommonSimpleImagePreviewDialog(ImageBrowserMainActivity.this, data, getCurSelectImageSize(), mMaxImageSelectedCount).show();
			}
		});
		mCurrentFolder = (TextView) findViewById(R.id.tt_image_browser_main_folder_name);
		mCurrentFolder.setOnClickListener(this);
		mCurrentFolderImageCount = (TextView) findViewById(R.id.image_browser_main_image_count);
	}

	private void notifyTopRightTextShow() {
		// Example: with 3 selected and a limit of 9 the format string gets 3 and 9; with none
		// selected the title falls back to the literal "确认".
		boolean currentVisible = mImageAdapter.getmSelectedItemList().size() > 0;
		String newText = currentVisible ?
				getResources().getString(R.string.tt_titlebar_right_with_image_count_text,
				(mImageAdapter.getmSelectedItemList().size()), mMaxImageSelectedCount) :
				"确认";

		mTitleRightText.setText(newText);
		mTitleRightText.setTextColor(getResources().getColor(R.color.white));
	}

	private int getCurSelectImageSize() {
		return mImageAdapter.getmSelectedItemList() == null ? 0 : mImageAdapter.getmSelectedItemList().size();
	}

	/**
	 * 启动照相机
	 */
	private void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 创建临时文件作为拍摄照片的缓存
		mCameraImageUri = ImageFileUtils.getImageTempFileUri(this, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
		startActivityForResult(intent, INTENT_REQUEST_CAMERA);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful capture is handled; a cancelled capture or another request code leaves
		// the page open. The result holds only the new photo, not any grid selection.
		if (requestCode == INTENT_REQUEST_CAMERA && resultCode == RESULT_OK && mCameraImageUri != null) {
			// 组装结果
			ArrayList<String> resList = new ArrayList<String>(1);
			ArrayList<ImageItemModel> resIim = new ArrayList<ImageItemModel>();
			String path = mCameraImageUri.getPath();
			ImageItemModel iim = new ImageItemModel();
			iim.setImagePath(path);
			resList.add(path);
			resIim.add(iim);

			// 设置返回结果
			Intent intent = getIntent();
			intent.putStringArrayListExtra(INTENT_SELECTED_IMAGES_RESULT, resList);
			intent.putExtra(INTENT_SELECTED_IMAGES_ITEM_RESULT, resIim);
			setResult(RESULT_OK, intent);
			// 关闭页面
			finish();
		}
	}

	/**
	 * 初始化Handler，扫描图片完成后展示图片并初始化文件夹的popupWindow
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (HANDLER_SCAN_IMAGEFOLDER_COMPLEMENT == msg.what) {
					// Picks the root folder, which the scan marked selected, before
					// browserAllImages reads its name and count; the popup is built last, so
					// folder clicks work only after this.
					mCurrentSelectedFolder = mFolderList.get(0);
					browserAllImages();
					initFolderListPopupWindow();
				}
			}
		};
	}

	private void loadImages() {
		// Both seed entries are added on the main thread before the scan thread starts, so the
		// scan only appends after them.
		mAllImages.add(new ImageItemModel("image_photograph", false)); // 头部加上照相的图片
		mFolderList.add(new ImageFolderModel("/所有图片", true)); // 添加所有图片伪装成一个目录
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 扫描图片
				ContentResolver contentResolver = getContentResolver();
				// Accepts four MIME types, including gif, sorted by newest modification first, so
				// index 1 of mAllImages ends up as the most recent image.
				Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/gif", "image/jpg", "image/png", "image/jpeg" },
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");

				// Every row is added to mAllImages, but a folder entry is made only the first time
				// its parent directory is seen.
				while (cursor.moveToNext()) {
					// 获取图片的路径
					String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					mAllImages.add(new ImageItemModel(imagePath, false));

					// 获取该图片的父路径名
					File imageParentPath = new File(imagePath).getParentFile();
					if (imageParentPath == null || !imageParentPath.exists())
						continue;
					String key = imageParentPath.getAbsolutePath();
					// 利用一个HashSet防止多次扫描同一个文件夹
					if (mImageFolderSet.contains(key))
						continue;
					else {
						// The key is recorded before the directory is listed, so a directory whose
						// listing returns null is skipped for every image in it and never appears
						// in the popup.
						mImageFolderSet.add(key);
						ImageFolderModel imageFloder = new ImageFolderModel(key);
						imageFloder.addImage(imagePath);
						// 生成该图片的父路径下的文件列表
						String[] imageNames = imageParentPath.list(new FilenameFilter() {
							// 实现FilenameFilter方法，过滤文件格式
							@Override
							public boolean accept(File dir, String filename) {
								return (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"));
							}
						});
						// 目录无法读取时list()返回null，跳过该目录
						if (imageNames == null)
							continue;
						List<String> imagePathList = Arrays.asList(imageNames);
						// The count is the number of .jpg, .png and .jpeg names in the directory,
						// not the number of MediaStore rows for it; for example, a directory with
						// 4 .jpg files and 2 .gif files shows 4.
						imageFloder.setCount(imagePathList.size());
						mFolderList.add(imageFloder);
					}
				}
				// 减1 -》 除去照相这张图
				mFolderList.get(0).setCount(mAllImages.size() - 1);
				// The root folder's cover is the newest image at index 1; with no images it gets
				// an empty path.
				if(mAllImages.size() > 1) // 设置伪装目录—“所有图片”的首张图片地址
					mFolderList.get(0).addImage(mAllImages.get(1).getImageName()); // 排除照相按钮那个位置
				else
					mFolderList.get(0).addImage("");
				// Marking the root as selected lets the popup show its flag and record it as the
				// current folder.
				mFolderList.get(0).setSelected(true);
				cursor.close();

				// 扫描完成，不再需要
				mImageFolderSet = null;
				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(HANDLER_SCAN_IMAGEFOLDER_COMPLEMENT);

			}
		}).start();
	}

	/**
	 * 浏览全部图片（默认）
	 */
	private void browserAllImages() {
		// Given mAllImages with a null folder path, matching the root view, where item names are
		// full paths.
		mImageAdapter = new ImageBrowserAdapter(ImageBrowserMainActivity.this, mAllImages, null);
		mImageAdapter.setOnItemSelectListener(new ImageBrowserAdapter.OnItemSelectListener() {
			@Override
			public void onItemSelect(View view, int index) {
				// Toggles the selection directly through the same method the preview uses, without
				// opening the preview.
				ImageItemModel imageItem = (ImageItemModel)mImageAdapter.getItem(index);
				handleSelectImageItem(view, imageItem);
			}
		});
		mGridView.setAdapter(mImageAdapter);

		mCurrentFolder.setText(mCurrentSelectedFolder.getName());
		mCurrentFolderImageCount.setText(mCurrentSelectedFolder.getCount() + "张"); // GridView的首张是相机按钮 所以不需要+1
	}

	/**
	 * Toggles one item: a selected path is removed and its tint cleared; otherwise the path is
	 * added unless the limit is reached. Returns false only when the limit blocks a new selection.
	 */
	protected boolean handleSelectImageItem(View view, ImageItemModel imageItem) {
		// 获取图片全路径
		final String imageNameAllPath = getImagePath(imageItem.getImageName());

		List<String> selectedImageList = mImageAdapter.getSelectedImageList();
		// Relies on the grid cell layout: child 0 is the picture, and child 2 is a FrameLayout
		// whose first child is the selection flag. Changing the cell layout breaks these casts.
		ImageView imageViewItem = (ImageView) ((RelativeLayout) view).getChildAt(0); // 获取这张图片view
		ImageView imageViewItemSelected = (ImageView)((FrameLayout)((RelativeLayout) view).getChildAt(2)).getChildAt(0); // 获取这张图片的选择旗子view
		if (selectedImageList.contains(imageNameAllPath)) {
			mImageAdapter.removeFromSelectedImageList(imageNameAllPath);
			imageViewItem.setColorFilter(null);
			imageItem.setSelected(false);
			imageViewItemSelected.setImageResource(R.drawable.tt_image_browser_unselected_flag_pic);
			notifyTopRightTextShow();
		} else {
			// 如果已经选择够了
			if (selectedImageList.size() == mMaxImageSelectedCount) {
				Toast.makeText(ImageBrowserMainActivity.this, "您最多只能选择" + mMaxImageSelectedCount + "张图片", Toast.LENGTH_SHORT).show();
				return false;
			}
			mImageAdapter.addToSelectedImageList(imageNameAllPath);
			// Partly transparent black, darkening a selected picture.
			imageViewItem.setColorFilter(Color.parseColor("#77000000"));
			imageItem.setSelected(true);
			imageViewItemSelected.setImageResource(R.drawable.tt_image_browser_selected_flag_pic);
			notifyTopRightTextShow();
		}
		return true;
	}

	private String getImagePath(String imageName) {
		// 获取图片全路径
		String imageNameAllPath;
		// Root names are already absolute MediaStore paths, while folder names are bare file
		// names; for example, folder "/sdcard/DCIM" with "a.jpg" gives "/sdcard/DCIM/a.jpg".
		if (mCurrentSelectedFolder.isRoot()) {
			imageNameAllPath = imageName;
		} else {
			imageNameAllPath = mCurrentSelectedFolder.getPath() + "/" + imageName;
		}
		return imageNameAllPath;
	}

	/**
	 * 初始化展示文件夹的popupWindow
	 */
	private void initFolderListPopupWindow() {
		// Full width and 70% of screen height; on a 1920 px screen the popup is 1344 px tall.
		mFolderListPopupWindow = new ImageFolderPopupWindowForListView(this, WindowManager.LayoutParams.MATCH_PARENT,(int) (ScreenUtils.getScreenHeight(this) * 0.7), mFolderList);
		mFolderListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				// Resets the window to fully opaque when the popup closes.
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		mFolderListPopupWindow.setOnItemClickImageFolderSelectedListener(this);
	}

	@Override
	public void onItemClickImageFolderSelected(ImageFolderModel selectedFolder) {
		// The popup clears the previous folder's flag before calling here; setting it here moves
		// the mark to the new folder.
		selectedFolder.setSelected(true);
		mCurrentSelectedFolder = selectedFolder;
		if(selectedFolder.isRoot()) { // 如果是所有图片这个目录（去除所有文件夹）
			// The root list already starts with the camera entry, so none is added here.
			mImageAdapter.setFloderPath(null);
			mImageAdapter.removeAllImageList();
			mImageAdapter.addToImageList(mAllImages);
		} else {
			mImageAdapter.setFloderPath(selectedFolder.getPath());
			// The directory is listed again at click time, so the grid shows the files present
			// now, while the count label keeps the count from the scan.
			String[] files = new File(selectedFolder.getPath()).list(new FilenameFilter() {
				// 实现FilenameFilter方法，过滤文件格式
				@Override
				public boolean accept(File dir, String filename) {
					return (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"));
				}
			});
			// 目录无法读取时list()返回null
			List<String> images = files == null ? new ArrayList<String>() : Arrays.asList(files);
			// Reverses whatever order File.list returned; the camera entry is added first so it
			// lands at position 0.
			Collections.reverse(images); // 倒序
			mImageAdapter.removeAllImageList();
			mImageAdapter.addToImage(new ImageItemModel("image_photograph", false));
			if(images != null && images.size() > 0) {
				for(String imageName : images){
					mImageAdapter.addToImage(new ImageItemModel(imageName, false));
				}
			}
		}

		mCurrentFolder.setText(selectedFolder.getName());
		mCurrentFolderImageCount.setText(selectedFolder.getCount() + "张");
		mImageAdapter.notifyDataSetChanged();
		mFolderListPopupWindow.dismiss();
	}

	private void sendImages() {
		// With nothing selected it returns without setting a result or finishing.
		if (mImageAdapter == null || mImageAdapter.getSelectedImageList().size() < 1) {
			return;
		}
		// 返回已选择的图片数据
		Intent intent = getIntent();
		// The string list holds full paths as built by getImagePath.
		intent.putStringArrayListExtra(INTENT_SELECTED_IMAGES_RESULT, mImageAdapter.getSelectedImageList());
		intent.putExtra(INTENT_SELECTED_IMAGES_ITEM_RESULT, mImageAdapter.getmSelectedItemList());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.tt_image_browser_main_folder_name) {
			if (mFolderListPopupWindow != null) // 扫描完成后才有文件夹列表
				mFolderListPopupWindow.showAsDropDown(v);
		} else if(vId == R.id.tt_common_titlebar_left) {
			finish();
		} else if(vId == R.id.rightbtn) {
			sendImages();
		}
	}
}
