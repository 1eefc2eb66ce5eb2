/*
 * Signs carol in and checks the rate-limit status, profile field and image updates, and the
 * notification counts and details that bob's follow, mention and direct message produce.
 */
package com.rentevio.xoa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentevio.xoa.http.HttpClient;
import com.rentevio.xoa.model.Notification;
import com.rentevio.xoa.model.RateLimitStatus;
import com.rentevio.xoa.model.User;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** The account. */
public class AccountTest extends LibraryTest {
	@Test
	public void rateLimitProfileImageAndNotifications() throws Exception {
		Xoa carol = signIn("carol");
		RateLimitStatus first = carol.account_rate_limit_status();
		RateLimitStatus second = carol.account_rate_limit_status();
		// Each status call uses one hit, so the second reports one fewer remaining than the first.
		assertEquals(first.getRemaining_hits() - 1, second.getRemaining_hits());
		assertTrue(second.getReset_time().getTime() > System.currentTimeMillis());

		User updated = carol.account_update_profile(params("name", "Carol C", "location", "深圳"));
		assertEquals("Carol C", updated.getName());
		assertEquals("深圳", updated.getLocation());
		File image = File.createTempFile("profile", ".png");
		// The image bytes are compared exactly after download, so the round trip must keep every
		// byte, the zero included.
		Files.write(image.toPath(), new byte[] { 1, 2, 3, 0, 4 });
		String url = carol.account_update_profile_image(image, null).getProfileImageUrl();
		File copy = File.createTempFile("copy", ".png");
		HttpClient.download(copy.getPath(), url);
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));

		int[] before = carol.account_notifications_count();
		Xoa bob = signIn("bob");
		// Unfollowing first makes the follow new whatever earlier tests left, so it adds one
		// notification.
		bob.friendships_destroy(params("screen_name", "carol"));
		bob.friendships_create(params("screen_name", "carol"));
		bob.statuses_create(params("text", "@carol 你好"));
		bob.direct_messages_create(params("screen_name", "carol", "text", "你好"));
		int[] after = carol.account_notifications_count();
		// Of the five counts, entries 1 to 3 each rise by one and entries 0 and 4 stay.
		assertArrayEquals(new int[] { before[0], before[1] + 1, before[2] + 1, before[3] + 1, before[4] }, after);
		List<Notification> detail = carol.account_notifications_detail(new HashMap<String, String>());
		// Details come newest first, the reverse of bob's follow, mention and message order.
		assertEquals(Notification.MESSAGE, detail.get(0).getType());
		assertEquals(Notification.MENTION, detail.get(1).getType());
		assertEquals(Notification.FOLLOWER, detail.get(2).getType());
		assertEquals("bob", detail.get(2).getSourceScreenName());
	}
}
