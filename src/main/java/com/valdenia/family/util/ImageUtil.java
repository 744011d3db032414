/*
 * Loads images for display, shrinks and re-encodes photos picked from the gallery or camera, and
 * moves files to and from OSS using temporary credentials. A picked photo goes through
 * Compressionimage, which samples it down to a target box, then through getBitmapDegree and
 * rotateBitmapByDegree to apply its EXIF rotation, then through compressImagePhoto, which writes a
 * PNG into the external "family/" directory via saveImage and buildFileName. deleteDir later
 * removes that whole directory. Upload and download first look for token JSON in ACache. On a miss
 * they fetch it with a Volley GET from tokenUrl, cache it for 1800 seconds, and build an OSSClient
 * whose credential provider replays that token.
 */
package com.valdenia.family.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.valdenia.family.R;
import com.valdenia.family.bean.TokenInfo;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.util.request.imagerequest.PutObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import simplecache.ACache;

/**
 * All members are static, and the class keeps no state apart from the two endpoint constants and
 * what it stores in ACache.
 */
public class ImageUtil {
	// OSS endpoints; the system properties "family.oss" and "family.img" point them at another machine.
	public static final String OSS_ENDPOINT = System.getProperty("family.oss", "http://oss-cn-beijing.aliyuncs.com");
	/**
	 * Both endpoints are read once when the class loads, so setting the system property after that
	 * has no effect. This one is used only by the download paths, for object keys that contain
	 * "@".
	 */
	static final String IMG_ENDPOINT = System.getProperty("family.img", "http://img-cn-beijing.aliyuncs.com");

	
	/**
	 * 
	 * 函  数 名: getBitmap
	 * 
	 * 函数功能: 资源文件加载图片，并且转换格式为RGB_565，节约内存
	 * 
	 * 参数说明:@param context
	 * 参数说明:@param resId
	 * 参数说明:@return
	 *
	 */
	public static BitmapDrawable getBitmap(Context context,int resId){
		// RGB_565 has no alpha channel, so transparent areas of the resource decode as opaque.
		BitmapFactory.Options opt = new BitmapFactory.Options(); 
		opt.inPreferredConfig = Bitmap.Config.RGB_565;  
		InputStream is = context.getResources().openRawResource(resId);  
         Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
         // A failure to close the stream is only logged, because the bitmap has already been
         // decoded by then and the result is unaffected.
         try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new BitmapDrawable(context.getResources(),bitmap);
	}
	
	/**
	 * 
	 * 函  数 名: getImageLoader
	 * 
	 * 函数功能: 服务器图片懒加载
	 * 
	 * 参数说明:@param url
	 * 参数说明:@param v
	 *
	 */
	public static void getImageLoader(String url, ImageView v){
		 // Universal Image Loader rejects displayImage unless the singleton was initialised with a
		 // configuration beforehand.
		 ImageLoader imageLoader = ImageLoader.getInstance();
		     // The options are rebuilt on every call. One placeholder, fd_mr_zh, covers loading,
		     // empty URI and failure. EXACTLY_STRETCHED scales the decoded image to the view's
		     // size, enlarging it if needed.
		     DisplayImageOptions options = new DisplayImageOptions.Builder() 
		     																			 .showImageOnLoading(R.drawable.fd_mr_zh) // 设置图片下载期间显示的图片 
																			             .showImageForEmptyUri(R.drawable.fd_mr_zh) // 设置图片Uri为空或是错误的时候显示的图片  
																			             .showImageOnFail(R.drawable.fd_mr_zh) // 设置图片加载或解码过程中发生错误显示的图片   
																			             .cacheInMemory(true) // 设置下载的图片是否缓存在内存中  
																			             .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中  
																			             .bitmapConfig(Bitmap.Config.RGB_565)  
																			             .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
																			             .build(); // 创建配置过得DisplayImageOption对象  
		     // The load runs asynchronously, so this returns at once and the placeholder stays in
		     // the view until the download or cache lookup finishes.
		     imageLoader.displayImage(url, v, options);  
	}
	
	/**
	 * 
	 * 函  数 名: getImageLoader
	 * 
	 * 函数功能: 服务器图片懒加载，自定义默认图片加载提示图
	 * 
	 * 参数说明:@param url
	 * 参数说明:@param v
	 * 参数说明:@param ResId
	 *
	 */
	public static void getImageLoader(String url, ImageView v,int ResId){
		// Works like the two-argument overload except that the caller supplies the placeholder
		// resource.
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder() 
																		 .showImageOnLoading(ResId) // 设置图片下载期间显示的图片 
														             .showImageForEmptyUri(ResId) // 设置图片Uri为空或是错误的时候显示的图片  
														             .showImageOnFail(ResId) // 设置图片加载或解码过程中发生错误显示的图片   
														             .cacheInMemory(true) // 设置下载的图片是否缓存在内存中  
														             .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中  
														             .bitmapConfig(Bitmap.Config.RGB_565)  
														             .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
														             .build(); // 创建配置过得DisplayImageOption对象  
		imageLoader.displayImage(url, v, options);  
	}
	/**
	 * 
	 * 函  数 名: getImageLoader
	 * 
	 * 函数功能: 服务器图片懒加载，自定义默认图片加载提示图
	 * 
	 * 参数说明:@param url
	 * 参数说明:@param v
	 * 参数说明:@param ResId
	 *
	 */
	public static void getImageLoader(String url, ImageView v,Drawable ResId){
		// This overload decodes ARGB_8888, so it keeps alpha at twice the memory per pixel of the
		// RGB_565 overloads.
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResId) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(ResId) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(ResId) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build(); // 创建配置过得DisplayImageOption对象
		imageLoader.displayImage(url, v, options);
	}
	/**
	 * 
	 * 函  数 名: Compressionimage
	 * 
	 * 函数功能: 按尺寸压缩图片
	 * 
	 * 参数说明:@param srcPath	路径
	 * 参数说明:@param hh		高
	 * 参数说明:@param ww		宽
	 * 参数说明:@return
	 * 参数说明:@throws Exception
	 *
	 */
	  public static Bitmap Compressionimage(String srcPath,float hh,float ww) throws Exception {  
	        // Decodes in two passes. The first reads only the header to learn the size, and the
	        // second decodes the pixels with a sample size derived from that size.
	        BitmapFactory.Options newOpts = new BitmapFactory.Options();  
	        //开始读入图片，此时把options.inJustDecodeBounds 设回true了  
	        newOpts.inJustDecodeBounds = true;  
	        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
	        // memory is allocated.
	        Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空  
	          
	        newOpts.inJustDecodeBounds = false;  
	        int w = newOpts.outWidth;  
	        int h = newOpts.outHeight;  
	        boolean hasSize = false;  
	          
	        // Scaling happens only when both sides exceed their targets. An image wider than ww
	        // but no taller than hh is decoded at full size.
	        if(w > ww && h > hh){  
	        	hasSize = true;  
	        }  
	        float hd = hh;//目标高度  
	        float wd = ww;//目标宽度  
	        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可  
	        int be = 1;//be=1表示不缩放  
	        if (hasSize) {  
	            // A landscape or square image is scaled by width and a portrait one by height.
	            // Example with hh=1080 and ww=720: a 4000x3000 image gives be=(int)(4000/720)=5,
	            // and a 3000x4000 image gives be=(int)(4000/1080)=3.
	            if (w >= h && w > wd) {//如果宽度大的话根据宽度固定大小缩放  
	                be = (int) (newOpts.outWidth / wd);  
	            } else if (w < h && h > hd) {//如果高度高的话根据高度固定大小缩放  
	                be = (int) (newOpts.outHeight / hd);  
	            }  
	        }else if(!hasSize){  
	            be = 1;  
	        }  
	        if (be <= 0)  
	            be = 1;  
	        // BitmapFactory rounds inSampleSize down to a power of two. So be=5 decodes 4000x3000
	        // at 1/4, which is 1000x750, and be=3 decodes 3000x4000 at 1/2, which is 1500x2000.
	        newOpts.inSampleSize = be;//设置缩放比例  
	        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了  
	        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);  
	        // The result is only reduced by a power-of-two step, not fitted exactly to hh by ww.
	        return bitmap;  
	    }
	 
	  /**
	   * 
	   * 函  数 名: saveImage
	   * 
	   * 函数功能: 将bitmap转成文件保存到本地
	   * 
	   * 参数说明:@param bmp
	   * 参数说明:@return
	   * 参数说明:@throws Exception
	   *
	   */
		  public static String saveImage(Bitmap bmp) throws Exception{
			  // Each call creates a new, uniquely named file under the external "family/"
			  // directory that buildFileName prepares.
			  File file = new File(buildFileName());  
		      file.createNewFile();  
		      //write the bytes in file  
		      FileOutputStream oStream = new FileOutputStream(file);  
		      // PNG is lossless and ignores the quality argument. The size budget checked in
		      // compressImagePhoto therefore applies to the JPEG bytes, not to the file written
		      // here.
		      bmp.compress(Bitmap.CompressFormat.PNG, 100, oStream);  
		      oStream.flush();  
		      oStream.close();  
		      // The returned path is what callers pass on as the local file to upload.
		      return file.getPath();
		}

		/**
		 * 
		 * 函  数 名: buildFileName
		 * 
		 * 函数功能: 生成文件存储目录
		 * 
		 * 参数说明:@return
		 *
		 */
		public static String buildFileName(){  
		      // The directory sits on external storage, which is why deleteDir can clear every
		      // saved and temporary image in one sweep.
		      String SDCARD=Environment.getExternalStorageDirectory() + "/";    
		      String basePath=SDCARD + "family/";  
		      File dir=new File(basePath);  
		      // mkdirs is a no-op when the directory already exists. Its result is ignored, so a
		      // missing directory shows up later as an IOException in createNewFile.
		      dir.mkdirs();
		      // Yields "<external storage>/family/<uuid>.png".
		      return basePath+getImageName();  
		}
		
		/**
		 * 
		 * 函  数 名: getImageName
		 * 
		 * 函数功能: 生成文件名称
		 * 
		 * 参数说明:@return
		 *
		 */
		public static String getImageName() {    
		   // A random UUID gives unique names without any counter or shared state. The ".png"
		   // suffix matches the format saveImage writes.
		   return UUID.randomUUID().toString()+".png";  
		}  
		
		/**
		 * 
		 * 函  数 名: getImageName
		 * 
		 * 函数功能: 生成文件名称
		 * 
		 * 参数说明:@param keyId
		 * 参数说明:@param type
		 * 参数说明:@return
		 *
		 */
		 public static String getImageName(int keyId,int type){
		        // The timestamp uses the device's default time zone and has one-second resolution.
		        // Two names built in the same second with the same keyId and type are identical.
		        Date date = new Date();
		        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
		        String str = s.format(date);
		        // Example: keyId 12 and type 3 give "12/12-3-yyyyMMddHHmmss.png", with the pattern
		        // filled in. The slash puts the name under a per-key prefix.
		        String photoName = keyId + "/" + keyId + "-" +type + "-" + str + ".png";
		        return photoName;
		 }
		
		 
		 /**
		  * 
		  * 函  数 名: compressImagePhoto
		  * 
		  * 函数功能: 按大小压缩图片
		  * 
		  * 参数说明:@param image
		  * 参数说明:@param size
		  * 参数说明:@return
		  * 参数说明:@throws Exception
		  *
		  */
		 public static String compressImagePhoto(Bitmap image,int size) throws Exception {    
		        // Encodes at quality 100 first. If that already fits within size KB, it is kept
		        // without further loss.
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();    
		        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		        int options = 90; 	 
		        // The integer division floors the kilobyte count, so 1536.9 KB passes a budget of
		        // 1536. Example with size 1536: a 2000 KB first encoding is redone at 90, then at
		        // 80 and so on, until one fits.
		        while ( baos.toByteArray().length / 1024  > size) {  //循环判断如果压缩后图片是否大于size进行压缩 
		        	 baos.reset();//重置baos即清空baos    
		             //这里压缩options%，把压缩后的数据存放到baos中    
		             image.compress(Bitmap.CompressFormat.JPEG, options, baos);    
		             // Each pass re-encodes from the original bitmap, so losses do not build up
		             // across passes. The final JPEG bytes are decoded back into a bitmap and
		             // given to saveImage, so the saved file is a PNG that carries JPEG artefacts.
		             options -= 10;//每次都减少10  
		        } 
		        
		      //把压缩后的数据baos存放到ByteArrayInputStream中    
		        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());    
		        //把ByteArrayInputStream数据生成图片    
		        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);    
		        
		        	//写到本地存储
		        	return saveImage(bitmap);
		     }
		 
		 
		 
		 
		 
		 /**
		  * Converts the EXIF orientation into the clockwise rotation needed to display the image
		  * upright. A missing tag and the mirrored orientations give 0. An unreadable file is
		  * logged and also gives 0.
		  */
		 public static int getBitmapDegree(String path) {  
		        int degree = 0;  
		        try {    // 从指定路径下读取图片，并获取其EXIF信息   
		            ExifInterface exifInterface = new ExifInterface(path); // 获取图片的旋转信息  
		            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);  
		            switch (orientation) {   
		            case ExifInterface.ORIENTATION_ROTATE_90:      
		            	degree = 90;      
		            	break;    
		            case ExifInterface.ORIENTATION_ROTATE_180:       
		            	degree = 180;        
		            	break;     
		            case ExifInterface.ORIENTATION_ROTATE_270:    
		            	degree = 270;   
		            	break;   					
		            }  
		        } catch (IOException e) {   
		        	e.printStackTrace(); 
		        }  
		        return degree;
		    }
		    /**
		     * Draws the bitmap through a rotation matrix with filtering enabled. If memory runs
		     * out, the original unrotated bitmap is returned instead.
		     */
		    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {  
		        Bitmap returnBm = null;  
		        Matrix matrix = new Matrix();    
		        matrix.postRotate(degree);  
		        try {   
		        	returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);  
		        } catch (OutOfMemoryError e) {}    
		        if (returnBm == null) {   
		        	returnBm = bm;  
		        }  
		        // The source is recycled whenever a new bitmap was produced, so callers must use
		        // only the returned bitmap afterwards.
		        if (bm != returnBm) { bm.recycle();  
		        }   
		        return returnBm;
		    }

		    /**
		     * 设置bitmap
		     * @param requestCode 
		     * @param resultCode 
		     * @param data
		     */
		    public static  Map<String, Object> setmBitmapByActivityResult(Context context,
		    		int requestCode,int resultCode,Intent data,String localTempImageFileName) {
		    	// The result map always holds the keys "path" and "bitmap". Both are null when the
		    	// result is not OK or the request code is neither 1 nor 2.
		    	String localTempImgDir = Environment.getExternalStorageDirectory() + "/family/"; 
		    	Bitmap bitmap = null;
		    	String picturePath = null;
		    	Map<String,Object> map = new HashMap<String, Object>();
		    	try {
		    		// context must be an Activity. Otherwise the cast throws, the outer catch
		    		// shows the generic failure toast, and both map values stay null.
		    		if (resultCode == ((Activity) context).RESULT_OK
		    				&& requestCode == 1) {// 从相册
		    			// The gallery path asks MediaStore for the DATA column, which holds a file
		    			// path on disk.
		    			Uri selectedImage = data.getData();
		    			String[] filePathColumns = { MediaStore.Images.Media.DATA };

		    			Cursor c = ((Activity) context).getContentResolver().query(selectedImage,
		    					filePathColumns, null, null, null);
		    			c.moveToFirst();
		    			int columnIndex = c.getColumnIndex(filePathColumns[0]);
		    			picturePath = c.getString(columnIndex);
		    			c.close();
		    			// No file path means the image can only be read as a content stream. It is
		    			// then decoded directly at half size, and no EXIF rotation is applied,
		    			// because ExifInterface is given a path here.
		    			if (picturePath == null) {
		    				ContentResolver cr = ((Activity) context).getContentResolver();
		    				try {
		    					// 读取图片
		    					BitmapFactory.Options options = new BitmapFactory.Options();
		    					options.inJustDecodeBounds = false;
		    					options.inSampleSize = 2; // 这个参数是缩放的大小 2就是长宽都是按原来的1/2来。
		    					bitmap = BitmapFactory.decodeStream(cr.openInputStream(selectedImage), null, options);
		    					picturePath = compressImagePhoto(bitmap,1536);
		    				} catch (FileNotFoundException e) {
		    					e.printStackTrace();
		    				}
		    			} else {
		    				// The rotation is applied to the pixels before re-encoding, because
		    				// Bitmap.compress writes no EXIF data and the orientation would
		    				// otherwise be lost.
		    				bitmap = Compressionimage(picturePath, 1080f, 720f);
		    				int degree = getBitmapDegree(picturePath);
		    				if (degree != 0) {
		    					bitmap = rotateBitmapByDegree(bitmap, degree);
		    				}
		    				// The returned path points to the newly saved file. The bitmap in the
		    				// map is the rotated bitmap from before compression, not the one
		    				// decoded back from the JPEG.
		    				picturePath= compressImagePhoto(bitmap,1536);
		    			}
		    		} else if (resultCode == ((Activity) context).RESULT_OK
		    				&& requestCode == 2) {// 从照相获取
		    			try {
		    				// The camera is expected to have written its capture to "family/" plus
		    				// localTempImageFileName. If a later step throws, this raw capture
		    				// path is still what the map returns.
		    				picturePath = localTempImgDir+localTempImageFileName;
		    				bitmap = Compressionimage(picturePath, 1080f, 720f);
		    				int degree = getBitmapDegree(picturePath);
		    				if (degree != 0) {
		    					bitmap = rotateBitmapByDegree(bitmap, degree);
		    				}
		    				picturePath = compressImagePhoto(bitmap,1536);
		    			} catch (Exception e) {
		    				UIUtil.toast(context ,"您的SD卡可能已损坏，请选择从相册上传照片", false);
		    			}
		    		}
		    	} catch (Exception e) {
		    		// Any failure leaves the map holding whatever was assigned before the
		    		// exception.
		    		UIUtil.toast(context ,"上传照片失败", false);
		    	}
		    	map.put("path",picturePath);
		    	map.put("bitmap", bitmap);
		    	return map;
		    }
		    
		    /**
		     * 
		     * 函  数 名: deleteDir
		     * 
		     * 函数功能: 删除上传临时文件的缓存
		     *
		     */
		    public static void deleteDir() {   
		    	   // Removes the whole "family/" tree, including the compressed copies and the
		    	   // camera temp files that the other methods put there.
		    	   String SDCARD=Environment.getExternalStorageDirectory() + "/";  
			       String basePath=SDCARD + "family/";  
		    	   File dir = new File(basePath);
		           if (dir == null || !dir.exists() || !dir.isDirectory())
		              return;
		           
		           deleteDir(dir);
		    }

		    /**
		     * Deletes depth first: files are removed, subdirectories recurse, and then the
		     * directory itself goes. The delete results are ignored, so one undeletable file
		     * leaves its parent in place without any error.
		     */
		    private static void deleteDir(File dir) {
		           for (File file : dir.listFiles()) {
		              if (file.isFile())
		                  file.delete();
		               else if (file.isDirectory())
		                 deleteDir(file);
		           }
		           dir.delete();
		    }
		    

		    /**
		     * 设置头像
		     * @param requestCode 
		     * @param resultCode 
		     * @param data
		     */
		    public static  Map<String, Object> getHeadImg(Activity context,
		    		int requestCode,int resultCode,Intent data,String localTempImageFileName) {
		    	// Follows the same flow as setmBitmapByActivityResult, but for an avatar. The
		    	// target box is smaller (360 by 200) and the budget is 100 KB instead of 1536 KB.
		    	String localTempImgDir = Environment.getExternalStorageDirectory() + "/family/"; 
		    	Bitmap bitmap = null;
		    	String picturePath = null;
		    	Map<String,Object> map = new HashMap<String, Object>();
		    	try {
		    		if (resultCode == context.RESULT_OK//使用相册
		    				&& requestCode == 1) {// 从相册
		    			Uri selectedImage = data.getData();
		    			String[] filePathColumns = { MediaStore.Images.Media.DATA };

		    			Cursor c = ((Activity) context).getContentResolver().query(selectedImage,
		    					filePathColumns, null, null, null);
		    			c.moveToFirst();
		    			int columnIndex = c.getColumnIndex(filePathColumns[0]);
		    			picturePath = c.getString(columnIndex);
		    			c.close();
		    			if (picturePath == null) {
		    				ContentResolver cr = ((Activity) context).getContentResolver();
		    				try {
		    					// 读取图片   
		    					BitmapFactory.Options options = new BitmapFactory.Options();
		    					options.inJustDecodeBounds = false;
		    					options.inSampleSize = 2; // 这个参数是缩放的大小 2就是长宽都是按原来的1/2来。
		    					bitmap = BitmapFactory.decodeStream(cr.openInputStream(selectedImage), null, options);
		    					picturePath = compressImagePhoto(bitmap,100);
		    				} catch (FileNotFoundException e) {
		    					e.printStackTrace();
		    				}
		    			} else {
		    				// Example: a 3000x4000 portrait gives be=(int)(4000/360)=11. That is
		    				// rounded down to a sample size of 8, so it decodes to 375x500.
		    				bitmap = Compressionimage(picturePath, 360f, 200f);
		    				int degree = getBitmapDegree(picturePath);
		    				if (degree != 0) {
		    					bitmap = rotateBitmapByDegree(bitmap, degree);
		    				}
		    				picturePath= compressImagePhoto(bitmap,100);
		    			}
		    		} else if (resultCode == Activity.RESULT_OK
		    				&& requestCode == 2) {// 从照相获取
		    			try {
		    				picturePath = localTempImgDir+localTempImageFileName;
		    				
		    				
		    				bitmap = Compressionimage(picturePath, 360f, 200f);
		    				int degree = getBitmapDegree(picturePath);
		    				if (degree != 0) {
		    					bitmap = rotateBitmapByDegree(bitmap, degree);
		    				}
		    				picturePath = compressImagePhoto(bitmap,100);
		    			} catch (Exception e) {
		    				UIUtil.toast(context ,"您的SD卡可能已损坏，请选择从相册上传照片", false);
		    			}
		    		}
		    	} catch (Exception e) {
		    		UIUtil.toast(context ,"上传照片失败", false);
		    	}
		    	map.put("path",picturePath);
		    	map.put("bitmap", bitmap);
		    	return map;
		    }

		    /**
		     * 
		     * 函  数 名: upLoadImg
		     * 
		     * 函数功能: 上传图片到阿里云
		     * 
		     * 参数说明:@param context
		     * 参数说明:@param userId
		     * 参数说明:@param length
		     * 参数说明:@param objectkey
		     * 参数说明:@param tokenUrl
		     * 参数说明:@param localPath
		     * 参数说明:@param callback
		     * 参数说明:@param completedCallback
		     *
		     */
			public static void upLoadImg(final Context context,final String userId,final int length,
					final String objectkey, final String tokenUrl, final String localPath,
					final OSSProgressCallback callback, final OSSCompletedCallback completedCallback) {
				// Upload tokens are cached per user under userId+"_upload", separate from the
				// download cache key, which is the bare userId.
				final ACache aCache = ACache.get(context);
				String tokenInfo = aCache.getAsString(userId + "_upload");
				if (!Util.isNull(tokenInfo)) {
					realUpLoadImg(tokenInfo,context,objectkey,localPath,length, callback,completedCallback);
				} else {
					 RequestQueue requestQueue = VolleyUtil.initialize(context);
					 ErrorHandler errorHandler = new ErrorHandler(){
						 @Override
						 public void handler(VolleyError error){
			    	    	UIUtil.toast(context, "网络请求失败，请稍后重试。", false);
						 }
					 };
					 ResponseHandler responseHandler = new ResponseHandler(){
						 @Override
						 public void handler(Object respBean){
							// The raw response string is cached for 1800 seconds. Until that
							// expires, later uploads skip the token request.
							aCache.put(userId + "_upload", respBean.toString(),1800);
							// Without a network the token is still cached, but nothing is uploaded
							// and neither callback is invoked.
							if (Util.isNetworkAvailable(context)) {
								realUpLoadImg(respBean.toString(), context ,objectkey,localPath,length,callback,completedCallback);
							}
						 }
					 };
					 RequestUtil requestUtil = new RequestUtil();
					 // The request runs asynchronously, so this method returns before either
					 // handler runs.
					 requestQueue.add(requestUtil.JSONObjectRequestGET(tokenUrl,context, responseHandler, errorHandler));
				}
			}
			
			/**
			 * 
			 * 函  数 名: upLoadHeadImg
			 * 
			 * 函数功能: 上传用户头像
			 * 
			 * 参数说明:@param context
			 * 参数说明:@param length
			 * 参数说明:@param objectkey
			 * 参数说明:@param tokenUrl
			 * 参数说明:@param localPath
			 * 参数说明:@param completedCallback
			 *
			 */
			public static void upLoadHeadImg(final Context context,final int length,
					final String objectkey, final String tokenUrl, final String localPath,
					 final OSSCompletedCallback completedCallback) {
				// The token cache here is keyed by the object key rather than the user. Passing a
				// null progress callback is what makes realUpLoadImg choose the avatar bucket.
				final ACache aCache = ACache.get(context);
				String tokenInfo = aCache.getAsString(objectkey + "_upload");
				if (!Util.isNull(tokenInfo)) {
					realUpLoadImg(tokenInfo,context,objectkey,localPath,length, null,completedCallback);
				} else {
					 RequestQueue requestQueue = VolleyUtil.initialize(context);
					 ErrorHandler errorHandler = new ErrorHandler(){
						 @Override
						 public void handler(VolleyError error){
			    	    	UIUtil.toast(context, "网络请求失败，请稍后重试。", false);
						 }
					 };
					 ResponseHandler responseHandler = new ResponseHandler(){
						 @Override
						 public void handler(Object respBean){
							aCache.put(objectkey + "_upload", respBean.toString(),1800);
							 // Unlike upLoadImg, this uploads without first checking whether a
							 // network is available.
							 realUpLoadImg(respBean.toString(), context ,objectkey,localPath,length,null,completedCallback);
						 }
					 };
					 RequestUtil requestUtil = new RequestUtil();
					 requestQueue.add(requestUtil.JSONObjectRequestGET(tokenUrl,context, responseHandler, errorHandler));
				}
			}
			
			/**
			 * 
			 * 函  数 名: realUpLoadImg
			 * 
			 * 函数功能: 异步上传到阿里云
			 * 
			 * 参数说明:@param Info
			 * 参数说明:@param context
			 * 参数说明:@param objectkey
			 * 参数说明:@param localPath
			 * 参数说明:@param length
			 * 参数说明:@param callback
			 * 参数说明:@param completedCallback
			 *
			 */
			private static void realUpLoadImg(String Info, Context context ,
					String objectkey, String localPath,int length,
					 OSSProgressCallback callback,
					final OSSCompletedCallback completedCallback) {
				 Gson gson =  new Gson();;
				 // The token string is expected to be JSON with the fields accessKeyId,
				 // accessKeySecret, securityToken and expiration.
				 final TokenInfo tokenInfo = gson.fromJson(Info.toString(), TokenInfo.class);
				// The provider hands back the same fixed token on every request. If building it
				// throws, the provider returns null.
				OSSCredentialProvider credetialProvider = new OSSFederationCredentialProvider() {
					@Override
					public OSSFederationToken getFederationToken() {
						try {
							return new OSSFederationToken(
									tokenInfo.accessKeyId, tokenInfo.accessKeySecret, 
									tokenInfo.securityToken,tokenInfo.expiration);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				};

				ClientConfiguration conf = new ClientConfiguration();
				conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
				conf.setSocketTimeout(15 * 1000); // socket超时15秒
				conf.setMaxConcurrentRequest(5); // 最大并发请求数
				// Uploads are never retried, so the completed callback receives the first failure.
				conf.setMaxErrorRetry(0); // 失败后不重试
				// 头像上传（无进度回调）使用单独的bucket
				String buckName = "your-image-bucket";
				// The bucket depends only on whether a progress callback was given. A null
				// callback passed through upLoadImg would also go to the avatar bucket.
				if(callback == null){
					buckName = "your-head-bucket";
				}
				// A new client is created for each upload, using the application context so that
				// no Activity is held.
				OSS oss = new OSSClient(context.getApplicationContext(), OSS_ENDPOINT, credetialProvider, conf);
				PutObject putObject = new PutObject(context, oss, buckName, objectkey, localPath);
				
				putObject.asyncPutObjectFromLocalFile(length, callback,
						completedCallback);
					 
			}
			
			
			/**
			 * 
			 * 函  数 名: DownLoadImg
			 * 
			 * 函数功能: 阿里云下载文件
			 * 
			 * 参数说明:@param activity
			 * 参数说明:@param userId
			 * 参数说明:@param tokenUrl
			 * 参数说明:@param objectkey
			 * 参数说明:@param completedCallback
			 *
			 */
			public static void DownLoadImg(final Activity activity,final String userId
					,final String tokenUrl,final String objectkey,final OSSCompletedCallback completedCallback){
				// Download tokens are cached under the bare userId, a key also shared with
				// DownLoadBigImg.
				final ACache aCache = ACache.get(activity);
				final String tokenInfo = aCache.getAsString(userId);
				if (!Util.isNull(tokenInfo)) {
					realDownLoadImg(tokenInfo,activity,completedCallback, objectkey);
				} else {
					 RequestQueue requestQueue = VolleyUtil.initialize(activity);
					 ErrorHandler errorHandler = new ErrorHandler(){
						 @Override
						 public void handler(VolleyError error){
							 UIUtil.toast(activity, "网络请求失败，请稍后重试。", false);
						 }
					 };
					 ResponseHandler responseHandler = new ResponseHandler(){
						 @Override
						 public void handler(Object respBean){
							aCache.put(userId, respBean.toString(),1800);
							realDownLoadImg(respBean.toString(), activity, completedCallback, objectkey);
						 }
					 };
					 RequestUtil requestUtil = new RequestUtil();
					 requestQueue.add(requestUtil.JSONObjectRequestGET(tokenUrl,activity, responseHandler, errorHandler));
				}
			}
			
			/**
			 * 
			 * 函  数 名: realDownLoadImg
			 * 
			 * 函数功能: 真实下载
			 * 
			 * 参数说明:@param Into
			 * 参数说明:@param activity
			 * 参数说明:@param completedCallback
			 * 参数说明:@param objectkey
			 *
			 */
			private static void realDownLoadImg(String Into,Activity activity,
					final OSSCompletedCallback completedCallback,String objectkey){
				  Gson gson =  new Gson();;
				 // The same token JSON layout as for uploads is parsed here.
				 final TokenInfo tokenInfo = gson.fromJson(Into, TokenInfo.class);
				 //token
				 OSSCredentialProvider credetialProvider = new OSSFederationCredentialProvider() {
					@Override
					public OSSFederationToken getFederationToken() {
						try {
							return new OSSFederationToken(
									tokenInfo.accessKeyId, tokenInfo.accessKeySecret, 
									tokenInfo.securityToken,tokenInfo.expiration);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				};
				 
				 //配置属性
				 ClientConfiguration conf = new ClientConfiguration();
					conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
					conf.setSocketTimeout(15 * 1000); // socket超时15秒
					conf.setMaxConcurrentRequest(10); // 最大并发请求数
					// Downloads retry up to twice, unlike uploads.
					conf.setMaxErrorRetry(2); // 失败后最大重试次数
					//云实例，带"@"的key走图片处理服务
					String endPiont = OSS_ENDPOINT;
					// Keys containing "@" are sent to the image-processing endpoint. All other
					// keys go to the plain storage endpoint.
					if(objectkey.contains("@")) {
						endPiont = IMG_ENDPOINT;
					}
					OSS oss = new OSSClient(activity.getApplicationContext(), endPiont, credetialProvider, conf);
				  /**下载**/
				  Date expires = new Date(new Date().getTime() + 3600 * 1000);
				  GetObjectRequest get = new GetObjectRequest("your-image-bucket", objectkey);
				  // The download is asynchronous, and its result or failure is delivered only
				  // through completedCallback.
				  oss.asyncGetObject(get, completedCallback);
			}
			
			/**
			 * 
			 * 函  数 名: DownLoadBigImg
			 * 
			 * 函数功能: 获取大图的URL
			 * 
			 * 参数说明:@param downLoadBigImg
			 * 参数说明:@param activity
			 * 参数说明:@param userId
			 * 参数说明:@param tokenUrl
			 * 参数说明:@param objectkey
			 *
			 */
			public static void DownLoadBigImg(final DownLoadBigImg downLoadBigImg,final Activity activity,final String userId
					,final String tokenUrl,final String objectkey){
				final ACache aCache = ACache.get(activity);
				final String tokenInfo = aCache.getAsString(userId);
				if (!Util.isNull(tokenInfo)) {
					// On a token cache hit, the callback runs synchronously before this method
					// returns. Otherwise it runs later from the Volley response handler.
					downLoadBigImg.imgUrl(realDownLoadBigImg(aCache,tokenInfo,activity, objectkey));
				} else {
					 RequestQueue requestQueue = VolleyUtil.initialize(activity);
					 ErrorHandler errorHandler = new ErrorHandler(){
						 @Override
						 public void handler(VolleyError error){
							 UIUtil.toast(activity, "网络请求失败，请稍后重试。", false);
						 }
					 };
					 ResponseHandler responseHandler = new ResponseHandler(){
						 @Override
						 public void handler(Object respBean){
							aCache.put(userId, respBean.toString(),1800);
							String imgUrl = realDownLoadBigImg(aCache,respBean.toString(), activity, objectkey);
							downLoadBigImg.imgUrl(imgUrl);
						 }
					 };
					 RequestUtil requestUtil = new RequestUtil();
					 requestQueue.add(requestUtil.JSONObjectRequestGET(tokenUrl,activity, responseHandler, errorHandler));
				}
			}
			
			/**
			 * 
			 * 函  数 名: realDownLoadBigImg
			 * 
			 * 函数功能: 获取大图URL
			 * 
			 * 参数说明:@param aCache
			 * 参数说明:@param Into
			 * 参数说明:@param activity
			 * 参数说明:@param objectkey
			 *
			 */
			private static String realDownLoadBigImg(ACache aCache,String Into,Activity activity,
					final String objectkey){
				String imgUrl = "";
				// A cached signed URL is reused without parsing the token or building a client.
				if(Util.isNotNull(aCache.getAsString(objectkey + "_bigimgUrl"))){
					imgUrl = aCache.getAsString(objectkey + "_bigimgUrl");
				}else{
				  Gson gson =  new Gson();;
				 final TokenInfo tokenInfo = gson.fromJson(Into, TokenInfo.class);
				 //token
				 OSSCredentialProvider credetialProvider = new OSSFederationCredentialProvider() {
					@Override
					public OSSFederationToken getFederationToken() {
						try {
							return new OSSFederationToken(
									tokenInfo.accessKeyId, tokenInfo.accessKeySecret, 
									tokenInfo.securityToken,tokenInfo.expiration);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				};
				 
				 //配置属性
				 ClientConfiguration conf = new ClientConfiguration();
					conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
					conf.setSocketTimeout(15 * 1000); // socket超时15秒
					conf.setMaxConcurrentRequest(10); // 最大并发请求数
					conf.setMaxErrorRetry(2); // 失败后最大重试次数
					//云实例，带"@"的key走图片处理服务
					String endPiont = OSS_ENDPOINT;
					if(objectkey.contains("@")) {
						endPiont = IMG_ENDPOINT;
					}
					OSS oss = new OSSClient(activity.getApplicationContext(), endPiont, credetialProvider, conf);
				  /**生成带签名的URL，缓存时间略短于URL有效期**/
					long outTime = 600;
				    try {
				    	imgUrl =  oss.presignConstrainedObjectURL("your-image-bucket",objectkey,outTime);
						// The cast applies before the arithmetic, so this is 600*9/10 = 540
						// seconds. The cached URL therefore expires 60 seconds before the
						// signature does.
						aCache.put(objectkey + "_bigimgUrl", imgUrl, (int)outTime*9/10);
					} catch (ClientException e) {
						e.printStackTrace();
					}
				}
				 // When signing fails, this returns "", and that empty string still reaches the
				 // imgUrl callback.
				 return imgUrl;
			}
			 
			 /**
			  * Receives the signed URL, either synchronously or after the token request completes.
			  */
			 public interface DownLoadBigImg {
				  void imgUrl(String url);
				}

}
