/*
 * Exercises the settings screen and the screens it leads to: the profile with its cached head
 * photo, the login and network checks, changing the head photo through the camera or album and
 * crop, logout, the about page and the app update service. Tests seed the stub server's account or
 * APK bytes, drive the screen by clicking and by feeding activity results, then read back the
 * server record, shared preferences, cache files, notifications and started intents. `setUp`
 * creates the base cache and empties the head-photo cache so that no photo downloaded earlier is
 * reused.
 */
package com.fennozo.ematchbizdriver;

import static com.fennozo.ematchbizdriver.AppTestSupport.click;
import static com.fennozo.ematchbizdriver.AppTestSupport.prefs;
import static com.fennozo.ematchbizdriver.AppTestSupport.string;
import static com.fennozo.ematchbizdriver.AppTestSupport.until;
import static com.fennozo.ematchbizdriver.AppTestSupport.untilToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fennozo.ematchbizdriver.photo.util.FileCache;
import com.fennozo.ematchbizdriver.photo.util.FileManager;
import com.fennozo.ematchbizdriver.service.UpdateService;
import com.fennozo.ematchbizdriver.util.EmatchBizDriverUtil;
import com.fennozo.ematchbizdriver.util.ImageTool;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		EmatchBizDriverUtil.baseCache.mkdirs();
		new FileCache(RuntimeEnvironment.getApplication(), "UH").clear();
	}

	private SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void settingsShowTheDriverAndTheDownloadedHeadPhoto() throws Exception {
		// A real image from the app's resources is served as driver 1's head photo, so it can be
		// decoded and compared byte for byte.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/touxiang.png"));
		server.byBdid("1").head = png;
		String url = "http://" + server.address() + "/EmatchWS/ShowImageServlet.do?kind=UH&id=1";
		AppTestSupport.saveLogin();
		prefs().edit().putString("loginDriverHEADPICPATH", url).commit();
		SettingsActivity activity = open();
		assertEquals("张师傅", ((TextView) activity.findViewById(R.id.nickName)).getText().toString());
		assertEquals("13800138000", ((TextView) activity.findViewById(R.id.loginId)).getText().toString());
		assertEquals("快捷道路救援", ((TextView) activity.findViewById(R.id.bizName)).getText().toString());
		ImageView head = (ImageView) activity.findViewById(R.id.headImage);
		// A cached photo is named from the URL's `hashCode` plus ".png" inside the head-photo
		// folder.
		File cached = new File(EmatchBizDriverUtil.userHeadCache, url.hashCode() + ".png");
		// The download is finished once the shown bitmap was decoded from that cache file, and the
		// saved file must hold exactly the served bytes.
		until(() -> cached.getPath().equals(shadowOf(((BitmapDrawable) head.getDrawable()).getBitmap()).getCreatedFromPath()));
		assertArrayEquals(png, Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void onlyTheHeadCacheHasAFolderAndEachUrlItsFile() {
		FileCache cache = new FileCache(RuntimeEnvironment.getApplication(), "UH");
		assertEquals(new File(EmatchBizDriverUtil.userHeadCache, "http://h/a.png".hashCode() + ".png"),
				cache.getFile("http://h/a.png", "UH"));
		// Two different URLs map to two different files, and any kind other than "UH" gets no
		// folder at all.
		assertFalse(cache.getFile("http://h/a.png", "UH").equals(cache.getFile("http://h/b.png", "UH")));
		assertNull(FileManager.getSaveFilePath("AD"));
	}

	@Test
	public void modifyPasswordAndPhotoNeedNetworkAndALogin() {
		SettingsActivity activity = open();
		click(activity, string(R.string.title_modi_password));
		// Without a saved login, opening password change only shows a toast.
		untilToast(string(R.string.un_login));
		AppTestSupport.saveLogin();
		activity = open();
		click(activity, string(R.string.title_modi_password));
		assertEquals(ModifyPwdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, string(R.string.about_us));
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(activity, string(R.string.title_modi_password));
		untilToast(string(R.string.network_is_error));
		// The toast record is cleared so that the next wait cannot match the toast already shown.
		ShadowToast.reset();
		activity.findViewById(R.id.headImage).performClick();
		untilToast(string(R.string.network_is_error));
		// Without a network the head photo does not open the chooser either.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The platform's media scanner, which the camera intent's file Uri goes through. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void newHeadPhotoFromCameraOrAlbumIsCroppedAndUploaded() throws Exception {
		// Registers the provider above under the "media" authority for this test.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		AppTestSupport.saveLogin();
		SettingsActivity activity = open();
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.headImage).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		// After the camera returns, the next request crops the temporary photo file in the
		// head-photo folder.
		assertEquals(Uri.fromFile(new File(EmatchBizDriverUtil.userHeadCache, "photoTemp.png")),
				shadow.getNextStartedActivityForResult().intent.getData());

		activity.findViewById(R.id.headImage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// An album pick is cropped straight from the picked Uri.
		assertEquals(picked, crop.intent.getData());

		// A file named after driver 1 stands in for an earlier head photo, which a successful
		// upload must delete.
		File oldHead = new File(EmatchBizDriverUtil.userHeadCache, "head1.png");
		Files.write(oldHead.toPath(), new byte[] { 1 });
		Bitmap photo = Bitmap.createBitmap(110, 110, Bitmap.Config.ARGB_8888);
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		untilToast(string(R.string.succuss_changed_profile_photo));
		// The server receives exactly the bytes `bitmapToBytes` makes from the cropped bitmap, and
		// the same bitmap instance is shown on screen.
		assertArrayEquals(ImageTool.bitmapToBytes(photo), server.byBdid("1").head);
		assertFalse(oldHead.exists());
		assertSame(photo, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.headImage)).getDrawable()).getBitmap());

		// The same upload for driver 9 is refused and shows the failure toast.
		prefs().edit().putString("loginDriverBdId", "9").commit();
		activity = open();
		activity.findViewById(R.id.headImage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadow = shadowOf(activity);
		album = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		untilToast(string(R.string.failed_changed_profile_photo));
	}

	@Test
	public void logOutClearsTheLoginAndThePushAlias() {
		SettingsActivity activity = open();
		click(activity, "退出登录");
		// Logged out, the button goes straight to login with no dialog.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		AppTestSupport.saveLogin();
		JPushInterface.alias = "driver_1";
		activity = open();
		click(activity, "退出登录");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.islogout), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm click's work runs on the main looper, so it is idled before the cleared
		// login, the emptied push alias and the started login screen are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(prefs().getString("loginDriverBdId", null));
		assertNull(prefs().getString("loginDriverLoginid", null));
		assertEquals("", JPushInterface.alias);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutShowsVersionAgreementAndCallCentre() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.versionTv)).getText().toString());
		click(about, "客服电话");
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:075500000000", dial.getDataString());
		click(about, "用户协议");
		Intent agreement = shadowOf(about).getNextStartedActivity();
		UserAgreementActivity shown = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
		ShadowWebView web = shadowOf((android.webkit.WebView) shown.findViewById(R.id.webView1));
		assertEquals("file:///android_asset/user_agreement.html", web.getLastLoadedUrl());
		String text = new String(shown.getAssets().open("user_agreement.html").readAllBytes(), "UTF-8");
		assertTrue(text.contains("用户协议"));
	}

	private String notified() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(4386);
		// Returns the text of the update service's notification with this id, or null when none
		// has been posted.
		return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private UpdateService startUpdate(byte[] apk) {
		server.apk = apk;
		Application app = RuntimeEnvironment.getApplication();
		// The stub server serves these bytes as the download, and the service is created and
		// started once.
		return Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class)).create().startCommand(0, 1).get();
	}

	@Test
	public void updateThatIsNotThisAppsPackageIsDeletedAndFails() {
		// No archive info is registered for the download path, so the file is not recognised as
		// this app's package. It is then deleted, nothing is opened and the service stops itself.
		UpdateService service = startUpdate(new byte[4096]);
		until(() -> "下载失败".equals(notified()));
		assertFalse(new File(EmatchBizDriverUtil.baseCache, "Ematch.apk").exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void updateSignedLikeThisAppOpensTheInstaller() throws Exception {
		// Robolectric reads no package archive: it is told what the platform's parser would find.
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(EmatchBizDriverUtil.baseCache, "Ematch.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { new Signature("30820122") };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		// The installed app is given the same signatures as the archive, so the signature
		// comparison passes.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = archive.signatures;
		// Any real file's bytes will do here, since the parse result is injected. The test checks
		// that the download is saved byte for byte and opened with the package-archive type.
		byte[] bytes = Files.readAllBytes(Paths.get("target/aapt/resources.ap_"));
		startUpdate(bytes);
		until(() -> "下载成功，点击安装".equals(notified()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
	}
}
