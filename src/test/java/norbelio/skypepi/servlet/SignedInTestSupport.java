package norbelio.skypepi.servlet;

import static org.junit.Assert.assertEquals;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;

import norbelio.skypepi.PortalTestSupport;

/**
 * For the servlet tests: a person of the test's own, with a sign-in, signed in through the
 * sign-in handler, so that a test changes only its own records.
 */
public abstract class SignedInTestSupport extends PortalTestSupport {

	/** A value no other test uses. */
	protected static String unique() {
		// Base 36 keeps the value short: 1000000000 ns gives "gjdgxs".
		return Long.toString(System.nanoTime(), 36);
	}

	/** Creates a person with a sign-in (pepi.ws.persist, pepi.ws.generalMethod/updateAccount) and signs in as them. */
	protected String signInAsNewPerson() throws Exception {
		// ID 0 asks for a new record; the reply's id carries an "ID:" prefix, which is stripped to
		// leave the bare number.
		String id = xpc("pepi.ws.persist", "persistPerson", "data", "<Person ID=\"0\" FirstName=\"Test\" Surname=\"Person\"/>")
				.getText("//id").replace("ID:", "");
		// User name and password are built from the new ID, so each person's sign-in differs and
		// signIn below can repeat them.
		xpc("pepi.ws.generalMethod", "updateAccount", "personId", id, "userName", "user" + id, "password", "secret" + id);
		assertEquals("SUCCESS", signIn("user" + id, "secret" + id).getContentAsString());
		return id;
	}

	/** The person as PEPi now has them, with their addresses, phones, e-mails and enquiries. */
	protected static XData fetchPerson(String id) throws Exception {
		return xpc("pepi.ws.fetchPerson", "FetchPerson", "id", id, "alias", "");
	}

	/** The IDs of the people that quick search finds with that e-mail address. */
	protected static String peopleWithEmail(String email) throws Exception {
		StringBuilder ids = new StringBuilder();
		XNodes rows = xpc("pepi.ws.quickSearch", "quickSearch", "name", "", "email", email).getNodes("/*/*/Table");
		while (rows.next()) {
			// The comma goes only between IDs, so no match gives "".
			ids.append(ids.length() == 0 ? "" : ",").append(rows.getText("ID"));
		}
		return ids.toString();
	}

	/**
	 * The number of nodes the XPath selects; 0 when it selects none.
	 */
	protected static int count(XData data, String xpath) throws Exception {
		int n = 0;
		XNodes nodes = data.getNodes(xpath);
		while (nodes.next()) {
			n++;
		}
		return n;
	}
}
