package norbelio.skypepi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Signing in and out, changing the password (LoginRequestHandler, LogoutRequestHandler,
 * ChangePasswordRequestHandler), the login guard (J1), the sign-in page (J18) and what the session
 * header and student home show a parent (J19, J23).
 */
public class SignInTest extends JobsTestSupport {

	/**
	 * Where the login guard and sign-out send the browser.
	 */
	private static final String HOME = "/ttsvr/home";
	/**
	 * A guarded page: without a signed-in user, loading it redirects to HOME.
	 */
	private static final String STUDENT_HOME = "/n/Student-Home/skypepi-64";

	/** Sign-in, and J1 letting a signed-in user through: the guarded page shows the person. */
	@Test
	public void signInOpensGuardedPages() throws Exception {
		assertEquals("SUCCESS", signIn("ann.lee", "student123").getContentAsString());

		MockHttpServletResponse page = host(STUDENT_HOME);
		assertNull(page.getRedirectedUrl());
		assertEquals("true", cell(page, "LogoutProductionHelper", "loggedIn"));
		assertTrue(cell(page, "LogoutProductionHelper", "fetchPerson").contains("ID=1001"));
	}

	@Test
	public void signInGoesOnToTheTarget() throws Exception {
		// With a target, the reply is a redirect to it instead of the SUCCESS text.
		MockHttpServletResponse reply = host("/n/Sign-In/skypepi-75", "op", "login.login", "username", "ann.lee",
				"password", "student123", "target", "/ttsvr/n/My-Details/skypepi-65");
		assertEquals("/ttsvr/n/My-Details/skypepi-65", reply.getRedirectedUrl());
	}

	/** A wrong password is refused and undoes an earlier sign-in: guarded pages send home again. */
	@Test
	public void wrongPasswordLeavesTheUserSignedOut() throws Exception {
		// The user is signed in first, so the test shows that the failed attempt clears that
		// sign-in, not only that the attempt fails.
		signIn("ann.lee", "student123");

		assertEquals("failed~Invalid user name or password", signIn("ann.lee", "wrong").getContentAsString());
		assertEquals(HOME, host(STUDENT_HOME).getRedirectedUrl());
	}

	/**
	 * J1 without sign-in: a guarded page sends home before any of its helpers runs (its language
	 * selector would set the session's language); the sign-in and link-request pages render.
	 */
	@Test
	public void guardedPageWithoutSignInSendsHome() throws Exception {
		assertEquals(HOME, host(STUDENT_HOME).getRedirectedUrl());
		// Still null, which shows the redirect came before the page's language selector could set
		// the language.
		assertNull(session.getAttribute("skypepi.language"));

		for (String open : new String[] {"/n/Sign-In/skypepi-75", "/n/Link-Request/skypepi-67"}) {
			MockHttpServletResponse page = host(open);
			assertNull(page.getRedirectedUrl());
			assertTrue(page.getContentAsString().contains("<h2>LanguageSelectorProductionHelper</h2>"));
		}
	}

	@Test
	public void signOutGoesHomeAndClosesGuardedPages() throws Exception {
		signIn("ann.lee", "student123");

		assertEquals(HOME, host(STUDENT_HOME, "op", "logout.logout").getRedirectedUrl());
		assertEquals(HOME, host(STUDENT_HOME).getRedirectedUrl());
	}

	/** J18: opening the sign-in page signs the user out. */
	@Test
	public void signInPageSignsOut() throws Exception {
		signIn("ann.lee", "student123");

		// Without op the page renders instead of redirecting; the sign-out shows on the next
		// guarded page.
		assertNull(host("/n/Sign-In/skypepi-75").getRedirectedUrl());
		assertEquals(HOME, host(STUDENT_HOME).getRedirectedUrl());
	}

	/** J19 and J23: a parent signs in to the first child; the header lists the children. */
	@Test
	public void parentSeesTheChildren() throws Exception {
		assertEquals("SUCCESS", signIn("peter.lee", "parent123").getContentAsString());

		MockHttpServletResponse page = host(STUDENT_HOME);
		assertEquals("true", cell(page, "LogoutProductionHelper", "parent"));
		assertEquals("1001", cell(page, "LogoutProductionHelper", "childId"));
		assertTrue(cell(page, "LogoutProductionHelper", "fetchPerson").contains("ID=2001"));
		assertTrue(cell(page, "LogoutProductionHelper", "childData").contains("<Child FirstName=\"Ann\" ID=\"1001\""));
		assertEquals("true", cell(page, "StudentHomeProductionHelper", "parent"));
	}

	@Test
	public void changePasswordChangesTheSignIn() throws Exception {
		// The new student signs in as "user"+id with password "pw"+id. The change below alters the
		// user name and the password together.
		String id = signInNewStudent("");

		MockHttpServletResponse reply = host("/n/Change-Password/skypepi-73", "op", "changePassword1.changePassword",
				"userName", "renamed" + id, "password", "new" + id, "confirmPassword", "new" + id);
		assertEquals("SUCCESS", reply.getContentAsString());
		assertEquals("SUCCESS", signIn("renamed" + id, "new" + id).getContentAsString());
		// The old user name and password must no longer work.
		assertTrue(signIn("user" + id, "pw" + id).getContentAsString().startsWith("failed~"));
	}

	/** The checks of the change: signed in, both fields filled, the passwords matching; nothing changes otherwise. */
	@Test
	public void changePasswordRefusesBadInput() throws Exception {
		String op = "changePassword1.changePassword";
		// No one is signed in yet in this test's session, so this check fails before the fields
		// are looked at.
		assertEquals("failed~Please sign in first", host("/n/Change-Password/skypepi-73", "op", op,
				"userName", "x", "password", "p", "confirmPassword", "p").getContentAsString());

		String id = signInNewStudent("");
		assertEquals("failed~Please enter a user name and a password", host("/n/Change-Password/skypepi-73",
				"op", op, "userName", "user" + id, "password", "", "confirmPassword", "").getContentAsString());
		assertEquals("failed~The passwords do not match", host("/n/Change-Password/skypepi-73", "op", op,
				"userName", "user" + id, "password", "a" + id, "confirmPassword", "b" + id).getContentAsString());
		// The original password still works, so none of the refused requests changed anything.
		assertEquals("SUCCESS", signIn("user" + id, "pw" + id).getContentAsString());
	}

	/** A target of another site is not followed: the user goes home instead. */
	@Test
	public void signInGoesOnlyToTargetsOfThisSite() throws Exception {
		MockHttpServletResponse reply = host("/n/Sign-In/skypepi-75", "op", "login.login", "username", "ann.lee",
				"password", "student123", "target", "http://evil.example/");
		assertEquals(HOME, reply.getRedirectedUrl());
	}

	/** The session id that the browser had before signing in is no longer the signed-in session's. */
	@Test
	public void signInGivesTheSessionANewId() throws Exception {
		// The id is read from the same MockHttpSession that later requests keep using. The
		// assertion passes only when sign-in changes the id of that session.
		String before = session.getId();
		assertEquals("SUCCESS", signIn("ann.lee", "student123").getContentAsString());
		assertNotEquals(before, session.getId());
	}
}
