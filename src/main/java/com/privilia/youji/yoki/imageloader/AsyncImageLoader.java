package com.privilia.youji.yoki.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.privilia.youji.yoki.BasicAppApplication;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.network.UrlConfig;
import com.squareup.picasso.Cache;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * <pre>
 * 异步图片加载工具类
 *       <b>基于picasso封装，该工具主要功能：</b>
 *       <p>>1. 多线程，异步加载图片 。</p>
 *       <p>>2. 传入此类的Context实例应该在程序生命周期中独一份，以防止Picasso相关的内存泄漏。</p>
 *       <p>>3. 自动磁盘和内存缓存有效去除图像的获取和图像数据的处理。 </p>
 *       <p>>4. 支持从网络下载图片，本地图片文件，资源文件中读取图片。 </p>
 *       <p>>5. 支持加载过程中的占位图和加载失败后现实图片 </p>
 *       <p>>6. 在适配器中自动回收ImageView。 </p>
 * 
 */

public final class AsyncImageLoader {
	private static Cache sCache;
	static {
		Context mContext = BasicAppApplication.getContext();
		Picasso.Builder builder = new Picasso.Builder(mContext); 
		sCache = new LruCache(mContext);
		builder.memoryCache(sCache);
		Picasso.setSingletonInstance(builder.build());
	}
	
	private AsyncImageLoader() {
		//do nothing
	}
	
	/** 删除内存缓存中的图片 */
	 public static void cleanCache() {
		if (sCache != null) {
			sCache.clear();
		}
	 }
	 
	 public static void cleanCache(Context context, Uri url) {
		//如果URI中的图像改变，它可以失效，然后把它本地缓存中删除 
		 Picasso.with(context).invalidate(url);
	 }
	 
	 public static void cleanCache(Context context, File file) {
		//如果URI中的图像改变，它可以失效，然后把它本地缓存中删除
		 Picasso.with(context).invalidate(file);
	 }
	 
	 public static void cleanCache(Context context, String path) {
		//如果URI中的图像改变，它可以失效，然后把它本地缓存中删除
		 Picasso.with(context).invalidate(path);
	 }
	
	/** 加载图片，从网络路径或资源文件中获取图片 */
	public static void load(Context context, String url, ImageView imageView) {
		Picasso.with(context)
				.load(url)
				.into(imageView);
	}
	
	/**
	 * <pre>
	 * 加载图片，从网络加载，缓冲到本地后保存在内存中
	 * 加载之前渐渐地显示占位图，且Imageview被设置这幅图像
	 * 如果图片加载出错，将错误图放入Imageview中
	 * 
	 * @param context 上下文
	 * @param url 图片网络路径
	 * @param eId 加载中的占位图id
	 * @param aId 图片加载失败后要显示的图片id
	 * @param imageView imageView
	 */ 
	public static void load(Context context, String url, int eId, int aId,
			ImageView imageView) {
		Picasso.with(context)
				.load(url)
				.placeholder(eId)
				.error(aId)
				.config(Bitmap.Config.RGB_565)
				.into(imageView);
	}
	
	/**
	 * <pre>
	 * 加载图片，从网络加载图片之前渐渐地显示占位气泡，同时在ImageView中显示这幅图像。 
	 * 如果图片加载不成功，设置错误图在ImageView显示
	 * 
	 * @param context 上下文
	 * @param url 图片网络路径
	 * @param dId 加载中的占位图id
	 * @param errorId 图片加载失败后要显示的图片id
	 * @param targetWidthResId 目标宽度 
	 * @param targetHeightResId 目标高度
	 * @param imageView imageView
	 */ 
	public static void load(Context context, String url, int dId, int errorId,
			int targetWidthResId, int targetHeightResId,	ImageView imageView) {
		Picasso.with(context).load(url)
		.placeholder(dId)
		.error(errorId)
		.resizeDimen(targetWidthResId, targetHeightResId)
		.centerInside()
		.into(imageView);
	}
	
	/** 从网络加载图片，缓冲到本地后保存在内存中。 加载之前渐渐地显示占位气泡，同时ImageView显示这幅图像 
	 * @param context 上下文
	 * @param url 图片网络路径
	 * @param dId 加载中的占位图id
	 * @param errorId 图片加载失败后要显示的图片id
	 * @param tf 转换器
	 * @param imageView imageView
	 */ 
	public static void load(Context context, String url, int dId, int errorId,  
			Transformation tf, ImageView imageView) {
		Picasso.with(context).load(url)
		.placeholder(dId)
		.error(errorId)
		.transform(tf)
		.into(imageView);
	}
	
	/** 加载本地图片文件，在加载之前渐渐地显示占位气泡，同时ImageView显示这幅图像 
	 * @param context 上下文
	 * @param file 本地图片文件
	 * @param dId 加载中的占位图id
	 * @param errorId 图片加载失败后要显示的图片id
	 * @param tf 转换器
	 * @param imageView imageView
	 */ 
	public static void load(Context context, File file, int dId, int errorId,
			Transformation tf, ImageView imageView) {
		Picasso.with(context).load(file)
		.placeholder(dId)
		.error(errorId)
		.transform(tf)
		.into(imageView);
	}

	/** 从网络加载图片，缓冲到本地后保存在内存中。 如果图片加载不成功，设置占位气泡 
	 * @param context 上下文
	 * @param url 网络路径
	 * @param aId 图片加载失败后要显示的图片id
	 * @param imageView imageView
	 */ 
	public static void load(Context context, String url, int aId, ImageView imageView) {
		Picasso.with(context)
				.load(url)
				.error(aId)
				.into(imageView);
	}
	
	/** ·从Uri加载图片，缓冲到本地后保存在内存中。如果图片加载不成功，设置占位气泡 
	 * @param context 上下文
	 * @param url uri
	 * @param aId 图片加载失败后要显示的图片id
	 * @param imageView imageView
	 */ 
	public static void load(Context context, Uri url, int aId, ImageView imageView) {
		Picasso.with(context)
				.load(url)
				.error(aId)
				.into(imageView);
	}

	/** 从Uri加载图片，缓冲到本地后保存在内存中。 加载之前渐渐地显示占位气泡，同时ImageView显示这幅图像
	 * @param context 上下文
	 * @param URI uri
	 * @param placeholderRId  加载中的占位图id
	 * @param errDrawableRId 图片加载失败后要显示的图片id
	 * @param imageView imageView
	 */ 
	public static void load(Context context, Uri URI, Integer placeholderRId,
			int errDrawableRId, ImageView imageView) {
		Picasso.with(context)
				.load(URI)
				.placeholder(placeholderRId)
				.error(errDrawableRId).config(Bitmap.Config.RGB_565)
				.into(imageView);
	}
	
	/** 
	 * <pre>
	 * ·加载本地图片文件。 如果图片加载不成功，设置占位气泡 
	 * @param context 上下文
	 * @param localFile 本地图片文件
	 * @param errDrawableRId 图片加载失败后要显示的图片id
	 * @param imageView imageView
	 */ 
	public static void load(Context context, File localFile, int errDrawableRId,
			ImageView imageView) {
		Picasso.with(context)
				.load(localFile)
				.error(errDrawableRId)
				.into(imageView);
	}
	
	/**
	 * <pre>
	 * 加载本地图片文件。
	 * 加载之前渐渐地显示占位气泡，同时ImageView显示这幅图像
	 * 
	 * @param context 上下文
	 * @param file 本地图片文件
	 * @param placeholderRId 加载中的占位图id
	 * @param errDrawableRId 图片加载失败后要显示的图片id
	 * @param imageView imageView
	 */ 
	public static void load(Context context, File file, Integer placeholderRId,
			int errDrawableRId, ImageView imageView) {
		Picasso.with(context)
				.load(file)
				.placeholder(placeholderRId)
				.error(errDrawableRId)
				.config(Bitmap.Config.RGB_565)
				.into(imageView);
	}
	
	/** 加载图片，从网络路径或资源文件中获取图片，如果图片加载不成功，设置占位气泡 
	 * @param context 上下文
	 * @param errDrawable  图片加载失败后要显示的图片
	 * @param imageView imageView
	 */ 
	public static void load(Context context, String uri, Drawable errDrawable,
			ImageView imageView) {
		Picasso.with(context).load(uri).error(errDrawable).into(imageView);
	}
	
	/** 从网络加载图片，缓冲到本地后保存在内存中。 加载之前渐渐地显示占位气泡 ，同时ImageView显示这幅图像
	 * @param context 上下文
	 * @param placeholder  占位图
	 * @param errDrawable 加载失败后要显示的图
	 * @param imageView imageView
	 */ 
	public static void load(Context context, String url, Drawable placeholder,
			Drawable errDrawable, ImageView imageView) {
		Picasso.with(context).load(url)
				.placeholder(placeholder)
				.error(errDrawable).into(imageView);
	}
	
	/**
	 * <pre> 
	 * 加载本地图片文件，如果图片加载不成功，设置占位气泡 
	 * @param context 上下文
	 * @param localFile 本地图片文件
	 * @param errDrawable 加载失败后要显示的图片
	 */ 
	public static void load(Context context, File localFile, Drawable errDrawable,
			ImageView imageView) {
		Picasso.with(context).load(localFile).error(errDrawable).into(imageView);
	}
	
	/**
	 * <pre>
	 * 加载图片，从资源文件中获取图片
	 * 
	 * @param resourceId 资源文件Id
	 * @param imageView  imageView 
	 */ 
	public static void load(Context context, int resourceId, ImageView imageView) {
		Picasso.with(context).load(resourceId).into(imageView);
	}
	
	public static void load(Context context, String url) {
		Picasso.with(context).load(url).fetch();
	}
	
	/**
	 * <pre>
	 * ·cancel the task that download image.
	 * <p>in ListView, after you cancle the task in ListAdapter.getView(),</p>
	 * <p>the ImageView will be recycled.</p>
	 * @param imageView imageview
	 */ 
	public static void cancel(Context context, ImageView imageView) {
		Picasso.with(context)
				.cancelRequest(imageView);
	}
	
	/**
	 * <pre>
	 * 根据url路径删除图片缓存。如服务器中更新了原来的图片后，使用此方法删除缓存，便于加载最新的图片
	 *
	 * @param urlPath 需删除缓存的图片的url
	 */ 
	public static void clearKey(Context context, String urlPath) {
		Picasso.with(context).invalidate(urlPath);
	}
	
	public static void addBitmap(String key, Bitmap bitmap) {
		sCache.set(key, bitmap);
	}
	
	public static Bitmap getBitmap(String key) {
		return sCache.get(key);
	}
	
	public static void loadObject(Context context, Object imageData, Integer placeholderRId, 
			Integer errorDrawableRId, ImageView imageView) {
		if (imageData != null && imageView != null) {
			if (imageData instanceof String) { 
				load(context, (String)imageData, placeholderRId, errorDrawableRId, imageView);
			} else if (imageData instanceof Uri) { 
				load(context, (Uri)imageData, placeholderRId, errorDrawableRId, imageView);
			} else if (imageData instanceof File) {
				load(context, (File)imageData, placeholderRId, errorDrawableRId, imageView);
			} else if (imageData instanceof Integer) { 
				load(context, (Integer)imageData, imageView);
			} 
		} 
	}
	
	//mImage_head userPicId
	public static void showImageHead(Context context,String userPicId,ImageView imageView){
		Drawable defaultIcon = context.getResources().getDrawable(R.drawable.user_head_default);
		String url  = null;
		if(!TextUtils.isEmpty(userPicId)){
			url = UrlConfig.getImageUrl(userPicId);
		}
		if(!TextUtils.isEmpty(url)){
			AsyncImageLoader.load(context,url, defaultIcon, defaultIcon, imageView);
		}else{
			imageView.setImageDrawable(defaultIcon);
		}
	}
	
	public static void showImageBg(Context context,String userPicId,ImageView imageView,int RId){
		if(RId == 0){
		String url =null;
			if(!TextUtils.isEmpty(userPicId)){ 
				url = UrlConfig.getImageBgUrl(userPicId);
			}
			if(!TextUtils.isEmpty(url)){
				AsyncImageLoader.load(context,url,imageView);
			}
		}else{
			Drawable defaultIcon = context.getResources().getDrawable(RId); 
			String url = null;
			if(!TextUtils.isEmpty(userPicId)){
				url = UrlConfig.getImageBgUrl(userPicId);
			}
			if(!TextUtils.isEmpty(url)){
				AsyncImageLoader.load(context,url, defaultIcon, defaultIcon, imageView);
			}else{
				imageView.setImageDrawable(defaultIcon);
			}
		}
	}
}
