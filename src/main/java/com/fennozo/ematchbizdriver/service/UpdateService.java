/*
 * Downloads the app's update package in the background, shows progress in a single notification,
 * and launches the installer if the package passes its checks. onStart prepares the cache file and
 * the notification, then createThread starts a worker thread. The worker streams the file through
 * downloadUpdateFile and posts DOWN_OK or DOWN_ERROR to a Handler. The Handler updates the
 * notification, opens the package on success, and stops the service.
 */
package com.fennozo.ematchbizdriver.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.fennozo.ematchbizdriver.R;
import com.fennozo.ematchbizdriver.SettingsActivity;
import com.fennozo.ematchbizdriver.util.EmatchBizDriverUtil;
import com.fennozo.ematchbizdriver.util.ValidateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateService extends Service {

	/**
	 * The worker thread writes this file and the handler reads it for installation.
	 */
	private File updateFile;
	private String app_name;
	
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 0;
	private static final int TIMEOUT = 10000;
	
	private static String down_url = null;

	private Notification notification;
	private PendingIntent pendingIntent;
	private RemoteViews contentView;
	private Intent updateIntent;
	/**
	 * A fixed id means every progress and result update replaces the same notification.
	 */
	private int notification_id = 4386;
	private String username;
	private SharedPreferences sp;
	
	private NotificationManager notificationManager;
	
	/**
	 * 准备好数据
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		
		sp = super.getSharedPreferences("ematch_shared",Context.MODE_PRIVATE);
		
		app_name = super.getResources().getString(R.string.appName);
		
		username = sp.getString("loginDriverLoginid", null);
		updateFile = new File(EmatchBizDriverUtil.baseCache,"Ematch.apk");
		
		if(!EmatchBizDriverUtil.baseCache.exists()){//如果目录不存在
			EmatchBizDriverUtil.baseCache.mkdirs();//创建目录
			
		}
		// The empty file is created up front. downloadUpdateFile later opens it with append false,
		// which overwrites anything left from an earlier run.
		if(!updateFile.exists()){//如果文件不存在
			try {
				updateFile.createNewFile();//创建文件
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
				
		// Order matters here. createNotification sets notificationManager, notification and
		// pendingIntent, and the worker thread uses all three for its progress updates.
		this.createNotification();
		
		this.createThread();
		
		super.onStart(intent, startId);
	}
	
	/**
	 * 检查测试用户
	 * @param username
	 * @return
	 */
	private boolean checkTestUser(String username){
		
		// Returns true only for a non-empty name that exactly equals an entry of
		// EmatchBizDriverUtil.checkUsers.
		if(!ValidateUtil.isEmpty(username)){
			
			for (String checkUser : EmatchBizDriverUtil.checkUsers) {
				
				if(username.equals(checkUser))
					return true;
			}
		}
		return false;
	}
	
	
	private void createThread(){
		// The Handler is bound to onStart's thread, so handleMessage runs there while the download
		// runs on the new thread.
		final Handler handler = new Handler(){
			
			@Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	               case DOWN_OK:
	            	   //下载完成，点击安装
	            	   Uri uri = Uri.fromFile(updateFile);
	            	   Intent installIntent = new Intent(Intent.ACTION_VIEW);
	            	   installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
	            	   // On success, the notification's tap action switches from SettingsActivity
	            	   // to the installer, and the installer is also opened right away.
	            	   pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
	            	   setLatestEventInfo(UpdateService.this, app_name, "下载成功，点击安装", pendingIntent);
	            	   notificationManager.notify(notification_id, notification);
	            	   openFile(updateFile);
	                   stopSelf();
	                   break;
	               case DOWN_ERROR:
	            	   // On failure the existing pendingIntent is kept, so tapping the
	            	   // notification opens SettingsActivity.
	            	   setLatestEventInfo(UpdateService.this, app_name, "下载失败", pendingIntent);
	            	   notificationManager.notify(notification_id, notification);
	            	   stopSelf();
	            	   break;
	               default:
	            	   stopSelf();
	            	   break;
	            }
	        }
		};
		
		// One Message is filled and sent exactly once per run, from either the try path or the
		// catch path.
		final Message message = new Message();
		//启动新的线程
		new Thread(new Runnable(){
			public void run() {
				try {
					down_url = "http://" + EmatchBizDriverUtil.SERVER + "/EmatchVersion/VersionServlet";
					down_url += "?method="+"APK"+"&type="+"AD_CHB_DRIVER";
					Log.i("VERSION_UPDATE_DOWN_URL", down_url);
					long downloadFileSize = downloadUpdateFile(down_url, updateFile.getPath());
					//判断文件大小是否大于100字节
					if(downloadFileSize > 100){
						if(isSignedLikeThisApp(updateFile)){
							message.what = DOWN_OK;
						}else{
							updateFile.delete();
							message.what = DOWN_ERROR;
						}
					}else{
						message.what = DOWN_ERROR;
					}
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * 检查下载的安装包与当前应用包名、签名是否一致
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		// Rejects archives that cannot be parsed, that carry no signatures, or that declare a
		// different package name.
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element and in order, so
			// both contents and order must match.
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(updateFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service rather
     * than an Activity.
     */
    private void openFile(File file) {
        Intent intent = new Intent();                        
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        intent.setAction(Intent.ACTION_VIEW); 
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); 
        startActivity(intent); 
}

	private void createNotification() {
		
        notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.chb_driver_icon;
        notification.tickerText = "开始下载";
        updateIntent = new Intent(this,SettingsActivity.class);
        pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        setLatestEventInfo(this, app_name, "下载：0%", pendingIntent); 
        notificationManager.notify(notification_id, notification);
	}

	/**
	 * 通知的标题、内容和点击动作，经Notification.Builder设置
	 */
	private void setLatestEventInfo(Context context, CharSequence title, CharSequence text, PendingIntent intent) {
		// Builds a new Notification on each call, copying the icon and ticker from the previous
		// one. Callers must pass the updated notification field to notify afterwards, because the
		// old object is discarded.
		notification = new Notification.Builder(context).setSmallIcon(notification.icon)
				.setTicker(notification.tickerText).setAutoCancel(true).setContentTitle(title)
				.setContentText(text).setContentIntent(intent).build();
	}

	/*
	 * 从服务器下载
	 */
	private long downloadUpdateFile(String down_url, String file)
			throws Exception {
		
		int totalSize;// 文件总大小
		int downloadCount = 0;// 已经下载好的大小
		int updateCount = 0;// 已通知的下载进度百分比
		int down_step = 1;
		URL url = new URL(down_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		// 不压缩，以便得到准确的文件长度
		httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
		httpURLConnection.connect();
		totalSize = httpURLConnection.getContentLength();
		Log.i("UpdateFileSize", ""+totalSize);
		// A known length under 100 bytes fails early. An unknown length (-1) passes this check and
		// the download continues.
		if (totalSize >= 0 && totalSize < 100) {
			throw new Exception("fail!");//如果没有从服务器上下载到有效文件
		}
		// A 404 response also fails before any bytes are written to the file.
		if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new Exception("fail!");//如果没有在服务器上找到APK
		}
		try (InputStream inputStream = httpURLConnection.getInputStream();
				OutputStream outputStream = new FileOutputStream(file, false)) {// 文件存在则覆盖掉
			byte buffer[] = new byte[1024];//每次下载1KB
			int readsize = 0;
			while ((readsize = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;// 时时获取下载到的大小
				/*
				 * 每次增张上面的进度条
				 */
				if (updateCount == 0
						|| (downloadCount * 100 / totalSize - down_step) >= updateCount) {
					updateCount += down_step;
					setLatestEventInfo(this, "正在下载...", updateCount+"%", pendingIntent);
	                notificationManager.notify(notification_id, notification);
				}
			}
		} finally {
			httpURLConnection.disconnect();
		}
		// Returns the number of bytes actually read; the caller compares this against 100.
		return downloadCount;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
