/*
 * Shows the logged-in driver's name, login id, business name and head picture, read from the
 * ematch_shared preferences, and lets the driver change the head picture, open the password and
 * about screens, or log out. A new head picture goes from the camera (request 41) or the gallery
 * (request 43) into the system crop activity (request 44). The 110x110 bitmap that comes back is
 * Base64-encoded and sent to the web service on a background thread. That thread and the logout
 * dialog report back only through the main-thread handler, which closes the progress dialog and
 * updates the view.
 */
package com.fennozo.ematchbizdriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.brinorix.decoder.BASE64Encoder;
import com.fennozo.ematchbizdriver.photo.util.ImageLoader;
import com.fennozo.ematchbizdriver.service.BizDriverWebService;
import com.fennozo.ematchbizdriver.service.UserService;
import com.fennozo.ematchbizdriver.util.AlertMsg;
import com.fennozo.ematchbizdriver.util.EmatchBizDriverUtil;
import com.fennozo.ematchbizdriver.util.ImageTool;
import com.fennozo.ematchbizdriver.util.NetworkUtil;
import com.fennozo.ematchbizdriver.util.SystemConfig;
import com.fennozo.ematchbizdriver.util.ValidateUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class SettingsActivity extends BaseActivity{
	private TextView tvName,tvLoginId,tvBizName;
	private ImageView headImage;
	/**
	 * Read once in setViews, but toModiPass and exitApp read loginDriverLoginid from it again on
	 * each call, so they see changes made after startup while the cached fields do not.
	 */
	private SharedPreferences shared;
	private String bdid;
	private String bid;
	private String name ;
	private String loginid;
	private String bizName;
	private String headpicPath;
	private ProgressDialog pd;
	/**
	 * Last cropped bitmap, kept so the handler can show it only after the server accepts the
	 * upload.
	 */
	private Bitmap photo;
	private ImageLoader loader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings);  
        // setViews must run before initValue, because it binds the views and loads the preference
        // strings that initValue displays.
        setViews();
        initValue();
	}
	private void setViews(){
		tvName=(TextView) this.findViewById(R.id.nickName);
		tvLoginId=(TextView) this.findViewById(R.id.loginId);
		tvBizName=(TextView) this.findViewById(R.id.bizName);
		headImage=(ImageView) this.findViewById(R.id.headImage);
		loader = new ImageLoader(this,"UH");
		shared=super.getSharedPreferences("ematch_shared", Activity.MODE_PRIVATE);
		// Both bdid and bid must be present before editUserPhoto offers an upload, and both are
		// sent with the picture.
		bdid = shared.getString("loginDriverBdId", null);
		
		bid = shared.getString("loginDriverId", null);
		name = shared.getString("loginDriverNAME", null);
		loginid = shared.getString("loginDriverLoginid", null);
		bizName= shared.getString("loginDriverBIZNAME", null);
		headpicPath=shared.getString("loginDriverHEADPICPATH", null);
	}
	private void initValue(){
		// Each text falls back to an empty string when its preference is missing. The head image
		// is loaded only when a path is stored; otherwise the layout's own image stays.
		if(ValidateUtil.isNotEmpty(name))
			tvName.setText(name);
		else
			tvName.setText("");
		if(ValidateUtil.isNotEmpty(loginid))
			tvLoginId.setText(loginid);
		else
			tvLoginId.setText("");	
		if(ValidateUtil.isNotEmpty(bizName))
			tvBizName.setText(bizName);
		else
			tvBizName.setText("");
		if(ValidateUtil.isNotEmpty(headpicPath))
			loader.DisplayImage(headpicPath,headImage,false);
			
	}
	public void back(View v){
		finish();
	}
	//跳转至修改密码页面
	public void toModiPass(View v){
		// The network check comes first, so an offline driver gets the error toast even when
		// logged in.
		if (!NetworkUtil.isNetworkConnected(this))
		{
			AlertMsg.ToastLong(this, this.getString(R.string.network_is_error));
			return;
		}
		// A null login id means no one is logged in, so the password screen is not opened.
		String userId=shared.getString("loginDriverLoginid", null);
		if (userId != null){			
		   Intent intent=new Intent(this,ModifyPwdActivity.class);
		   startActivity(intent);		
		}else
			AlertMsg.ToastShort(this, this.getString(R.string.un_login));	
	}
	//跳转至关于我们页面
	public void toAboutCHB(View v){
		Intent intent=new Intent(this,AboutActivity.class);
		startActivity(intent);		
	}
	
	//修改头像
	public void editUserPhoto(View v){
		if (!NetworkUtil.isNetworkConnected(this))
		{
			AlertMsg.ToastLong(this, this.getString(R.string.network_is_error));
			return;
		}
		// The upload needs both ids. Without them the driver is sent to the login screen instead
		// of the picker; dialog id 40 is built in onCreateDialog.
		if (ValidateUtil.isNotEmpty(bdid)&&ValidateUtil.isNotEmpty(bid))
			showDialog(40);
		else{
			AlertMsg.ToastShort(this, this.getString(R.string.un_login));
			Intent intent=new Intent(this,LoginActivity.class);		
			startActivity(intent);
		}
		
	}
	/**
	 * Only id 40 builds a dialog; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id){
		AlertDialog dialog=null;
		switch(id){
		case 40:
			AlertDialog.Builder b=new AlertDialog.Builder(this);
			b.setTitle(this.getString(R.string.upload_photo));
			b.setItems(new String[]{this.getString(R.string.take_picture),this.getString(R.string.album)}, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					case 0:
						// The camera writes its image to photoTemp.png in the head cache, so the
						// result for request 41 reads that file rather than the returned intent.
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		                intent.putExtra(MediaStore.EXTRA_OUTPUT,
		                        Uri.fromFile(new File(EmatchBizDriverUtil.userHeadCache, "photoTemp.png")));
		                startActivityForResult(intent, 41);
						break;
					case 1:
		                Intent intent2 = new Intent(Intent.ACTION_PICK,
		                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		                startActivityForResult(intent2, 43);
						break;
					}
				}				
			});
			// The positive button carries the cancel label and has no listener, so it only closes
			// the dialog.
			b.setPositiveButton(this.getString(R.string.cancel),null);
			dialog=b.create();
			break;
		}
		return dialog;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // The request codes form a chain: 41 and 43 both lead to startPhotoZoom, which asks for
		 // 44, and only 44 starts the upload.
		 switch (requestCode) {
		 case 41:
			    File photoTemp = new File(EmatchBizDriverUtil.userHeadCache, "photoTemp.png");
			    if (resultCode == RESULT_OK)
		            startPhotoZoom(Uri.fromFile(photoTemp));
			 break;
		 case 43:
			 // When no intent comes back from the picker, nothing is cropped and only a console
			 // line is written.
			 if (data != null) {
	                Uri uri=data.getData();
	                startPhotoZoom(uri);
	         } else 
	                System.out.println("CHOOSE_SMALL_PICTURE: data = " + data);		
			break;
		 case 44:
			    if (data != null) 
	                setPicToView(data);		
			 break;
		 }
	}
	private void setPicToView(Intent picdata) {
	        Bundle extras = picdata.getExtras();
	        if (extras != null) {
	            photo = extras.getParcelable("data");	            
	            // Converting the bitmap to bytes and then to Base64 text runs on the main thread;
	            // only the web service call runs on the worker thread.
	            byte[] buffer= ImageTool.bitmapToBytes(photo);	            
	            String imgBuffer = new BASE64Encoder().encodeBuffer(buffer);	            
		        // The dialog is indeterminate and not cancelable, so it stays up until the handler
		        // dismisses it on message 3 or 45.
		        pd = ProgressDialog.show(this, null, this.getString(R.string.upload_photoing),true,false);
		        new Thread() {
					public void run() {			   
					String res=BizDriverWebService.saveUserHead(bid, bdid, imgBuffer);
						// An empty reply is reported as a timeout (message 3). Any other reply
						// goes out as message 45, where only the exact text success counts as a
						// change.
						if(ValidateUtil.isEmpty(res)){
							handler.sendMessage(handler.obtainMessage(3, null));
						}else{
							handler.sendMessage(handler.obtainMessage(45,res));
						}						
					}
				}.start();		        
            }
	    }
	/**
	 * Asks for a square crop (aspect 1:1) scaled to 110x110 pixels. Because return-data is set,
	 * the bitmap comes back in the result extras under the key data, which is where setPicToView
	 * reads it.
	 */
	private void startPhotoZoom(Uri uri) {
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, "image/*");
	        intent.putExtra("crop", "true");
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        intent.putExtra("outputX", 110);
	        intent.putExtra("outputY", 110);
	        intent.putExtra("return-data", true);
	        startActivityForResult(intent, 44);
	    }	
	/**
	 * Created on the activity's main thread, so each message is handled there and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 3:
				if( pd!= null )
					pd.dismiss();
				
				AlertMsg.ToastLong(SettingsActivity.this, SettingsActivity.this.getString(R.string.link_server_timeout));
				break;
			case 45:
				if( pd!= null )
					pd.dismiss();
				String result=(String)msg.obj;
				if("success".equals(result)){
					// On success the cached image for bdid is deleted and the cropped bitmap kept
					// in photo is shown at once.
					UserService.deleteCacheImage(bdid,EmatchBizDriverUtil.userHeadCache);
					headImage.setImageBitmap(photo);				
					AlertMsg.ToastLong(SettingsActivity.this, SettingsActivity.this.getString(R.string.succuss_changed_profile_photo));
				}else
					AlertMsg.ToastLong(SettingsActivity.this, SettingsActivity.this.getString(R.string.failed_changed_profile_photo));
				break;
			case 46:
				// Shows the image at the given uri, or sets the default drawable as background
				// when the uri is null.
				Uri imageUri=(Uri)msg.obj;
				if(imageUri!=null)
					headImage.setImageURI(imageUri);
				else
					headImage.setBackgroundResource(R.drawable.touxiang);
				break;
			case 47:
				// Clears the stored login and the push alias, opens the login screen, then
				// finishes this activity so back does not return here.
				clearLoginInfo();
				AlertMsg.ToastShort(SettingsActivity.this,SettingsActivity.this.getString(R.string.exited));
				Intent intent=new Intent(SettingsActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 退出登录
	 */
	private void clearLoginInfo()
	{
		// Resets the shared order status together with the stored login keys.
		SystemConfig.orderStatus="";
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("loginDriverBdId", null);
		editor.putString("loginDriverLoginid", null);
		editor.putString("loginDriverBIZNAME", null);
		editor.putString("loginDriverHEADPICPATH", null);
		editor.putString("loginDriverNAME", null);
		// commit writes synchronously, so the keys are already cleared when the login screen
		// starts.
		editor.commit();
		ClearJpush();
	}

	/**
	 * 清除登录后的推送别名绑定
	 */
	private void ClearJpush()
	{
		// On a nonzero response code, and when both values came back, the callback calls
		// setAliasAndTags again with those values and itself, repeating after each failure; a zero
		// code is only logged.
		TagAliasCallback callback = new TagAliasCallback()
		{
			public void gotResult(int responseCode, String alias, Set<String> tags)
			{
				if (responseCode != 0)
				{
					if (alias != null && tags != null)
						JPushInterface.setAliasAndTags(getApplicationContext(), alias, tags, this);
				}
				else
					Log.i("JPushInfo:", "alias:" + alias + "tags:" + tags);
			}
		};
		// Sends an empty alias and an empty tag set for this device through the application
		// context.
		JPushInterface.setAliasAndTags(getApplicationContext(),"", new HashSet<String>(), callback);
	}
	public void  exitApp(View view){
		// No stored login id means nobody is logged in, so the button opens the login screen and
		// tags the source as SettingsActivity; otherwise the driver must confirm before logging
		// out.
		if (ValidateUtil.isEmpty(shared.getString("loginDriverLoginid", null))) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("fromActivity", "SettingsActivity");
			startActivity(intent);
		} else {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(this.getString(R.string.notice))
			.setMessage(this.getString(R.string.islogout))
			.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming posts message 47, and the handler performs the logout.
					handler.sendMessage(handler.obtainMessage(47, null));
				}
			})
			.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				// Empty listener: cancel only closes the dialog.
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
		
		
	}
}
