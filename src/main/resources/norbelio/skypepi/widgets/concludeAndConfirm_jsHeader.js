/* Conclude and Confirm widget: a stream is confirmed only with its terms and conditions accepted. */
var ConcludeAndConfirm = {
	submit: function (form) {
		var boxes = form.querySelectorAll('input[name^="tandC"]');
		if (boxes.length === 0) {
			alert('No stream to confirm.');
			return false;
		}
		for (var i = 0; i < boxes.length; i++) {
			if (!boxes[i].checked) {
				alert('Please accept the terms and conditions.');
				return false;
			}
		}
		return true;
	}
};
