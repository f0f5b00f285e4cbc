/*
 * Pins down pure helpers: phone-number validation against a comma-separated prefix list, MD5 hex
 * digests, distance text, and the Base64 encoder and decoder from com.brinorix.decoder. The
 * encoder and decoder are checked against java.util.Base64 and for the exceptions they raise on
 * bad input. No Android runtime is used, so the class runs without Robolectric.
 */
package com.fennozo.ematchbizdriver.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinorix.decoder.BASE64Decoder;
import com.brinorix.decoder.BASE64Encoder;
import com.brinorix.decoder.CEFormatException;
import com.brinorix.decoder.CEStreamExhausted;

import java.io.IOException;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;

/** The rules that the screens rest on. */
public class RulesTest {

	@Test
	public void msisdnMustBeElevenDigitsWithAGivenPrefix() {
		assertTrue(ValidateUtil.isMsisdn11("13800138000", "13,15,18"));
		assertTrue(ValidateUtil.isMsisdn11("15900000002", "13,15,18"));
		assertTrue(ValidateUtil.isMsisdn11("18612345678", "13,15,18"));
		assertFalse(ValidateUtil.isMsisdn11("17012345678", "13,15,18"));
		assertFalse(ValidateUtil.isMsisdn11("1380013800", "13,15,18"));
		assertFalse(ValidateUtil.isMsisdn11("138001380000", "13,15,18"));
		assertFalse(ValidateUtil.isMsisdn11("1380013800a", "13,15,18"));
		assertFalse(ValidateUtil.isMsisdn11(null, "13,15,18"));
		// The same number that failed above passes when the list is just 17, so the prefixes given
		// decide, not a fixed set.
		assertTrue(ValidateUtil.isMsisdn11("17012345678", "17"));
		// isEmpty counts whitespace-only text as empty, while isNotEmpty accepts text that has
		// surrounding spaces.
		assertTrue(ValidateUtil.isEmpty("  "));
		assertTrue(ValidateUtil.isNotEmpty(" a "));
	}

	@Test
	public void md5IsThirtyTwoLowercaseHexDigitsOfTheUtf8Bytes() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.encode("123456"));
		assertEquals("00411460f7c92d2124a67ea0f4cb5f85", MD5.encode("363"));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.encode("中文"));
	}

	@Test
	public void distanceIsOnTheSphereWithLongitudeFirst() {
		// Arguments go longitude then latitude for each point. The result is kilometres to two
		// decimals followed by 公里, and identical points give 0.00公里.
		assertEquals("1069.71公里", DateUtils.getDistance(116.404, 39.915, 121.4737, 31.2304));
		assertEquals("0.47公里", DateUtils.getDistance(113.93, 22.54, 113.9345, 22.5405));
		assertEquals("0.00公里", DateUtils.getDistance(113.93, 22.54, 113.93, 22.54));
	}

	@Test
	public void base64RoundTripsInLinesOfSeventySix() throws IOException {
		Random random = new Random(7);
		// Lengths 0 to 129 cover every remainder modulo 3. Anything over 57 bytes passes 76
		// encoded characters, so wrapping is exercised too; 129 bytes give 172 characters on three
		// lines.
		for (int n = 0; n < 130; n++) {
			byte[] bytes = new byte[n];
			random.nextBytes(bytes);
			String text = new BASE64Encoder().encodeBuffer(bytes);
			// With the line breaks removed, the text must equal the JDK's unwrapped encoding,
			// which pins the alphabet and the padding.
			assertEquals(Base64.getEncoder().encodeToString(bytes), text.replace("\n", ""));
			for (String line : text.split("\n")) {
				assertTrue(line.length() <= 76);
			}
			assertArrayEquals(bytes, new BASE64Decoder().decodeBuffer(text));
		}
	}

	@Test
	public void base64RefusesBadInput() throws IOException {
		// Leading spaces and CR LF line ends are skipped between groups.
		assertArrayEquals("ABCA".getBytes(), new BASE64Decoder().decodeBuffer(" QUJD\r\nQQ==\n"));
		// Each input must raise CEFormatException: a character outside the alphabet, a character
		// after padding, padding at the start, or data following a padded group.
		for (String bad : new String[] { "QUJD!", "QQ=A", "=QUJ", "QQ==QUJD" }) {
			try {
				new BASE64Decoder().decodeBuffer(bad);
				fail(bad);
			} catch (CEFormatException expected) {
			}
		}
		// Five characters is one more than a whole group, and this must be reported as running out
		// of input, not as a format error.
		try {
			new BASE64Decoder().decodeBuffer("QUJDQ");
			fail();
		} catch (CEStreamExhausted expected) {
		}
	}
}
