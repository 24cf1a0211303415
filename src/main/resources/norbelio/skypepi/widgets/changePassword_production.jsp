<%-- Change Password: the signed-in account's new user name and password, posted to op=changePassword1.changePassword (site.xml) --%>
<div id="[[elementId]]" class="changePassword">
	<h3>Change Password</h3>
	<form method="post" action="?op=changePassword1.changePassword" onsubmit="return ChangePassword.submit(this);">
		<p><label>User name <input type="text" name="userName"/></label></p>
		<p><label>New password <input type="password" name="password"/></label></p>
		<p><label>Confirm password <input type="password" name="confirmPassword"/></label></p>
		<p><input type="submit" value="Change Password"/></p>
		<p class="changePassword-message"></p>
	</form>
</div>
