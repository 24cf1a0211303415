/* Change Password widget: posts the form to its request handler and shows the answer (SUCCESS or failed~<message>). */
var ChangePassword = {
	submit: function (form) {
		var message = form.querySelector('.changePassword-message');
		var request = new XMLHttpRequest();
		request.open('POST', form.getAttribute('action'));
		request.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
		request.onload = function () {
			var answer = request.responseText;
			message.textContent = (answer === 'SUCCESS') ? 'Your password has been changed.' : answer.replace(/^failed~/, '');
		};
		request.send(new URLSearchParams(new FormData(form)).toString());
		return false;
	}
};
