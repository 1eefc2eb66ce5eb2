/*
 * Creates, reads, replies to, retweets, favorites and destroys statuses between alice and bob, and
 * checks multipart creation with image files and parsing of extra_data. first takes the id of a
 * list's head, so each timeline check needs the newest status on top. Multipart uploads are
 * checked by downloading the image and comparing bytes.
 */
package com.rentevio.xoa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rentevio.xoa.exception.XoaException;
import com.rentevio.xoa.http.HttpClient;
import com.rentevio.xoa.model.Status;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/** Statuses and favorites. */
public class StatusesTest extends LibraryTest {
	/**
	 * Throws if the list is empty.
	 */
	private static long first(List<Status> statuses) {
		return statuses.get(0).getId();
	}

	@Test
	public void createReadReplyRetweetFavoriteAndDestroy() throws Exception {
		Xoa alice = signIn("alice");
		Xoa bob = signIn("bob");
		// Following alice puts her status on bob's home timeline.
		bob.friendships_create(params("screen_name", "alice"));
		// A random suffix keeps the text unique across runs.
		String text = "hello @bob " + UUID.randomUUID();
		Status status = alice.statuses_create(params("text", text));
		long id = status.getId();

		assertEquals(text, alice.statuses_show(id, null).getText());
		// The source is the application signed with key1, id 1.
		assertEquals(1, status.getSource().getId());
		assertEquals(id, first(bob.statuses_home_timeline(null)));
		assertEquals(id, first(bob.statuses_application_timeline(params("source_id", "1"))));
		assertEquals(id, first(bob.statuses_user_timeline(params("screen_name", "alice"))));
		assertEquals(id, first(bob.statuses_mentions(null)));

		Status reply = bob.statuses_create(params("text", "re", "in_reply_to_status_id", id + ""));
		assertEquals(reply.getId(), first(alice.statuses_replies(params("status_id", id + ""))));
		Status retweet = bob.statuses_retweet(id, null);
		assertEquals(id, retweet.getRetweetedStatus().getId());
		assertEquals(retweet.getId(), first(alice.statuses_retweets(id, null)));
		// The reply counts once; the retweet is not counted as a reply.
		assertEquals(1, alice.statuses_show(id, null).getRepliesCount());

		assertTrue(bob.favorites_create(id, null).isFavorited());
		assertEquals(id, first(alice.favorites(params("user_id", "2"))));
		// Destroying the favorite clears the flag again.
		assertFalse(bob.favorites_destroy(id, null).isFavorited());

		try {
			bob.statuses_destroy(id, null);
			fail();
		} catch (XoaException e) {
			// Only the author may destroy a status, so bob gets 403.
			assertEquals(403, e.getStatusCode());
		}
		alice.statuses_destroy(id, null);
		try {
			alice.statuses_show(id, null);
			fail();
		} catch (XoaException e) {
			// Once destroyed the status is gone and show answers 404.
			assertEquals(404, e.getStatusCode());
		}
	}

	@Test
	public void multipartCreateStoresItsFilesAndLeavesANullOneOut() throws Exception {
		Xoa alice = signIn("alice");
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff });

		// The null second file is left out, so one image results.
		Status one = alice.statuses_create(params("text", "一张"), photo, null);
		assertEquals(1, one.getImages().size());
		assertEquals("一张", one.getText());
		File copy = File.createTempFile("copy", ".png");
		HttpClient.download(copy.getPath(), one.getImages().get(0).getUrl());
		// The downloaded copy must equal the uploaded bytes.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));

		// Two non-null files give two images.
		assertEquals(2, alice.statuses_create(params("text", "两张"), photo, photo).getImages().size());
	}

	@Test
	public void extraDataThatIsNoObjectLeavesTheTagsUnset() throws Exception {
		// extra_data is a plain string here, not an object.
		Status status = new Status("{\"id\":7,\"text\":\"hi\",\"extra_data\":\"plain\"}");
		assertEquals("hi", status.getText());
		// So no tag id is read from it.
		assertNull(status.getTagId());
	}
}
