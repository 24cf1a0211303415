package norbelio.skypepi;

import static org.junit.Assert.assertEquals;

import org.springframework.mock.web.MockHttpServletResponse;

import com.dinaa.data.XData;

/**
 * What the job tests share: a student of their own, an enrolment of their own, a balance, and a
 * value read off a page's listing.
 */
public abstract class JobsTestSupport extends PortalTestSupport {

	/**
	 * A new person with a sign-in of its own (user "user&lt;id&gt;", password "pw&lt;id&gt;"),
	 * signed in in this test's session.
	 *
	 * @param attributes more Person attributes, e.g. {@code HasForumAccount="true"}
	 * @return the person's id
	 */
	protected String signInNewStudent(String attributes) throws Exception {
		// nanoTime makes each surname unique across runs. The returned "ID:123" becomes "123".
		String id = xpc("pepi.ws.persist", "persistPerson", "data", "<Person ID=\"0\" FirstName=\"Tess\" Surname=\"Tester"
				+ System.nanoTime() + "\" " + attributes + "/>").getText("//id").replace("ID:", "");
		xpc("pepi.ws.generalMethod", "updateAccount", "personId", id, "userName", "user" + id, "password", "pw" + id);
		// No target is sent, so the sign-in handler writes "SUCCESS" as text instead of
		// redirecting.
		assertEquals("SUCCESS", signIn("user" + id, "pw" + id).getContentAsString());
		return id;
	}

	/** Enrols the student in the stream (which gives the enrolment the stream's fees); the enrolment's id. */
	protected static String enrol(String studentId, String streamId) throws Exception {
		return xpc("pepi.ws.persist", "persistEnrolment", "data", "<Enrolment ID=\"0\" StudentID=\"" + studentId
				+ "\" StreamID=\"" + streamId + "\" Status=\"Enrolled\" TandC=\"true\"/>").getText("//id").replace("ID:", "");
	}

	/** What the person owes, as PEPi answers it now. */
	protected static double balance(String personId) throws Exception {
		XData details = xpc("pepi.ws.getEntityFinancialDetails", "getEntityFinancialDetails", "id", personId, "alias", "");
		// A missing Balance attribute makes parseDouble throw and fails the test.
		return Double.parseDouble(details.getText("/EntityFinancialDetails/@Balance"));
	}

	/** The value of a helper's property in a page's listing; null if the page does not list it. */
	protected static String cell(MockHttpServletResponse page, String helper, String property) throws Exception {
		String body = page.getContentAsString();
		int start = body.indexOf("<h2>" + helper + "</h2>");
		if (start < 0) {
			return null;
		}
		// The section runs to the next heading or the end of the body. start + 4 skips past this
		// section's own "<h2>".
		int end = body.indexOf("<h2>", start + 4);
		String section = body.substring(start, end < 0 ? body.length() : end);
		String key = "<tr><td>" + property + "</td><td>";
		int at = section.indexOf(key);
		if (at < 0) {
			return null;
		}
		at += key.length();
		// The cell must end with "</td></tr>\n", newline included. Otherwise indexOf gives -1 and
		// substring throws.
		return section.substring(at, section.indexOf("</td></tr>\n", at));
	}
}
