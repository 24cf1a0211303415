/* View Receipts widget: a receipt opens in its own window. */
var ViewReceipts = {
	open: function (url) {
		window.open(url, 'receipt');
		return false;
	}
};
