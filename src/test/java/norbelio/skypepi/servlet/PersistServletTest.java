/*
 * Posts enquiries to PersistServlet with op=saveEnquiry, then uses quick search by e-mail and
 * fetchPerson to check the result. A returning person, with the same surname and e-mail, is
 * matched rather than duplicated. Each enquiry adds one Enquiries entry, and a given phone number
 * becomes the primary one. The last test checks that an op value naming doPost does not run doPost
 * again.
 */
package norbelio.skypepi.servlet;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.dinaa.data.XData;

/** J6 and issue 7: an enquiry through PersistServlet?op=saveEnquiry (doPost). */
public class PersistServletTest extends SignedInTestSupport {

	private MockHttpServletResponse enquire(String surname, String email, String text, String... more) throws Exception {
		// Ten fixed entries, five name/value pairs, followed by the caller's extra pairs; more =
		// {"courseId", "2693"} gives twelve.
		String[] params = new String[10 + more.length];
		String[] base = { "op", "saveEnquiry", "firstName", "Lena", "surName", surname, "email", email, "enquiryText", text };
		System.arraycopy(base, 0, params, 0, 10);
		System.arraycopy(more, 0, params, 10, more.length);
		return post(new PersistServlet(), params);
	}

	private static int enquiries(String personId) throws Exception {
		return count(fetchPerson(personId), "//Enquiries/*");
	}

	@Test
	public void aNewPersonsEnquiryStoresOnePersonWithOneEnquiry() throws Exception {
		String surname = "Lam" + unique(), email = surname + "@example.org";
		MockHttpServletResponse res = enquire(surname, email, "When does the next IELTS course start?", "courseId", "2693");

		// A stored enquiry answers 200 with an empty body and headers that stop caching.
		assertEquals(200, res.getStatus());
		assertEquals("", res.getContentAsString());
		assertEquals("max-age=0,no-cache,no-store", res.getHeader("Cache-Control"));
		String id = peopleWithEmail(email);
		XData person = fetchPerson(id);
		assertEquals("Lena " + surname, person.getText("/Person/@FirstName") + " " + person.getText("/Person/@Surname"));
		assertEquals(1, count(person, "//Enquiries/*"));
		assertEquals("When does the next IELTS course start?", person.getText("//Enquiries/*/Note"));
		assertEquals("2693", person.getText("//Enquiries/*/@CourseID"));
	}

	@Test
	public void theSamePersonEnquiringAgainGetsOneMoreEnquiryAndNoSecondRecord() throws Exception {
		String surname = "Lau" + unique(), email = surname + "@example.org";
		enquire(surname, email, "First question");
		String id = peopleWithEmail(email);
		assertEquals(1, enquiries(id));

		enquire(surname, email, "Second question");
		// Equality with the single earlier ID shows the second enquiry found the same person
		// instead of creating another.
		assertEquals(id, peopleWithEmail(email));
		assertEquals(2, enquiries(id));

		enquire(surname, email, "Third question");
		assertEquals(id, peopleWithEmail(email));
		assertEquals(3, enquiries(id));
	}

	// the phone number is stored (as the primary one) only when it is given
	@Test
	public void aPhoneNumberIsStoredOnlyWhenGiven() throws Exception {
		String withPhone = "Lok" + unique(), without = "Lui" + unique();
		enquire(withPhone, withPhone + "@example.org", "Call me", "phoneNumber", "93334444");
		// An empty phone number stores no phone record.
		enquire(without, without + "@example.org", "Write to me", "phoneNumber", "");

		XData person = fetchPerson(peopleWithEmail(withPhone + "@example.org"));
		// The path selects the phone whose ID equals the person's PrimaryPhoneNumberID.
		assertEquals("93334444", person.getText("//PhoneNumbers/*[@ID=/Person/@PrimaryPhoneNumberID]/@Number"));
		assertEquals(0, count(fetchPerson(peopleWithEmail(without + "@example.org")), "//PhoneNumbers/*"));
	}

	// a person found again with another phone number gets it as the primary one
	@Test
	public void aPhoneNumberGivenAgainBecomesThePrimaryOne() throws Exception {
		String surname = "Leung" + unique(), email = surname + "@example.org";
		enquire(surname, email, "Call me", "phoneNumber", "93334444");
		enquire(surname, email, "Call me on my new number", "phoneNumber", "95556666");

		XData person = fetchPerson(peopleWithEmail(email));
		// The second number, not the first, is now primary.
		assertEquals("95556666", person.getText("//PhoneNumbers/*[@ID=/Person/@PrimaryPhoneNumberID]/@Number"));
		assertEquals(2, count(person, "//Enquiries/*"));
	}

	// op names the operation, not the servlet's own dispatcher
	@Test
	public void anOpNamingTheDispatcherDoesNotRunIt() throws Exception {
		// A one-element array lets the anonymous subclass count calls into a local the test can
		// read.
		final int[] posts = { 0 };
		PersistServlet servlet = new PersistServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
				posts[0]++;
				super.doPost(request, response);
			}
		};
		post(servlet, "op", "doPost");
		// Only the outer call reached doPost, so op was not dispatched back into it.
		assertEquals(1, posts[0]);
	}
}
