/*
 * Gives the native game layer static access to device services: battery, memory, network state,
 * storage paths, hashing, APK checks, asset copying, keyboard tracking, clipboard, photo saving
 * and settings screens. Most methods read the activity through sActivity.get() with no null check,
 * so setActivity must run first. setActivity also starts the battery receiver that fills
 * batteryLevel for getBatteryLevel. Work that touches views is posted with runOnUiThread, and
 * results go back to native code through runOnGLThread so the native callbacks run on the GL
 * thread.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class DeviceHelper
{
    /**
     * Held weakly so this helper does not keep a finished activity alive; once it is collected,
     * get() returns null and the calls that dereference it throw a NullPointerException.
     */
    private static WeakReference<Cocos2dxActivity> sActivity;
    
    /**
     * Lookup table for toHexString, indexed by a nibble value 0 to 15; uppercase letters, so a
     * byte 0x0a becomes "0A".
     */
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static String TAG = "DeviceHelper";
    
    /**
     * Entry point for the rest of the class; it stores the activity and then registers the battery
     * receiver, which needs the activity to be set already.
     */
    public static void setActivity(Cocos2dxActivity active)
    {
        sActivity = new WeakReference<Cocos2dxActivity>(active);
        monitorBatteryState();
    }
    
    public static void monitorBatteryState()
    {
        batteryLevelRcvr = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Missing extras default to -1, and scale must be positive to avoid dividing by
                // zero; otherwise the old level is kept. The percentage is taken in integer math
                // and then scaled to a fraction, e.g. level 37 of scale 50 gives 74, then about
                // 0.74.
                if ((rawlevel >= 0) && (scale > 0))
                    batteryLevel = (float)((rawlevel * 100) / scale) * 0.01f;
            }
        };
        batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        sActivity.get().registerReceiver(batteryLevelRcvr, batteryLevelFilter);
    }
    
    /**
     * Does nothing when no receiver is registered, and clears the field so a second call is also a
     * no-op.
     */
    public static void unMonitorBattleryState()
    {
        if (batteryLevelRcvr != null)
        {
            sActivity.get().unregisterReceiver(batteryLevelRcvr);
            batteryLevelRcvr = null;
        }
    }
    
    /**
     * A fraction from 0 to 1 once a battery broadcast has arrived, or -1 before that.
     */
    public static float getBatteryLevel()
    {
        return batteryLevel;
    }
    
    public static double getAvailableMemory()
    {
        ActivityManager am = (ActivityManager)sActivity.get().getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();   
        
        am.getMemoryInfo(mi);
        
        // availMem is in bytes, so dividing by 1024 twice gives megabytes, e.g. 2147483648 bytes
        // gives 2048.0.
        return mi.availMem / 1024.0 / 1024.0 ;
    }
    
    /**
     * Returns this app's own private dirty memory in megabytes, or 0.0 when no running process
     * matches.
     */
    public static double getUsedMemory()
    {

		ActivityManager mActivityManager = 
		  (ActivityManager)sActivity.get().getSystemService(Context.ACTIVITY_SERVICE);

		double result = 0.0;
		
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = mActivityManager.getRunningAppProcesses();
		
		ApplicationInfo appinfo = sActivity.get().getApplicationInfo();
		
		for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcessesList) {
			
			//用于存储PID
			 int pid = runningAppProcessInfo.pid;
			 // Only the process whose name equals this app's processName is measured.
			 // getTotalPrivateDirty reports kilobytes, so 51200 gives 50.0, and the loop stops at
			 // the first match.
			 String processName = runningAppProcessInfo.processName;
			//获得运行在该进程的包名
            if(processName!=null && processName.equals(appinfo.processName)){

            	//将要获取内存信息的PID        
            	int[] pids = new int[]{pid};        
            	//想当前Android应用管理器发送请求以获得应用的内存信息        
            	android.os.Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(pids);        
            	//获得当前内存信息的具体数值。       
            	int memorySize = memoryInfo[0].getTotalPrivateDirty();

            	//目前只能只第一个数值
   			 	result = memorySize/1024.0 ;
   			 	break;
            }
		}
		
        return result;
    }

    /**用于获取设备信息的幅助函数**/
    public static String toHexString(byte b[]) {
        // Two characters per byte, high nibble first. Masking with 0xf0 before the unsigned shift
        // keeps negative bytes in range, so -1 (0xFF) gives "FF".
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }
    
    /**
     * Streams the file into MD5 in 1 KB chunks and returns 32 uppercase hex characters. Any
     * failure, such as a missing file or a read error, prints "error" and returns null.
     */
    public static String md5sum(String filename) {
        InputStream fis;
        byte[] buffer = new byte[1024];
        int numRead = 0;
        MessageDigest md5;
        try{
            fis = new FileInputStream(filename);
            md5 = MessageDigest.getInstance("MD5");
            while((numRead=fis.read(buffer)) > 0) {
                md5.update(buffer,0,numRead);
            }
            fis.close();
            return toHexString(md5.digest());
        } catch (Exception e) {
        	System.out.println("error");
            return null;
        }
    }
    
    /**
     * Hashes the string's bytes in the platform default charset. It returns "" only when MD5 is
     * unavailable.
     */
    public static String md5String(String str)
    {
        String ret = "";
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            ret = toHexString(md5.digest());
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /*
     * 弹出一个确认退出对话框。
     */
    public static void dialog() {
    	// The dialog is built inside runOnUiThread because AlertDialog must be created on the UI
    	// thread. Confirm dismisses it and finishes the activity; cancel only dismisses.
    	sActivity.get().runOnUiThread(new Runnable() {
    		public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(sActivity.get());
                builder.setMessage("确定要退出吗?");
                builder.setTitle("提示");
                
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
                	 @Override  
                     public void onClick(DialogInterface dialog, int which) {  
                          dialog.dismiss();  
                          sActivity.get().finish();

                     }  
                });
                
	            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	        	 @Override  
	             public void onClick(DialogInterface dialog, int which) {  
	                  dialog.dismiss();  
	             }  
	        });
	            
            builder.create().show();
    		}
    	});
    }
    
    
    /**
     * State for the battery receiver. batteryLevel starts at -1 to mean that no reading has
     * arrived yet.
     */
    private static BroadcastReceiver batteryLevelRcvr = null;
    private static IntentFilter batteryLevelFilter = null;
    private static float batteryLevel = -1;
    
    private static native void nativeVerifyAssetsFinish(String assetsKey, String assetsValue);

    
    /** 获取渠道标识 */
	/***
	 * 获取渠道信息
	 * @return 渠道号
	 */
	public static String getChannelId() {
		// Takes the channel meta-data value and returns the part after its last underscore, e.g.
		// "abc_1024" gives "1024". A value with no underscore is returned whole, because
		// lastIndexOf gives -1 and the substring starts at 0. Any exception, including missing
		// meta-data, yields "".
		String channelId = "";
		
		try {
			ApplicationInfo appInfo = sActivity.get().getPackageManager().getApplicationInfo(sActivity.get().getPackageName(), PackageManager.GET_META_DATA);
			String value = appInfo.metaData.getString("com.ssjjsy.channelId");			
			String mark = "_";
			int start = value.lastIndexOf(mark);
			channelId	= value.substring(start + mark.length(), value.length());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return channelId ;
	}
    
    /**
     * Returns 0 when no active network is available. Otherwise it returns 2 when mobile is
     * connected or connecting, and it checks mobile first, so mobile wins even with Wi-Fi up. It
     * returns 1 for Wi-Fi and 0 for anything else.
     */
    @SuppressWarnings("deprecation")
	public static int networkState()
    {
        boolean flag = false;
        ConnectivityManager manager = (ConnectivityManager)sActivity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager.getActiveNetworkInfo() != null)
            flag = manager.getActiveNetworkInfo().isAvailable();
        if(!flag)
            return 0;
        // A device without a mobile or Wi-Fi radio has no NetworkInfo of that type.
        NetworkInfo.State gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() : NetworkInfo.State.UNKNOWN;
        NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() : NetworkInfo.State.UNKNOWN;
        if(gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING)
            return 2;
        return (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) ? 1 : 0;
    }
    
    /**
     * Looks only at the active network's type: true for Wi-Fi, false when there is no active
     * network or it is of another type. Unlike networkState it ignores isAvailable and connection
     * state.
     */
    public static boolean isWifiConnected() {
    	ConnectivityManager cm = (ConnectivityManager) sActivity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return true;
				}
			}
		} 
		
		return false;
    }

    
	/**
	 * Builds the app-specific files path on external storage for the given package. It neither
	 * checks the mount state nor creates directories.
	 */
	public static String getAbsolutePathOnExternalStorage(ApplicationInfo pApplicationInfo, String pPath) {
		return (Environment.getExternalStorageDirectory() + "/Android/data/" + pApplicationInfo.packageName + "/files/" + pPath);
	}
	
	/***
	 * 读取指定目录
	 * @param dir
	 * @return
	 */
	public static  String  getAbsolutePathForStorage(String dir)
	{
		String path;
		// Prefers the external app files directory while storage is mounted and falls back to the
		// internal files directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path =  Environment.getExternalStorageDirectory() + "/Android/data/" + sActivity.get().getApplicationInfo().packageName + "/files/"+dir;
		}
		else {
			path =  sActivity.get().getFilesDir().getAbsolutePath()+dir;
		}
		
		//目录不存在，自动创建
		File updateDir = new File(path);
		
		// mkdirs also creates missing parents, so when it succeeds the returned path exists as a
		// directory.
		if(!updateDir.exists())
			updateDir.mkdirs() ;
		
		return path;
	}

    
	/**
	 * 安装软件
	 */
	public static boolean installApk(String fullApkFilePath, int apkVersionCode) {
		// Accepts the APK only if it parses, its versionCode equals the expected one, and
		// matchesInstalledPackage confirms the same package and signatures. Otherwise the file is
		// deleted and false is returned. On success the version is recorded under
		// "LastCompleteApk" before the system installer is launched.
		PackageManager pm = sActivity.get().getPackageManager();
		
		PackageInfo info = pm.getPackageArchiveInfo(fullApkFilePath, PackageManager.GET_SIGNATURES);
		
		if (info != null && info.versionCode == apkVersionCode && matchesInstalledPackage(pm, info)) {
		
			SharedPreferences preferences = sActivity.get().getSharedPreferences(YJ_UPDATE_PREFERNCE_NAME, Context.MODE_PRIVATE);
	        Editor pe = preferences.edit();
	        pe.putInt("LastCompleteApk", info.versionCode);
	        // commit writes synchronously, so the version is stored before the installer activity
	        // is started.
	        pe.commit();
			
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setDataAndType(Uri.fromFile(new File(fullApkFilePath)), "application/vnd.android.package-archive");
			sActivity.get().startActivity(installIntent);
			
			return true ;
		} else {
			File wrongApkFile = new File(fullApkFilePath);
			wrongApkFile.delete();
			
			return false;
		}
	}
	
	//apk有效性验证
	public static boolean verifyApk(String fullApkFilePath, int apkVersionCode) {
		// Runs the same checks as installApk without recording or installing; a file that fails is
		// deleted here too.
		PackageManager pm = sActivity.get().getPackageManager();
		
		PackageInfo info = pm.getPackageArchiveInfo(fullApkFilePath, PackageManager.GET_SIGNATURES);
		
		if (info != null && info.versionCode == apkVersionCode && matchesInstalledPackage(pm, info)) {
			
			return true ;
		} else {
			File wrongApkFile = new File(fullApkFilePath);
			wrongApkFile.delete();
			
			return false;
		}
	}

	/**
	 * An archive with no signatures never matches. Otherwise the package name and the whole
	 * signature array, in order, must equal those of this installed app. If this app's own package
	 * info cannot be found, the result is false.
	 */
	private static boolean matchesInstalledPackage(PackageManager pm, PackageInfo archive) {
		if (archive.signatures == null || archive.signatures.length == 0)
			return false;
		try {
			PackageInfo installed = pm.getPackageInfo(sActivity.get().getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.packageName.equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isBlackProRuning(String pro) {
		// Returns true as soon as any running process name exactly equals one entry of the list.
		boolean ret = false;

		// Entries are separated by "|", which must be escaped because split takes a regex;
		// "a.b|c.d" gives ["a.b", "c.d"].
		String[] blackLists = pro.split("\\|");
		
    	ActivityManager mActivityManager = (ActivityManager)sActivity.get().getSystemService(Context.ACTIVITY_SERVICE);
    	
    	List<RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
    	for (RunningAppProcessInfo appProcessInfo : appProcessList) {
    		
        	//进程名
    		String processName = appProcessInfo.processName;
    		
    		for (String process : blackLists) {
    			if (process.equals(processName)) {

    				Log.d(TAG, "check!");
    				ret = true;
    				
    		    	break;
    			}
    		}
    		
    		// The inner break leaves only the blacklist loop, so ret is checked again to stop the
    		// outer loop.
    		if (ret) {
    			break;
    		} 
		}
    	
    	return ret;
	}
	
	/**
	 * Name of the SharedPreferences file where installApk records the version it handed to the
	 * installer.
	 */
	public static final String YJ_UPDATE_PREFERNCE_NAME = "4399_UPDATE";
	
	public static void openURL(String url)
	{
		// Starts whatever activity handles ACTION_VIEW for the URI. If no activity handles it,
		// startActivity throws ActivityNotFoundException.
		Uri uri = Uri.parse(url);
		sActivity.get().startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/*
	 * 获取设备的唯一标识。
	 */
	public static String UDID() 
    {
		// "35" followed by 13 digits, each one a Build field's length mod 10; a BRAND six
		// characters long adds "6". Different devices can share this string, since only lengths
		// are used.
		String m_szDevIDShort = "35" + 
		(Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + 
		(Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + 
		(Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + 
		(Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + 
		(Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + 
		(Build.TAGS.length()%10) + (Build.TYPE.length()%10) + 
		(Build.USER.length()%10) ; //13 位
		
		
		String serial = null;
		String m_szLongID = null;
		try 
		{
			// SERIAL is read by reflection. On any failure a fixed text is hashed instead, so the
			// UUID's second half is then the same on all such devices.
			serial = android.os.Build.class.getField("SERIAL").get(null).toString();
			// The UUID's high and low halves are the hashCodes of the two strings, so the result
			// stays stable for a device across calls.
			m_szLongID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		}
		catch (Exception e) 
		{
			serial = "serial"; // 随便一个初始化 
			m_szLongID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	    }

		return m_szLongID;
    }
	
	/**************************存储空间查询************************/
	public static boolean isMuchSpace()
	{
		//最小存储60MB
		boolean muchSpace = true;
		// 60 MB in bytes, 62914560, which still fits in the int arithmetic before widening to
		// long.
		long defSize = 60*1024*1024;
		
		// Checks external storage when mounted, otherwise the data partition. Free bytes are
		// available blocks times block size, e.g. 20000 blocks of 4096 bytes is 81920000, which is
		// at least 62914560, so true.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File path = Environment.getExternalStorageDirectory(); 
            StatFs stat = new StatFs(path.getPath()); 
            long blockSize = stat.getBlockSize(); 
            long totalBlocks = stat.getAvailableBlocks();
            long bignumber = (totalBlocks*blockSize);
            if(bignumber < defSize)
            {
            	muchSpace = false;
            }
        }
        else
        {
            File path = Environment.getDataDirectory(); 
            StatFs stat = new StatFs(path.getPath()); 
            long blockSize = stat.getBlockSize(); 
            long availableBlocks = stat.getAvailableBlocks(); 
            if(blockSize*availableBlocks < defSize)
            {
            	muchSpace = false;
            }
        } 
             
        return muchSpace;
	}
	
	/**************************拷贝资源************************/
	//通知资源开始拷贝
	private static native void nativeCopybegin(int count);
	//某个资源文件拷贝完毕
	private static native void nativeCopyfinish(String filename);
	//所有资源文件拷贝完毕
	private static native void nativeCopyAllfinish();
	//拷贝资源错误
	private static native void nativeCopyError(String error);

	/**
	 * Reports nativeCopyError on the GL thread when space is short. Otherwise a background thread
	 * copies each root asset into the "update/" storage directory. It sends nativeCopybegin with
	 * the count, one nativeCopyfinish per entry, then nativeCopyAllfinish. Any exception ends the
	 * copy with nativeCopyError("").
	 */
	public static void copyAssetsFiles()
	{
		if(!isMuchSpace())
        {
			sActivity.get().runOnGLThread(new Runnable()
            {
				@Override
				public void run() {
					nativeCopyError("存储空间不足,请腾出一些空间后重试");
				}
            });
        }
		else
		{
			Thread copyThread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						final String dir = getAbsolutePathForStorage("update/");
						// list("") names only the entries at the assets root, and each one is
						// passed to deepFile as a single file.
						String[] str = sActivity.get().getAssets().list("");
						// Unlike the later callbacks, this one is called directly on the copy
						// thread, not through runOnGLThread.
						nativeCopybegin(str.length);
						for(String s : str)
						{
							// An entry that cannot be opened, such as a directory, is skipped and
							// still reported as finished. A failed write reaches nativeCopyError.
							deepFile(sActivity.get(), s, dir);
							sActivity.get().runOnGLThread(new Runnable()
							{
								@Override
								public void run() {
									nativeCopyfinish("");
								}
							});
						}
						Thread.sleep(10);
						sActivity.get().runOnGLThread(new Runnable()
						{
							@Override
							public void run() {
								nativeCopyAllfinish();
							}
						});
					}
					catch (Exception e)
					{
						sActivity.get().runOnGLThread(new Runnable()
						{
							@Override
							public void run() {
								nativeCopyError("");
							}
						});
					}
				}
			};
			copyThread.start();
		}
	}
	
	/**
	 * Copies one asset into tardir, overwriting any existing file with that name. An asset that
	 * cannot be opened is skipped; a failed write is thrown.
	 */
	public static void deepFile(Context ctxDealFile, String path, String tardir) throws IOException
	{
		InputStream is = null;
		FileOutputStream fos = null;
		try 
		{
			// Adds a trailing slash when missing, so "files/update" becomes "files/update/". An
			// empty tardir gets none, because both sides are -1.
			if(tardir.lastIndexOf('/') != tardir.length() - 1)
				tardir += '/';
			
			is = ctxDealFile.getAssets().open(path);
			
			// Keeps the name from its last '/', so "a/b.png" gives "/b.png", and a name without
			// '/' is used whole.
			int beginpos = path.lastIndexOf('/');
			beginpos = (beginpos == -1) ? 0 : beginpos;
			String s = path.substring(beginpos, path.length());
			
			fos = new FileOutputStream(new File(tardir + s));			
			byte []buffer= new byte[1024*4];
			while(true)
			{
				int len = is.read(buffer);//将数据读入到buffer中
				if(len == -1)
				{
					break;
				}
				fos.write(buffer, 0, len);	
			}
			is.close();
			fos.close();

			
			
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			// is is still null only when opening the asset failed, so that failure is logged and
			// swallowed. Failures after opening, such as a write error, are rethrown.
			if (is != null)
				throw e;
		}	
		finally
		{
			// The finally block also closes the streams when an exception leaves the try block
			// early.
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}
	}
	
	public static String packageName()
	{
		return sActivity.get().getApplicationContext().getPackageName();
	}
	
	public static String getApplicationMetaValue(String name)
	{
		// Returns the string meta-data stored under name. Only NameNotFoundException is caught,
		// and it leaves the result as "".
		String value = "";
		try
		{
		    ApplicationInfo appInfo = sActivity.get().getPackageManager().getApplicationInfo(sActivity.get().getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
		    value = appInfo.metaData.getString(name);
		} 
		catch (NameNotFoundException e) 
		{
		    e.printStackTrace();
		}
		return value;
	}
	
	// 控制是否开启多点触摸
	public static void setMultipleTouchEnabled(final boolean isOpen) {
		// The change to the surface view is posted to the UI thread.
		sActivity.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sActivity.get().getGLSurfaceView()
				.setMultipleTouchEnabled(isOpen);
			}
		});
	}
	
	public static native void nativeKeyboardWillHide(final int height);
	public static native void nativeKeyboardWillShow(final int height);
	/**
	 * Runs on every layout pass. The difference is the root height minus the visible frame height,
	 * e.g. 1920 minus 1080 gives 840, and nativeKeyboardWillShow(840) follows. A difference below
	 * 150 counts as no keyboard, and hide is sent only when it is exactly 0, so values from 1 to
	 * 149 send nothing. Both callbacks are posted to the GL thread.
	 */
	static void observerKeyboard(final Cocos2dxGLSurfaceView glSurfaceView) {
		glSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

		    @Override
		    public void onGlobalLayout() {

		        Rect r = new Rect();
		        glSurfaceView.getWindowVisibleDisplayFrame(r);
		        int screenHeight = glSurfaceView.getRootView().getHeight();

		        // r.bottom is the position above soft keypad or device button.
		        // if keypad is shown, the r.bottom is smaller than that before.
		        int heightDifference = screenHeight - (r.bottom - r.top);

		        Log.d("Keyboard Size", "Size: " + heightDifference);
		        
		        if(heightDifference < 150) {
		        	if (heightDifference == 0) {
		        		sActivity.get().runOnGLThread(new Runnable() {
		        			@Override
		        			public void run() {
		        				nativeKeyboardWillHide(heightDifference);
		        			}
		        		});
		        	}
		        } else {
		        	sActivity.get().runOnGLThread(new Runnable() {
		        		@Override
		        		public void run() {
		        			nativeKeyboardWillShow(heightDifference);
		        		}
		        	});
		        }
		    }
		});
	}
	public static void copyToClipboard(final String text)
	{
		// The clipboard is set on the UI thread, using a plain-text clip with a null label.
		sActivity.get().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ClipData mClipData = ClipData.newPlainText(null, text);
				ClipboardManager clipboardManager = (ClipboardManager) sActivity.get().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setPrimaryClip(mClipData);
			}
		});
	}
	

	public static native void nativeDispatchEvent(final String event);
	
	public static void savedPhotosAlbum(final String path)
	{
		// Inserts the image into the media store and looks up its stored file path through the
		// DATA column. It then broadcasts a media scan for that file. The success event is sent
		// whenever no FileNotFoundException occurs, even when insertImage returns null; that
		// exception sends the error event instead.
		sActivity.get().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String url = MediaStore.Images.Media.insertImage(sActivity.get().getContentResolver(), path, null, null);  
					if (url != null)
					{
						Uri uri = Uri.parse(url);
						String[] proj = {MediaStore.Images.Media.DATA};    
					   	Cursor actualimagecursor = sActivity.get().getContentResolver().query(uri,proj,null,null,null);    
					   	int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);    
					   	actualimagecursor.moveToFirst();    
					   	String img_path = actualimagecursor.getString(actual_image_column_index);    
					   	actualimagecursor.close();
					   			
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						intent.setData(Uri.fromFile(new File(img_path)));  
						sActivity.get().sendBroadcast(intent);
					}
					sActivity.get().runOnGLThread(new Runnable()
					{
						@Override
						public void run() {
							nativeDispatchEvent("SaveImageToPhotosSuccess");
						}
					});
				}
				catch(FileNotFoundException e)
				{
					sActivity.get().runOnGLThread(new Runnable()
					{
						@Override
						public void run() {
							nativeDispatchEvent("SaveImageToPhotosError");
						}
					});
				}
			}
		});
	}
	
	public static void openSetting(int code)
	{
		Intent intent = null;
		// Code 0 opens this app's details page, 1 Wi-Fi, 2 Bluetooth, 4 internal storage and 5
		// location. Codes 3, 6 and 7 and any other value open the main settings screen, so intent
		// is never null at the final check.
		if(code == 0)
		{
			Uri packageURI = Uri.parse("package:" + packageName());
			intent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
		}
		else if(code == 1)
		{
			intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		}
		else if(code == 2)
		{
			intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		}
		else if(code == 3)
		{
			intent = new Intent(Settings.ACTION_SETTINGS);
		}
		else if(code == 4)
		{
			intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
		}
		else if(code == 5)
		{
			intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		}
		else if(code == 6)
		{
			intent = new Intent(Settings.ACTION_SETTINGS);
		}
		else if(code == 7)
		{
			intent = new Intent(Settings.ACTION_SETTINGS);
		}
		else
		{
			intent = new Intent(Settings.ACTION_SETTINGS);
		}
		if(intent != null)
			sActivity.get().startActivity(intent);
	}
	
	public static native void nativePhotoPicked(final byte[] bitmapRGBA, final int length);
	
	public static void pickPhoto(int width, int height)
	{
		PhotoAlbumHelper.pickPhoto(width, height);
	}
}
