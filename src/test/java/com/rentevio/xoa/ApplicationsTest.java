/*
 * Signs users in and checks application lookup by id and by name, liking and its count, consumer
 * and developer lists, and advertised applications. The like test reads the starting count first,
 * because earlier tests may already have liked application 7.
 */
package com.rentevio.xoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentevio.xoa.model.Application;
import com.rentevio.xoa.model.XoaList;

import java.util.HashMap;

import org.junit.Test;

/** Applications, their likers and consumers, and developers' applications. */
public class ApplicationsTest extends LibraryTest {
	@Test
	public void showLikeListAndAdvertiseApplications() throws Exception {
		Xoa alice = signIn("alice");
		assertEquals("应用2", alice.applications_show(2, null).getName());
		// show accepts the name as well as the id and resolves to the same application.
		assertEquals(2, alice.applications_show("应用2", null).getId());

		Application liked = alice.applications_like(params("name", "应用5"));
		assertTrue(liked.isLiked());
		// Alice has id 1 and is application 5's first liker.
		assertEquals(1L, (long) alice.applications_liker_ids(params("source_id", "5")).get(0));
		assertEquals("alice", alice.applications_likers(params("source_id", "5")).get(0).getScreenName());

		assertTrue(alice.applications_consumer_ids(params("source_id", "1")).contains(1L));
		assertTrue(alice.applications_consumers(params("name", "应用1")).stream().anyMatch(u -> u.getId() == 1));
		assertTrue(alice.applications_public_consumer_ids(null).contains(1L));
		assertTrue(alice.applications_public_consumers(null).stream().anyMatch(u -> u.getId() == 2));
		assertTrue(alice.consumers_application_ids(params("screen_name", "alice")).contains(1L));
		assertTrue(alice.consumers_applications(params("user_id", "1")).stream().anyMatch(a -> a.getId() == 1));
		// count 20 is enough to list all 12 public ids.
		assertEquals(12, alice.consumers_public_application_ids(params("count", "20")).size());
		assertEquals(6, alice.developers_applications(params("screen_name", "bob")).size());
		// Application 13 is not among user 3's developer ids.
		assertTrue(alice.developers_application_ids(params("user_id", "3", "count", "20")).contains(13L) == false);
		HashMap<String, String> ads = new HashMap<String, String>(params("source_id", "1"));
		XoaList<Application> advertised = alice.advertising_applications(ads);
		// Application 1's advertising list holds two entries, with 应用2 first.
		assertEquals(2, advertised.size());
		assertEquals("应用2", advertised.get(0).getName());
	}

	@Test
	public void aLikeCountsOncePerUser() throws Exception {
		Xoa bob = signIn("bob");
		int before = bob.applications_show(7, null).getLikersCount();
		// A first like by bob adds one.
		assertEquals(before + 1, bob.applications_like(params("source_id", "7")).getLikersCount());
		// A repeated like by the same user leaves the count unchanged.
		assertEquals(before + 1, bob.applications_like(params("source_id", "7")).getLikersCount());
		// Another user's like adds a second.
		assertEquals(before + 2, signIn("carol").applications_like(params("source_id", "7")).getLikersCount());
		Application unliked = bob.applications_unlike(params("source_id", "7"));
		assertFalse(unliked.isLiked());
		// Unliking removes only bob's like, leaving carol's.
		assertEquals(before + 1, unliked.getLikersCount());
	}
}
