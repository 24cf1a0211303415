<%-- View Receipts: the signed-in student's payments, each linked to [[previewReceipts]]?paymentDetailID=<receipt id>;
     the production helper is request attribute viewReceipts1.productionHelper (site.xml) --%>
<% ViewReceiptsProductionHelper viewReceipts = (ViewReceiptsProductionHelper) request.getAttribute("viewReceipts1.productionHelper"); %>
<div id="[[elementId]]" class="viewReceipts">
	<h3>Receipts</h3>
	<table>
		<tr><th>Date</th><th>Description</th><th>Payment</th><th>Receipt</th></tr>
<% if (viewReceipts.getStudentPaymentDetailCollection() != null) {
	for (norbelio.skypepi.bean.StudentFinances payment : viewReceipts.getStudentPaymentDetailCollection()) { %>
		<tr>
			<td><%= payment.getDate() %></td>
			<td><%= payment.getDescription() %></td>
			<td><%= payment.getPayment() %></td>
			<td><a href="[[previewReceipts]]?paymentDetailID=<%= payment.getReceiptId() %>" onclick="return ViewReceipts.open(this.href);"><%= payment.getReceiptId() %></a></td>
		</tr>
<% } } %>
	</table>
</div>
