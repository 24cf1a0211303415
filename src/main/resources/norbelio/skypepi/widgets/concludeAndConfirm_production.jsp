<%-- Conclude and Confirm: the stream chosen on the re-enrolment page (STREAM_ID), confirmed to op=[[concludeAndConfirmOp]],
     which goes on to [[navpointId]]; the production helper is request attribute concludeAndConfirm1.productionHelper (site.xml) --%>
<% ConcludeAndConfirmProductionHelper concludeAndConfirm = (ConcludeAndConfirmProductionHelper) request.getAttribute("concludeAndConfirm1.productionHelper"); %>
<div id="[[elementId]]" class="concludeAndConfirm">
	<h3>Conclude and Confirm</h3>
	<p>Student: <%= concludeAndConfirm.getFullName() %> &middot; Credit: <%= concludeAndConfirm.getPersonCredit() %></p>
	<form method="post" action="?op=[[concludeAndConfirmOp]]" onsubmit="return ConcludeAndConfirm.submit(this);">
		<input type="hidden" name="streamIds" value="<%= concludeAndConfirm.getStreamsId() %>"/>
		<input type="hidden" name="navpointId" value="[[navpointId]]"/>
		<table>
			<tr><th>Course</th><th>Stream</th><th>Location</th><th>Start</th><th>End</th><th>Session</th><th>Fee</th></tr>
<% for (org.w3c.dom.Element stream : concludeAndConfirm.getElementStreams()) {
	String id = stream.getAttribute("ID"); %>
			<tr>
				<td><%= stream.getAttribute("CourseName") %></td>
				<td><%= stream.getAttribute("StreamName") %></td>
				<td><%= stream.getAttribute("Location") %></td>
				<td><%= stream.getAttribute("StartDate") %></td>
				<td><%= stream.getAttribute("EndDate") %></td>
				<td><%= concludeAndConfirm.getSessionTimes(stream.getAttribute("StartTime"), stream.getAttribute("Duration")) %></td>
				<td><%= stream.getAttribute("FeeDescription") %> <%= stream.getAttribute("Fee") %>
					<input type="hidden" name="courseId<%= id %>" value="<%= stream.getAttribute("CourseID") %>"/>
					<input type="hidden" name="feeId<%= id %>" value="<%= stream.getAttribute("FeeID") %>"/>
					<input type="hidden" name="courseFee<%= id %>" value="<%= stream.getAttribute("Fee") %>"/>
					<input type="hidden" name="totalAmount<%= id %>" value="<%= stream.getAttribute("Fee") %>"/>
				</td>
			</tr>
			<tr><td colspan="7"><label><input type="checkbox" name="tandC<%= id %>" value="true"/> I accept the terms and conditions</label></td></tr>
<% } %>
		</table>
		<p><input type="submit" value="Confirm"/> <a href="[[cancelNavpointId]]">Cancel</a></p>
	</form>
</div>
