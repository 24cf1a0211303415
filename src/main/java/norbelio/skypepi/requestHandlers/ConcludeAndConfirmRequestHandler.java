/*
 * Turns a posted enrolment confirmation into a list of Enrolment beans and the sum of their
 * amounts, stores both through WebUtil under the ENROLMENTS and ENROLMENT_AMOUNT keys, then
 * redirects. The comma-separated streamIds parameter drives the work: each id is a suffix used to
 * read that stream's own fields, such as applicationId12 or feeId12. The sign-on id read from the
 * request's attributes is stamped on every enrolment.
 */
package norbelio.skypepi.requestHandlers;

import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import norbelio.skypepi.bean.Enrolment;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdRequestHandler;

public class ConcludeAndConfirmRequestHandler extends WbdRequestHandler{
	
	@Override
	public boolean handler(UimHelper uh, String widgetId, String method) throws UiModuleException, ServletException, IOException{
		HttpServletRequest httpRequest = uh.getRequest();
		HttpServletResponse httpResponse = uh.getResponse();
		String streamIds = WebUtil.getParam(httpRequest, "streamIds", "");
		String navpointId = WebUtil.getParam(httpRequest, "navpointId", "");
		String studentID = WebUtil.getAttributes(httpRequest, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, "");
		
		List<Enrolment> enrolments = new ArrayList<Enrolment>();
		Double totalAmount = 0.0;
		
		// Splitting "12,,15" yields "12", "", "15", and the empty piece is skipped below. An empty
		// streamIds gives one empty piece, so no bean is built but the attributes are still
		// written, as an empty list and 0.0.
		for(String id : streamIds.split(",")){
			if(id != null && !id.equals("")){
				String applicationId = WebUtil.getParam(httpRequest, "applicationId" + id, "");
				// Null or empty application and fee ids become "0", so the bean never holds a
				// blank id for these two.
				if(applicationId == null || applicationId.equals("")){ applicationId = "0"; }
				String status = WebUtil.getParam(httpRequest, "status" + id, "");
				if(status == null || status.equals("")){ status = "New"; }
				String feeId = WebUtil.getParam(httpRequest, "feeId" + id, "");
				if(feeId == null || feeId.equals("")){ feeId = "0"; }
				WebUtil.getParam(httpRequest, "courseId" + id, "0"); // result is not used
				String paymentId = WebUtil.getParam(httpRequest, "paymentId" + id, "0");
				String paymentReference = WebUtil.getParam(httpRequest, "paymentReference" + id, "");
				String paymentAmount = WebUtil.getParam(httpRequest, "paymentAmount" + id, "");
				String total = WebUtil.getParam(httpRequest, "totalAmount" + id, "0.0");
				// Thousands separators are stripped before parsing, so "1,250.50" adds 1250.5; a
				// non-numeric value throws NumberFormatException out of the handler.
				totalAmount = totalAmount + Double.valueOf(total.replace(",", ""));
				String tandC = WebUtil.getParam(httpRequest, "tandC" + id, "false");
				String courseFee = WebUtil.getParam(httpRequest, "courseFee" + id, "0");
				String enrolmentId = WebUtil.getParam(httpRequest, "enrolmentId" + id, "0");
				
				Enrolment enrolment = new Enrolment();
				enrolment.setApplicationID(applicationId);
				enrolment.setStatus("Enrolled");
				enrolment.setFeeID(feeId);
				enrolment.setCourseFee(courseFee);
				enrolment.setPaymentID(paymentId);
				enrolment.setPaymentAmount(paymentAmount);
				enrolment.setPaymentReference(paymentReference);
				enrolment.setTandC(tandC);
				enrolment.setStudentID(studentID);
				enrolment.setStreamID(id);
				enrolment.setEnrolmentId(enrolmentId);
				
				enrolments.add(enrolment);
			}
			
			// Runs on every pass with the same list object and the current total, so after the
			// last id both hold every enrolment and the full sum.
			WebUtil.setAttribute(httpRequest, DataBlockUtil.SESSION_VARIABLE.ENROLMENTS, enrolments);
			WebUtil.setAttribute(httpRequest, DataBlockUtil.SESSION_VARIABLE.ENROLMENT_AMOUNT, totalAmount);
		}
		
		httpResponse.sendRedirect(WebUtil.localUrl(navpointId, "/ttsvr/home"));
		
		return true;
		
	}

}
