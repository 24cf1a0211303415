<%-- Payment: the enrolments confirmed in this session, or else the student's unpaid fees, paid through
     op=transactPayment1.transactPayment (site.xml), which answers the payment id; then [[nextNavpoint]]?paymentDetailID=<id>.
     The production helper is request attribute transactPayment1.productionHelper (site.xml) --%>
<% TransactPaymentProductionHelper transactPayment = (TransactPaymentProductionHelper) request.getAttribute("transactPayment1.productionHelper"); %>
<div id="[[elementId]]" class="transactPayment">
	<h3>Payment</h3>
<% if (transactPayment.isPaymentForEnrolment()) { %>
	<p>Enrolments to pay: <%= transactPayment.getEnrolments().size() %>, total <%= transactPayment.getEnrolmentAmount() %></p>
<% } else { %>
	<p>Unpaid fees: <%= transactPayment.getFeeSelection() %> (<a href="[[studentFees]]">Student Fees</a>)</p>
<% } %>
	<form method="post" action="?op=transactPayment1.transactPayment" onsubmit="return TransactPayment.submit(this, '[[nextNavpoint]]');">
		<input type="hidden" name="transact_id" value="<%= transactPayment.getEntityId() %>"/>
		<input type="hidden" name="transact_fs" value="<%= transactPayment.getFeeSelection() %>"/>
		<p><label>Amount <input type="text" name="transact_amount" value="<%= transactPayment.isPaymentForEnrolment() ? String.valueOf(transactPayment.getEnrolmentAmount()) : "" %>"/></label></p>
		<p><label>Card type <select name="transact_creditcard_type"><option>VISA</option><option>MasterCard</option></select></label></p>
		<p><label>Card number <input type="text" name="transact_creditcard" autocomplete="off"/></label></p>
		<p><label>Name on card <input type="text" name="creditcard_name"/></label></p>
		<p><label>Tax number <input type="text" name="taxNumber"/></label></p>
		<p><a href="[[backNavpoint]]">Back</a> <input type="submit" value="Pay"/></p>
		<p class="transactPayment-message"></p>
	</form>
</div>
