/*
 * Calls the app's service classes directly against the server that AppTestSupport supplies. It
 * checks both their reply strings and the server's state, read through its public fields and
 * lookups. The tests expect a seeded driver with bdid 1 and login 13800138000, whose starting
 * password is the MD5 of 123456, and expect that driver to have five orders. The photo test stops
 * the server part-way, so only the cached file can answer after that point.
 */
package com.fennozo.ematchbizdriver.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.brinorix.decoder.BASE64Encoder;
import com.brinorix.decoder.ConfigReader;
import com.fennozo.ematchbizdriver.AppTestSupport;
import com.fennozo.ematchbizdriver.mode.EmailBatchLog;
import com.fennozo.ematchbizdriver.util.EmatchBizDriverUtil;
import com.fennozo.ematchbizdriver.util.MD5;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The public service calls that no screen makes, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {
	/**
	 * Lets the tests read what the calls should have changed: the sent code, the stored password
	 * and head, and the mails received.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
	}

	@Test
	public void userLoginAnswersAsTheLoginScreenExpects() throws Exception {
		assertEquals("1", new JSONObject(LoginService.userLogin("13800138000", MD5.encode("123456"))).getString("bdid"));
		assertEquals("fail", LoginService.userLogin("13800138000", MD5.encode("000000")));
	}

	@Test
	public void forgottenPasswordIsReplacedAfterTheCodeIsConfirmed() throws Exception {
		assertEquals("noexist", ForgetPswdService.getUserPassport("13700000000"));
		assertEquals("success`1", ForgetPswdService.getUserPassport("13800138000"));
		// The reply carries only success` and the bdid, never the code, so the code is read from
		// the server's driver record.
		String code = server.byLoginid("13800138000").code;
		// Updating before the code is confirmed must fail; the later success shows that
		// confirmation is what unlocks the update.
		assertEquals("fail", ForgetPswdService.updateUserPswd("13800138000", MD5.encode("newpass1")));
		// A wrong code, here the right one with a digit appended, is refused without using up the
		// right code, which still confirms on the next call.
		assertEquals("fail", ForgetPswdService.forgetpswdConfirmUser("13800138000", code + "1"));
		assertEquals("success", ForgetPswdService.forgetpswdConfirmUser("13800138000", code));
		assertEquals("success", ForgetPswdService.updateUserPswd("13800138000", MD5.encode("newpass1")));
		assertEquals("1", new JSONObject(LoginService.userLogin("13800138000", MD5.encode("newpass1"))).getString("bdid"));
	}

	@Test
	public void userServiceChangesPasswordAndHeadAndDropsTheCachedHead() throws Exception {
		// A wrong old password gives passNomatch rather than fail, so that outcome can be told
		// apart from other failures.
		assertEquals("passNomatch", UserService.updateBizDriverPwd("1", MD5.encode("000000"), MD5.encode("abc123")));
		assertEquals("success", UserService.updateBizDriverPwd("1", MD5.encode("123456"), MD5.encode("abc123")));
		// modiUserPass takes no old password, so the stored hash is checked directly afterwards.
		assertEquals("success", UserService.modiUserPass("1", MD5.encode("def456")));
		assertEquals(MD5.encode("def456"), server.byBdid("1").password);
		// The head travels as Base64 text, and the server must end up holding exactly the three
		// decoded bytes.
		assertEquals("success", UserService.saveUserHead("1", new BASE64Encoder().encodeBuffer(new byte[] { 1, 2, 3 })));
		assertArrayEquals(new byte[] { 1, 2, 3 }, server.byBdid("1").head);
		// deleteCacheImage takes the cache directory as an argument, so a temporary one is used.
		// It is expected to remove head<bdid>.png there, here head1.png.
		File cache = Files.createTempDirectory("uh").toFile();
		File head = new File(cache, "head1.png");
		Files.write(head.toPath(), new byte[] { 9 });
		UserService.deleteCacheImage("1", cache);
		assertFalse(head.exists());
	}

	@Test
	public void photoIsDecodedIntoTheCacheOnceAndAnUnknownOneIsNull() throws Exception {
		// The cache may not exist on a fresh run, and a head1.png left by an earlier test is
		// deleted so the photo must really be fetched.
		EmatchBizDriverUtil.baseCache.mkdirs();
		File cached = new File(EmatchBizDriverUtil.userHeadCache, "head1.png");
		cached.delete();
		byte[] photo = new byte[300];
		// Seeded random bytes give the same 300-byte photo every run. Its Base64 is 400
		// characters, which the server wraps past one 76-character line, so wrapped text must
		// decode too.
		new java.util.Random(3).nextBytes(photo);
		server.byBdid("1").head = photo;
		// For an unknown bdid the server replies with empty text, and getPhotoById must turn that
		// into null.
		assertNull(PhotoService.getPhotoById("UH", "9", ""));
		Uri uri = PhotoService.getPhotoById("UH", "1", "");
		assertEquals(Uri.fromFile(cached), uri);
		assertArrayEquals(photo, Files.readAllBytes(cached.toPath()));
		// With the server stopped, the same Uri must still come back, which can only come from the
		// file cached by the previous call.
		AppTestSupport.stopServer();
		assertEquals(uri, PhotoService.getPhotoById("UH", "1", ""));
	}

	@Test
	public void mailIsEscapedAndHandedToTheServer() {
		// The null body is expected as the text null. The ampersand and angle brackets in the
		// subject must be escaped, because the server parses the XML and answers fail if it does
		// not parse.
		EmailBatchLog mail = new EmailBatchLog("a@b.cn", "R&D <周报>", "html", null);
		String xml = EmailBatchService.genEmailBatchLogXml(mail);
		assertTrue(xml.contains("<subject>R&amp;D &lt;周报&gt;</subject><format>html</format><body>null</body>"));
		assertEquals("success", EmailBatchService.submitBatchSendEmail(xml));
		assertEquals(xml, server.mails.get(0));
	}

	@Test
	public void orderTotalIsTheDriversOrderCount() {
		// The total comes back as a decimal string: the number of orders whose bdid is 1.
		assertEquals("5", RescueDriverWebService.getBizDriverRescueRecordTotalNum("1"));
	}

	@Test
	public void newFileIsACopy() throws Exception {
		File dir = Files.createTempDirectory("copy").toFile();
		File in = new File(dir, "in.txt");
		Files.write(in.toPath(), "司机".getBytes("UTF-8"));
		// Non-ASCII content checks that the copy is byte for byte, with no charset conversion.
		assertTrue(BaseService.toNewFile(in.getPath(), dir + "/out.txt"));
		assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(new File(dir, "out.txt").toPath()));
		// A missing source file gives false rather than an exception.
		assertFalse(BaseService.toNewFile(dir + "/missing.txt", dir + "/out2.txt"));
	}

	@Test
	public void configReaderLoadsReadsSetsAndSaves() throws Exception {
		File file = File.createTempFile("config", ".properties");
		Files.write(file.toPath(), "server=127.0.0.1\n".getBytes("UTF-8"));
		ConfigReader config = new ConfigReader(file.getPath());
		assertEquals("127.0.0.1", config.getProperty("server"));
		// A key that is absent gives the empty string, not null.
		assertEquals("", config.getProperty("port"));
		config.setProperty("port", "8080");
		// Saving and then loading a fresh reader shows the new property was written to the file,
		// not just kept in memory.
		config.save(file.getPath());
		assertEquals("8080", new ConfigReader(file.getPath()).getProperty("port"));
		// A file that does not exist loads as empty, so every key gives the empty string.
		assertEquals("", new ConfigReader(file.getPath() + ".missing").getProperty("server"));
	}
}
