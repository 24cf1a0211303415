/* Payment widget: posts the form to its request handler, which answers the new payment id; then shows the receipt page. */
var TransactPayment = {
	submit: function (form, nextUrl) {
		var message = form.querySelector('.transactPayment-message');
		var request = new XMLHttpRequest();
		request.open('POST', form.getAttribute('action'));
		request.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
		request.onload = function () {
			var answer = request.responseText.trim();
			if (/^[0-9]+$/.test(answer)) {
				window.location.href = nextUrl + '?paymentDetailID=' + answer;
			} else {
				message.textContent = 'The payment could not be made.';
			}
		};
		request.send(new URLSearchParams(new FormData(form)).toString());
		return false;
	}
};
