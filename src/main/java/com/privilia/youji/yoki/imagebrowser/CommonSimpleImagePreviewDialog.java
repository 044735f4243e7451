/*
 * Full-screen dialog that previews one image file with pinch zoom and drag, plus toggles for
 * selecting the image and for sending the original file. Its starting state comes from
 * CommonSimpleImagePreviewDataModel. Each toggle writes back into that model, notifies the change
 * listener, and refreshes the selected count shown on the send label. The image is decoded
 * downsampled to the screen, rotated by its stored degree, fitted into the content area, and then
 * moved through a Matrix. The bitmap is recycled on dismiss.
 */
package com.privilia.youji.yoki.imagebrowser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.utils.BaseBitmapUtils;
import com.privilia.youji.yoki.utils.ScreenUtils;

import java.io.File;

public class CommonSimpleImagePreviewDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {
	
	private ImageView mImage;
	private Context mContext;
	private Bitmap mImageBitmap;
	
	/**
	 * mMatrix is the live transform. mSavedMatrix holds the transform at the start of a gesture,
	 * so each move is rebuilt from it instead of piling up on the last step.
	 */
	private Matrix mMatrix = new Matrix();
	private Matrix mSavedMatrix = new Matrix();
	private PointF mStart = new PointF();
	private PointF mMid = new PointF();
	private float mInitImageScale;  // 初始化时候的缩放比例，防止无限缩小
	private int mTouchMode = TOUCH_NONE;
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_DRAG = 1;
	private static final int TOUCH_ZOOM = 2;
	/**
	 * A zoom step that would go past this scale is undone by restoring mSavedMatrix.
	 */
	private static final float MAX_SCALE = 4;	
	/**
	 * Finger spacing when the second finger went down; it is the denominator of the zoom ratio.
	 */
	private float mOldDist = 1f;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mContentHeight;    // 图片可显示区域的高度
	
	private CommonTitlebarBuilder mCommonTitlebarBuilder;
	private CommonSimpleImagePreviewDataModel mData;
	private boolean isCurImageSelect;  // 标志当前图片是否被选中（右上角的圆圈是否被选中）
	/**
	 * Number of images selected across the whole picker; it changes by one as this image is
	 * toggled.
	 */
	private int mCurSelectNum;
	private int mMaxSelectNum;
	
	private OnItemChooiseChangeListener mOnItemChooiseChangeListener;  // 用户选择发生改变标志
	
	// 原图
	private TextView mOrginalSize;
	private CheckBox mOriginalCheckbox;
	
	// 发送
	private TextView mTVFinish;
	
	public CommonSimpleImagePreviewDialog(Context context, CommonSimpleImagePreviewDataModel data, int curSelectNum, int maxSelectNum) {
		super(context, R.style.tt_dialog_no_titlebar);
		this.mContext = context;
		this.mData = data;
		this.mCurSelectNum = curSelectNum;
		this.mMaxSelectNum = maxSelectNum;
		
		// The selection state starts from the model; updateImageWhenSelected writes it back.
		isCurImageSelect = mData.isSelectedImage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_common_simple_image_preview_layout);
		initView();
	}
	
	private void initView() {
		// This dialog is the click listener, and onClick handles the title bar's left and right
		// ids.
		mCommonTitlebarBuilder = new CommonTitlebarBuilder(getWindow().getDecorView(), this);
		// 按需显示原图布局
		if (mData.isEnableOrginalImage()) {
			findViewById(R.id.tt_common_image_preview_orginal_layout).setVisibility(View.VISIBLE);
		}
		if (mData.getOnItemChooiseChangeListener() != null) {
			// The model's listener is copied to the field that updateImageWhenSelected notifies.
			setOnItemChooiseChangeListener(mData.getOnItemChooiseChangeListener());
		}
		mOrginalSize = (TextView)findViewById(R.id.tt_common_image_preview_orginal_label);
		mOriginalCheckbox = (CheckBox)findViewById(R.id.tt_common_image_preview_orginal_checkbox);
		mOriginalCheckbox.setChecked(mData.isOrginalImage());
		mOriginalCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After this toggle the selection follows the original flag, so unchecking
				// "original" also deselects the image. Selecting asks the listener first, as the
				// top-right button does, so a full selection keeps the image unselected.
				mData.setOrginalImage(!mData.isOrginalImage());
				chooiseState(mData.isOrginalImage());
				
				isCurImageSelect = mData.isOrginalImage() && (mData.isSelectedImage() ||
						mData.getOnItemSelectedListener() == null ||
						mData.getOnItemSelectedListener().onSelected());
				updateImageWhenSelected();
			}
		});
		if (mData.isEnableSelectedImage()) {
			findViewById(R.id.tt_common_image_preview_selected_layout).setVisibility(View.VISIBLE);
		}
		
		mImage = (ImageView) findViewById(R.id.tt_common_simple_image_preview_image);
		mImage.setOnTouchListener(this);
		
		mScreenWidth = ScreenUtils.getScreenWidth(mContext);
		mScreenHeight = ScreenUtils.getScreenHeight(mContext);
		// The image area is the screen height less 50 pixels.
		mContentHeight = mScreenHeight - 50;
		
		// A non-zero degree means the decoded bitmap is rotated before display.
		int degree = BaseBitmapUtils.readPictureDegree(mData.getImagePath());
		try {
			if (degree != 0) {
				Bitmap oldBitmap = BaseBitmapUtils.decodeSampledBitmapFromFile(mData.getImagePath(), mScreenWidth, mContentHeight);
				mImageBitmap = BaseBitmapUtils.rotaingImageView(degree, oldBitmap);
			} else {
				mImageBitmap = BaseBitmapUtils.decodeSampledBitmapFromFile(mData.getImagePath(), mScreenWidth, mContentHeight);
			}
		} catch (OutOfMemoryError err) {
			if (mImageBitmap != null) {
				mImageBitmap.recycle();
				mImageBitmap = null;
			}
			System.gc();
			mImageBitmap = BaseBitmapUtils.decodeSampledBitmapFromResource(
					mContext.getResources(), R.drawable.tt_image_preview_default_failure_image, mScreenWidth, mContentHeight);
		}
		if (mImageBitmap != null) {
			mImage.setImageBitmap(mImageBitmap);
			// 不能只按宽度缩放，还要限制高度，否则较高的图片会显示不全
			mInitImageScale = Math.min(1f, Math.min((float) mScreenWidth / mImageBitmap.getWidth(), (float) mContentHeight / mImageBitmap.getHeight()));
			if (mInitImageScale < 1.0) {
				mMatrix.postScale(mInitImageScale, mInitImageScale);
			}
			// Starting from the scaled matrix, a 500-high image in a 1870-high area moves down by
			// (1870 - 500) / 2 = 685.
			centerImage(true, true);
			mImage.setImageMatrix(mMatrix);
		}
		
		// 发送按钮
		mTVFinish = (TextView) findViewById(R.id.tt_common_image_preview_selected_label);
		mTVFinish.setText(getSendText());
		mTVFinish.setOnClickListener(this);
		// Shows the right-hand title icon for the starting selection.
		updateTopRightImage();
	}
	
	private void updateImageWhenSelected() {
		// The count changes by one when the selection changes. The caller's curSelectNum should
		// already include this image if it started out selected.
		if (isCurImageSelect != mData.isSelectedImage())
			mCurSelectNum = isCurImageSelect ? (mCurSelectNum + 1) : (mCurSelectNum - 1);
		// The label and icon are refreshed before the model is updated and the listener is told.
		mTVFinish.setText(getSendText());
		updateTopRightImage();
		mData.setSelectedImage(isCurImageSelect);
		if (mOnItemChooiseChangeListener != null) {
			mOnItemChooiseChangeListener.onCheckedChanged(mData.getImagePath(), mData.isOrginalImage(), mData.isSelectedImage());
		}
	}
	
	private String getSendText() {
		// For example, 2 selected out of a maximum of 9 gives "发送(2/9)"; with none selected the
		// plain label is used.
		return mCurSelectNum > 0 ? String.format("发送(%d/%d)", mCurSelectNum, mMaxSelectNum) : "发送";
	}
	
	private void updateTopRightImage() {
		int rightPath = isCurImageSelect ? R.drawable.tt_image_browser_top_choosed : R.drawable.tt_image_browser_top_not_choosed;
		mCommonTitlebarBuilder.setRightImage(rightPath);
	}
	
	/**
	 * The size uses integer division, so 1,536,000 bytes shows as "原图(1500K)".
	 */
	private void chooiseState(boolean isOrginal) {
        if (isOrginal) {
            File temp = new File(mData.getImagePath());
            mOrginalSize.setText("原图"
                    + "(" + temp.length() / 1024 + "K)");
        } else {
            mOrginalSize.setText("原图");
        }

    }	
	
	/**
	 * Maps the bitmap's bounds through the current matrix. On each axis it centres the image when
	 * it is smaller than the area, and otherwise pulls whichever edge leaves a gap back to the
	 * border.
	 */
	private void centerImage(boolean horizontal, boolean vertical) {
		Matrix m = new Matrix();
		m.set(mMatrix);
		RectF rect = new RectF(0, 0, mImageBitmap.getWidth(),
				mImageBitmap.getHeight());
		m.mapRect(rect);
		
		float height = rect.height();  // 这个是图片高度
		float width = rect.width();    // 这个是图片宽度
		float deltaX = 0, deltaY = 0;
		
		if (vertical) {
			if (height < mContentHeight) {  // 图片小于可显示范围，上下居中
				deltaY = (mContentHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {  // 图片大于可显示范围但顶部留有空白，向上贴齐
				deltaY = -rect.top;
			} else if (rect.bottom < mContentHeight) {
				deltaY = mContentHeight - rect.bottom;
			}
		}
		
		if (horizontal) {
			if (width < mScreenWidth) {
				deltaX = (mScreenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < mScreenWidth) {
				deltaX = mScreenWidth - rect.right;
			}
		}
		
		mMatrix.postTranslate(deltaX, deltaY);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The left title button closes the dialog.
		if (id == R.id.tt_common_titlebar_left) {
			dismiss();
		} else if (id == R.id.tt_common_titlebar_right) {
			// 选中前先问监听器，已选满时不选
			if (!isCurImageSelect && mData.getOnItemSelectedListener() != null && !mData.getOnItemSelectedListener().onSelected())
				return;
			isCurImageSelect = !isCurImageSelect;
			updateImageWhenSelected();
		} else if (id == R.id.tt_common_image_preview_selected_label) {
			// Without a send listener a tap does nothing and the dialog stays open.
			if (mData.getOnSendBtnClickListener() != null) {
				mData.getOnSendBtnClickListener().onClick();
				dismiss();
			}
		}
	}
	
	@Override
	public void dismiss() {
		// Recycling frees the bitmap memory as soon as the preview closes.
		if (mImageBitmap != null) {
			mImageBitmap.recycle();
			mImageBitmap = null;
		}
		System.gc();
		super.dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		
		// ACTION_MASK strips the pointer index, so second-finger down and up events match their
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:   
				mSavedMatrix.set(mMatrix);  
				mStart.set(event.getX(), event.getY());  
				mTouchMode = TOUCH_DRAG;
				break;    
				
			case MotionEvent.ACTION_POINTER_DOWN:  
				mOldDist = spacing(event);  
				// A spacing of 5 pixels or less is ignored, so a tiny denominator cannot produce a
				// huge scale.
				if (mOldDist > 5f) {  
					mSavedMatrix.set(mMatrix);   
					midPoint(mMid, event);   
					mTouchMode = TOUCH_ZOOM;   
				}  
				break;   
				
			case MotionEvent.ACTION_MOVE:
				if (mTouchMode == TOUCH_DRAG) {  
					// Adds the total offset since ACTION_DOWN to the saved matrix.
					mMatrix.set(mSavedMatrix);  
					if (view.getLeft() > -392) {
						mMatrix.postTranslate(event.getX() - mStart.x,
								event.getY() - mStart.y); 
					}
				} else if (mTouchMode == TOUCH_ZOOM) {  
					float newDist = spacing(event);    
					if (newDist > 5f) {   
						mMatrix.set(mSavedMatrix);   
						// The scale is relative to the spacing at pointer down and is applied
						// around the midpoint; for example, fingers moving from 100 to 200 pixels
						// apart double the size.
						float scale = newDist / mOldDist;  
						mMatrix.postScale(scale, scale, mMid.x, mMid.y);   
					}   
				}   
				break;  
			case MotionEvent.ACTION_UP:  
			case MotionEvent.ACTION_POINTER_UP:  
				// Lifting any finger ends the gesture, so moves that follow do nothing until a new
				// ACTION_DOWN.
				mTouchMode = TOUCH_NONE;  
				break; 
		}
		
		view.setImageMatrix(mMatrix);   
		resetImageViewScale();
		
		// Returning true consumes every event so the view keeps receiving the gesture.
		return true;
	}
	
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * Midpoint of the first two pointers, used as the zoom pivot.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
    /**
     * Only during a zoom: below the starting scale, the matrix is reset to that scale with no
     * translation, and above MAX_SCALE it goes back to the gesture's start. Edge fitting then
     * always runs through centerImage.
     */
    private void resetImageViewScale() {
    	// p[0]代表x轴缩放比例
    	float[] p = new float[9];
    	mMatrix.getValues(p);
    	if (mTouchMode == TOUCH_ZOOM) {
    		if (p[0] < mInitImageScale) {  // p[0] 几倍与图片原来大小  
            	mMatrix.setScale(mInitImageScale, mInitImageScale);
    		}
    		if (p[0] > MAX_SCALE) {  
    			mMatrix.set(mSavedMatrix);  
            }
    	}
    	centerImage(true, true);
	}
	
    /**
     * Receives the image path and both flags after each change made in the dialog.
     */
    public interface OnItemChooiseChangeListener {  
        public void onCheckedChanged(String path, boolean isOrginalChecked, boolean isSelectedChecked);  
    }  
	
	public interface OnSendBtnClickListener {
		public void onClick();
	}
	
	public interface OnItemSelectedListener {
		/** 返回true代表能进行自动勾选上，否则肯定不执行选择 */
		public boolean onSelected();
	}
	
    /**
     * Also set from the model in initView when the model holds a listener.
     */
    public void setOnItemChooiseChangeListener(OnItemChooiseChangeListener listener) {  
        mOnItemChooiseChangeListener = listener;  
    } 
}
