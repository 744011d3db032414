/*
 * Holds a bucket, an object key and a local file path, and starts an asynchronous upload of that
 * file through the given OSS client. It returns the task so callers can cancel it or wait on it.
 */
package com.valdenia.family.util.request.imagerequest;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 上传本地文件到阿里云 OSS
 */
public class PutObject {
	private Context context;
	private OSS oss;
	private String bucket;
	private String objectKey;
	private String uploadFilePath;

	public PutObject(Context context, OSS oss, String bucket, String objectKey, String uploadFilePath) {
		this.context = context;
		this.oss = oss;
		this.bucket = bucket;
		this.objectKey = objectKey;
		this.uploadFilePath = uploadFilePath;
	}

	/**
	 * 异步上传；length 为调用方计算的图片大小，进度以 OSS 回报的总大小为准
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public OSSAsyncTask<PutObjectResult> asyncPutObjectFromLocalFile(int length, OSSProgressCallback progressCallback,
			OSSCompletedCallback completedCallback) {
		PutObjectRequest put = new PutObjectRequest(bucket, objectKey, uploadFilePath);
		// A null progress callback just means no progress reports; the completion callback is
		// passed on as given, null or not.
		if (progressCallback != null) {
			put.setProgressCallback(progressCallback);
		}
		return oss.asyncPutObject(put, completedCallback);
	}
}
