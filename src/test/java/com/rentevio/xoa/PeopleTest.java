/*
 * Checks user lookup, following and its effect on follower and friend lists, friendship relations,
 * cursor paging of followers, and that replacing a user's JSON drops fields the new data lacks.
 * Earlier tests may have left follows in place, so the expected following type is derived from
 * alice's state before the follow.
 */
package com.rentevio.xoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentevio.xoa.model.User;
import com.rentevio.xoa.model.XoaList;
import com.rentevio.xoa.util.FriendshipType;

import org.json.JSONObject;
import org.junit.Test;

/** Users, followers, friends and friendships. */
public class PeopleTest extends LibraryTest {
	@Test
	public void usersFollowersFriendsAndFriendships() throws Exception {
		Xoa carol = signIn("carol");
		User alice = carol.users_show(1, null);
		assertEquals("alice", alice.getScreenName());
		assertEquals(2, carol.users_show("bob", null).getId());

		User followed = carol.friendships_create(params("screen_name", "alice"));
		assertEquals("alice", followed.getScreenName());
		// If alice already followed carol the relation becomes MUTUAL, otherwise carol is only a
		// FRIEND.
		assertEquals(alice.getFollowing().equals(FriendshipType.FOLLOWER) ? FriendshipType.MUTUAL : FriendshipType.FRIEND,
				followed.getFollowing());
		assertTrue(carol.followers(params("screen_name", "alice")).stream().anyMatch(u -> u.getId() == 3));
		assertTrue(carol.followers_ids(params("user_id", "1")).contains(3L));
		assertTrue(carol.friends(params("user_id", "3")).stream().anyMatch(u -> u.getId() == 1));
		assertTrue(carol.friends_ids(params("screen_name", "carol")).contains(1L));
		JSONObject relation = carol.friendships_show(params("source_screen_name", "carol", "target_user_id", "1"))
				.getJSONObject("relationship");
		// From carol's side she follows alice, and from alice's side she is followed by carol.
		assertTrue(relation.getJSONObject("source").getBoolean("following"));
		assertTrue(relation.getJSONObject("target").getBoolean("followed_by"));

		carol.friendships_destroy(params("user_id", "1"));
		// After unfollowing, alice is gone from carol's friend ids.
		assertFalse(carol.friends_ids(params("user_id", "3")).contains(1L));
	}

	@Test
	public void pagesFollowEachOtherByTheirCursors() throws Exception {
		// alice and bob both follow carol, so her followers span at least two pages at count 1.
		signIn("alice").friendships_create(params("screen_name", "carol"));
		signIn("bob").friendships_create(params("screen_name", "carol"));
		Xoa carol = signIn("carol");

		XoaList<User> page = carol.followers(params("user_id", "3", "count", "1"));
		assertEquals(1, page.size());
		// The first page's next cursor is 1, and the page it leads to ends with next 0.
		assertEquals(1, page.getNext());
		XoaList<User> last = carol.followers(params("user_id", "3", "count", "1", "cursor", page.getNext() + ""));
		assertEquals(0, last.getNext());
		assertEquals(2, last.size() + page.size());
		// The two pages hold different users.
		assertFalse(page.get(0).getId() == last.get(0).getId());
	}

	@Test
	public void aReplacedUserKeepsNoStatusOrApplicationsOfTheOneBefore() throws Exception {
		// The status and applications present here must be cleared by replace, since bob's JSON
		// does not carry them.
		User user = new User("{\"id\":1,\"status\":{\"id\":5},\"applications\":[{\"id\":2}]}");
		user.replace(signIn("carol").users_show("bob", null).toString());
		assertEquals("bob", user.getScreenName());
		assertNull(user.getStatus());
		assertNull(user.getApplications());
	}
}
