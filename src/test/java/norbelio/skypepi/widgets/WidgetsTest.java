package norbelio.skypepi.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import norbelio.skypepi.PortalTestSupport;

/**
 * J40: each widget generated as the page generator does (/ttsvr/generate/&lt;navpoint&gt;): the
 * production page makes and runs its production helper and renders the snippet with the
 * widget's properties; preview and design render the static snippets.
 */
public class WidgetsTest extends PortalTestSupport {

	private String generate(String navpointId, String mode) throws Exception {
		// The mode parameter selects production, preview or design output of the same navpoint.
		return host("/generate/" + navpointId, "mode", mode).getContentAsString();
	}

	private static void assertHelper(String jsp, String helper) {
		String name = "norbelio.skypepi.productionHelpers." + helper;
		// The helper's class name must appear once followed by a space (the declaration) and once
		// in its construction; jsp is the failure message, so a failure shows the whole page.
		assertTrue(jsp, jsp.contains(name + " ") && jsp.contains("= new " + name + "("));
		// The helper must fetch before the snippet renders, given the page's request and response.
		assertTrue(jsp, jsp.contains(".preFetch(new norbelio.misc.JspHelper(request, response));"));
		// The helper is also imported by a page directive.
		assertTrue(jsp, jsp.contains("<%@ page import=\"" + name + "\" %>"));
	}

	/** a) the form posts to its handler; the script in production, the stylesheet only in design. */
	@Test
	public void changePasswordWidget() throws Exception {
		String jsp = generate("skypepi-73", "production");
		assertHelper(jsp, "ChangePasswordProductionHelper");
		assertTrue(jsp.contains("<div id=\"changePassword\" class=\"changePassword\">"));
		assertTrue(jsp.contains("action=\"?op=changePassword1.changePassword\""));
		assertTrue(jsp.contains("var ChangePassword = {"));
		// Production gets the script but no inline style block; that comes only in design.
		assertFalse(jsp.contains("<style"));

		String design = generate("skypepi-73", "design");
		assertTrue(design.contains("<style type=\"text/css\">") && design.contains("changePassword-design"));
		assertTrue(generate("skypepi-73", "preview").contains("var ChangePassword = {"));
	}

	/** b) the confirm form posts to concludeAndConfirm with the raw redirect navpoint id. */
	@Test
	public void concludeAndConfirmWidget() throws Exception {
		String jsp = generate("skypepi-77", "production");
		assertHelper(jsp, "ConcludeAndConfirmProductionHelper");
		assertTrue(jsp.contains("action=\"?op=concludeAndConfirm1.concludeAndConfirm\""));
		// Here the redirect target goes as the bare navpoint id, not as a URL.
		assertTrue(jsp.contains("<input type=\"hidden\" name=\"navpointId\" value=\"skypepi-82\"/>"));
		assertTrue(jsp.contains("<a href=\"skypepi-76\">Cancel</a>"));
		assertTrue(jsp.contains("var ConcludeAndConfirm = {") && jsp.contains(".concludeAndConfirm table"));

		assertTrue(generate("skypepi-77", "preview").contains("<h3>Conclude and Confirm</h3>"));
	}

	/** c) each receipt links to the receipt page (the previewReceipts navpoint's URL). */
	@Test
	public void viewReceiptsWidget() throws Exception {
		String jsp = generate("skypepi-79", "production");
		assertHelper(jsp, "ViewReceiptsProductionHelper");
		// In production each payment adds its own receipt id as a JSP expression; design links the
		// same page with no query.
		assertTrue(jsp.contains("<a href=\"/ttsvr/n/Payment-Receipt/skypepi-80?paymentDetailID=<%= payment.getReceiptId() %>\""));

		assertTrue(generate("skypepi-79", "design").contains("<a href=\"/ttsvr/n/Payment-Receipt/skypepi-80\">"));
	}

	/** d) the payment form, its linked stylesheet and script, and the back/next/fees navpoints as URLs. */
	@Test
	public void transactPaymentWidget() throws Exception {
		String jsp = generate("skypepi-82", "production");
		assertHelper(jsp, "TransactPaymentProductionHelper");
		// Stylesheet and script are linked by URL rather than inlined.
		assertTrue(jsp.contains("<link rel=\"stylesheet\" type=\"text/css\" href=\"/ttsvr/skypepi/stylesheet/skypepi-style.css\"/>"));
		assertTrue(jsp.contains("<script type=\"text/javascript\" src=\"/ttsvr/skypepi/scripts/jquery-input-masked.js\"></script>"));
		assertTrue(jsp.contains("action=\"?op=transactPayment1.transactPayment\""));
		assertTrue(jsp.contains("TransactPayment.submit(this, '/ttsvr/n/Payment-Receipt/skypepi-80')"));
		assertTrue(jsp.contains("<a href=\"/ttsvr/n/Student-Fees/skypepi-78\">Back</a>"));

		assertTrue(generate("skypepi-82", "preview").contains("<h3>Payment</h3>"));
	}
}
