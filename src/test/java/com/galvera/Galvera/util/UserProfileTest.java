/*
 * Checks when UserProfile counts as valid, and checks how DateUtils parses ISO timestamps and
 * hashes strings. profile() builds a complete JSON profile, and each case changes just the field
 * under test.
 */
package com.galvera.Galvera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galvera.Galvera.DateUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

	/**
	 * Every field is set, with avatar_url as JSONObject.NULL, so a single put is enough to break
	 * one rule.
	 */
	private static JSONObject profile(int id, String createdAt) throws Exception {
		return new JSONObject().put("id", id).put("username", "ann").put("created_at", createdAt).put("followings_count", 0)
				.put("followers_count", 3).put("games_count", 1).put("video_count", 2).put("video_likes_count", 0).put("avatar_url", JSONObject.NULL);
	}

	@Test
	public void profileIsValidOnlyWithAnIdAndAReadableDate() throws Exception {
		JSONObject json = profile(1001, "2024-05-01T10:00:00+0000");
		UserProfile user = new UserProfile(json);
		assertTrue(user.isValid());
		assertEquals("ann", user.username);
		assertNull(user.avatarUrl);
		// The same object is returned by toJson, not a copy.
		assertSame(json, user.toJson());

		assertTrue(new UserProfile(profile(1, "2024-05-01T10:00:00+0000")).isValid());
		assertFalse(new UserProfile(profile(1001, "May 1st")).isValid());
		// The date is valid in Z form here, so only the null followers_count can make the profile
		// invalid.
		assertFalse(new UserProfile(profile(1001, "2024-05-01T10:00:00Z").put("followers_count", JSONObject.NULL)).isValid());
	}

	@Test
	public void datesAreReadInIsoFormAndHashesAreSha1() throws Exception {
		assertEquals(1714557600000L, DateUtils.parseDate("2024-05-01T10:00:00Z").getTime());
		// 12:00 at +02:00 is the same instant as 10:00 Z, so both strings give the same
		// millisecond value.
		assertEquals(1714557600000L, DateUtils.parseDate("2024-05-01T12:00:00+02:00").getTime());
		assertNull(DateUtils.parseDate(null));
		// A date with no time part gives null rather than throwing.
		assertNull(DateUtils.parseDate("2024-05-01"));
		// Expected as 40 uppercase hex digits, the width of a SHA-1 digest.
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", DateUtils.hash("abc"));
	}
}
