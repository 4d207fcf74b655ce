/*
 * Uploads and downloads files through the cloud SDK's AVFile and reports each outcome to native
 * code on AppActivity.s_activity's GL thread. Uploads from a local path or from bytes share
 * execFileUpload, which reports the stored file's URL on success. downloadThumbnail builds a
 * thumbnail URL and passes the original URL along, and the download callback reports under that
 * original. Every failure goes through operationFailed with the operation's ordinal.
 */
package org.cocos2dx.lua;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.SaveCallback;

import java.io.FileNotFoundException;

public class FileCloud {

	private static void execFileUpload(final AVFile file)
	{
		file.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(AVException e) {
				if(e != null){
					operationFailed(OpType.Upload, e.getMessage());
				}else{
					AppActivity.s_activity.runOnGLThread(new Runnable()
					{
						@Override
						public void run() {
							
							nativeUploadComplete(file.getUrl());
						}
					});
				}
			}
		});
	}
	
	public static void uploadFile(String filePath,String cloudFile)
	{
		// A missing local file is reported as an upload failure.
		try {
			final AVFile file = AVFile.withAbsoluteLocalPath(cloudFile,filePath);
			execFileUpload(file);
		} catch (FileNotFoundException e) {
			operationFailed(OpType.Upload, e.getMessage());
		}
	}
	
	public static void uploadFile(byte[] fileData,String cloudFile)
	{
		final AVFile file = new AVFile(cloudFile, fileData);
		execFileUpload(file);
	}
	
	public static void downloadFile(String url)
	{
		downloadFile(url, "");
	}
	
	public static void downloadFile(final String url, final String orgUrl)
	{
		// An AVFile built only from a URL, used just to fetch the file's bytes.
		final AVFile file = new AVFile(null, url, null);
		file.getDataInBackground(new GetDataCallback() {
			
			@Override
			public void done(byte[] data, AVException e) {
				// A non-empty orgUrl marks a thumbnail download, and its completion is reported
				// under the original URL so native code can match it to its request.
				final boolean isThumb = !orgUrl.isEmpty();
				if (e != null)
				{
					operationFailed(isThumb ? OpType.DownloadThumb : OpType.Download, e.getMessage());
				}
				else
				{
					AppActivity.s_activity.runOnGLThread(new Runnable()
					{
						@Override
						public void run() {
							nativeDownloadImgComplete(isThumb?orgUrl:url, isThumb, data,data.length);
						}
					});
				}
			}
		});
	}
	
	public static void downloadThumbnail(String url,int width,int height,int quality,String format)
	{
		final AVFile file = new AVFile(null, url, null);
		String thumbUrl = file.getThumbnailUrl(true, width, height, quality, format);
		downloadFile(thumbUrl,url);
	}
	
	/**
	 * Native code receives the ordinal, so the order matters: Upload is 0, Download is 1 and
	 * DownloadThumb is 2.
	 */
	private enum OpType{
		Upload,Download,DownloadThumb
	}
	
	public static void operationFailed(final OpType opType,final String msg)
	{
		AppActivity.s_activity.runOnGLThread(new Runnable()
		{
			@Override
			public void run() {
				nativeOperationFailed(opType.ordinal(),msg);
			}
		});
	}
	
	public native static void nativeUploadComplete(final String url);
	
	public native static void nativeDownloadImgComplete(final String url, final boolean isThumb, final byte[] data, final int length);
	
	public native static void nativeOperationFailed(final int opType, final String msg);
}
