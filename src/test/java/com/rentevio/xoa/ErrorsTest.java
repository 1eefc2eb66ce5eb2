/*
 * Checks how calls fail: failure runs one call and returns the XoaException it throws, failing the
 * test if none is thrown. The system property standin.service switches the service to down or to
 * an html body, and LibraryTest clears it after each test.
 */
package com.rentevio.xoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rentevio.xoa.exception.XoaException;

import org.junit.Test;

/** How the library fails. */
public class ErrorsTest extends LibraryTest {
	private interface Call {
		void run(Xoa xoa) throws Exception;
	}

	private static XoaException failure(Xoa xoa, Call call) throws Exception {
		try {
			call.run(xoa);
		} catch (XoaException e) {
			return e;
		}
		// fail() always throws, so the return below only satisfies the compiler.
		fail();
		return null;
	}

	@Test
	public void missingParametersFailBeforeAnyRequest() throws Exception {
		// The service is down, so a params error rather than a connection error proves the checks
		// run before any request.
		System.setProperty("standin.service", "down");
		Xoa xoa = new Xoa(application(), "zh_CN");
		// An id of 0, empty params and a message with no text are each rejected.
		assertEquals(XoaException.SC_PARAMS_ERROR, failure(xoa, x -> x.statuses_show(0, null)).getStatusCode());
		assertEquals(XoaException.SC_PARAMS_ERROR, failure(xoa, x -> x.followers(params())).getStatusCode());
		assertEquals(XoaException.SC_PARAMS_ERROR, failure(xoa, x -> x.direct_messages_create(params("screen_name", "bob"))).getStatusCode());
	}

	@Test
	public void aNon200AnswerThrowsItsStatusAndError() throws Exception {
		// No access token, so user calls can fail with 401 while public ones reach the service.
		Xoa anonymous = new Xoa(application(), "zh_CN");
		XoaException unknown = failure(anonymous, x -> x.users_show("nobody", null));
		// The status code and message come from the service's answer.
		assertEquals(404, unknown.getStatusCode());
		assertEquals("no such user", unknown.getMessage());
		XoaException needsUser = failure(anonymous, x -> x.statuses_home_timeline(null));
		assertEquals(401, needsUser.getStatusCode());
		assertEquals("sign in first", needsUser.getMessage());
	}

	@Test
	public void aBodyThatIsNotJsonThrowsAParseError() throws Exception {
		// The service answers with html, which cannot be parsed as JSON.
		System.setProperty("standin.service", "html");
		Xoa xoa = new Xoa(application(), "zh_CN");
		assertEquals(XoaException.SC_JSON_PARSE_ERROR, failure(xoa, x -> x.users_show(1, null)).getStatusCode());
		assertEquals(XoaException.SC_JSON_PARSE_ERROR, failure(xoa, x -> x.statuses_user_timeline(params("user_id", "1"))).getStatusCode());
	}

	@Test
	public void noConnectionThrowsAConnectionError() throws Exception {
		System.setProperty("standin.service", "down");
		assertEquals(XoaException.SC_CONNETCTION_ERROR,
				failure(new Xoa(application(), "zh_CN"), x -> x.users_show(1, null)).getStatusCode());
	}
}
