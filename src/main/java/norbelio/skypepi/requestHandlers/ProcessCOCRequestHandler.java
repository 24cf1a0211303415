/*
 * Dispatches on the subop parameter. generateReport fetches the code-of-conduct report from the
 * report server with credentials from BcCache and sends it either as a PDF download or as HTML
 * whose report images are relinked to this handler's renderImage subop. renderImage proxies a
 * single image from the report domain. Without a subop, the request is the accept or decline
 * postback: the choice is stored through an Xpc call and the reply is a JavaScript snippet that
 * navigates away or shows an error. The handler returns true on every path.
 */
package norbelio.skypepi.requestHandlers;

import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;

import norbelio.skypepi.productionHelpers.StudentFunctionsMenuProductionHelper;
import norbelio.skypepi.util.BcCache;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdRequestHandler;

/**
 * Prepare Code of Conduct for displaying
 */
public class ProcessCOCRequestHandler extends WbdRequestHandler {

    @Override
    public boolean handler(UimHelper uh, String widgetId, String method) throws UiModuleException, ServletException, IOException {

    	String subop = uh.getRequestValue("subop");
    	if("generateReport".equals(subop)){
    		generateReport(uh);
    	} else if("renderImage".equals(subop)){
    		
    		renderImage(uh);
    		
    	} else {

            HttpServletRequest req = uh.getRequest();

            /*
             * Get the request when user postback
             */
            String status = uh.getRequestValue("value");
            // With no sign-on id in the session the id is 0, and that 0 is what gets sent to
            // updateUserTC.
            Integer id = WebUtil.getAttributes(req, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
            // a page of this site only, kept inside the script's quotes
            String notAcceptedNavi = WebUtil.localUrl(WebUtil.getParam(uh.getRequest(), "notAccNav", ""), "/ttsvr/home").replace("'", "%27");

            System.out.println("status : " + status);
            //--------------------------------------------------------------
            // status of response postback
            //--------------------------------------------------------------
            // an acceptance that could not be stored is answered as an error
            if (status != null && status.equals("yes") && updateUserTC(uh, "" + id, "true", "2013-01-09")) {
                String fLink = StudentFunctionsMenuProductionHelper.getSkyForumLink(uh);

                WebUtil.setAttribute(req, DataBlockUtil.SESSION_VARIABLE.COC_ACCEPTED, "true");

                notAcceptedNavi = "window.location.href='" + notAcceptedNavi + "'";
                // The script first navigates to the chosen local page and then points the
                // #forum-link element at the forum link.
                renderJavascript(uh.getResponse(), notAcceptedNavi + "; jQuery(\"#forum-link\").attr('href','" + fLink + "')" );
            } else if (status != null && status.equals("no")) {
                // The result is not checked here, so the redirect is sent whether or not the
                // decline was stored.
                updateUserTC(uh, "" + id, "false", "2013-01-09");

                notAcceptedNavi = "window.location.href='" + notAcceptedNavi + "'";
                renderJavascript(uh.getResponse(), notAcceptedNavi);
            } else {
                // Reached for a missing or unknown value and for an acceptance that could not be
                // stored; it shows the error div and hides the progress indicator after 1000 ms.
                renderJavascript(uh.getResponse(), "jQuery('#divErrorMessage').show(); setTimeout(\"Progress.hideProgress();\", 1000)");
            }

        }
        return true;
    }

    /**
     * Set confirmed status update
     * @param personID : personId
     * @param isAcceptedTC : true/false
     * @param dateTime : yyyy-mm-dd
     * @return whether the status was stored
     */
    private boolean updateUserTC(UimHelper uh, String personID, String isAcceptedTC, String dateTime) {
        try {
            Xpc xpc = uh.getXpc();
            xpc.start("pepi.ws.generalMethod", "updateUserTCs");
            xpc.attrib("personID", personID);
            xpc.attrib("acceptedTCs", isAcceptedTC);
            xpc.attrib("date", dateTime);
            // Success means the Xpc reply's root type is anything but "failed"; any exception also
            // yields false.
            return !"failed".equals(xpc.run().getRootType());
        } catch (Exception e) {
            logger.error("updateUserTC() " + e.fillInStackTrace());
            return false;
        }
    }

    /**
     * The writer is flushed but not closed, and println appends a line separator after the script.
     */
    private void renderJavascript(HttpServletResponse response, String script) throws IOException {
        response.setContentType("text/javascript");
        PrintWriter pw = response.getWriter();
        pw.println(script);
        pw.flush();
    }
    
    private void generateReport(UimHelper uh){
        logger.debug("generateReport() start...");
    	HttpServletRequest req = uh.getRequest();
    	try {
            /*
             * Check if user has logged in
             */
            Boolean isLogged = Boolean.valueOf(WebUtil.getAttributes(req, DataBlockUtil.SESSION_VARIABLE.IS_LOGGED, "false"));
            // A signed-out user is redirected home and nothing else runs; if this check itself
            // throws, the error is logged and execution continues into the report fetch.
            if (!isLogged) {
                HttpServletResponse res = uh.getResponse();
                res.sendRedirect("/ttsvr/home");
                return;
            }

        } catch (Exception e) {
            logger.error("generateReport() " + e.fillInStackTrace());
        }


        try {

            String lang = uh.getRequestValue("lang");
            String contentType = uh.getRequestValue("format");
            // A non-empty format parameter selects HTML and leaves the URL suffix empty; an absent
            // or empty one appends "&rs:Format=pdf". For example, format=html gives "", while no
            // format gives the PDF suffix.
            if (contentType instanceof String && !"".equals(contentType)) {
            	contentType = "";
            } else {
            	contentType = "&rs:Format=pdf";
            }
            BcCache.initialiseIfNecessary();
            String reportUser = BcCache.getDecryptedProperty("reportUser");
            String reportPass = BcCache.getDecryptedProperty("reportPass");
            String reportUrl =  "";
            
        	// Only the exact value en_EN picks the English report URL; any other language uses the
        	// localised one.
        	if (lang.equals("en_EN")) {
        		reportUrl = BcCache.getProperty("cocReportUrl-en");

            } else {
            	reportUrl = BcCache.getProperty("cocReportUrl-loc");
            } 
            String reportDomain = BcCache.getProperty("reportDomain");
            
            logger.info("reportUrl : " + reportUrl);
            logger.info("reportUser : " + reportUser);
            

            // Create an instance of HttpClient.
            HttpClient client = new HttpClient();

            // Set the report server credentials.
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(reportUser, reportPass);
            client.getState().setCredentials(AuthScope.ANY, credentials);

            // Create a method instance.
            PostMethod mtd = new PostMethod(reportUrl + contentType);
            mtd.setDoAuthentication(true);

            InputStream fis = null;
            // Get HTTP status code.
            int status = client.executeMethod(mtd);
            // Any status other than 200 leaves the response unwritten.
            if (status == 200) {
                fis = mtd.getResponseBodyAsStream();
              
                // An empty suffix marks HTML mode, chosen above when a format parameter was given.
                if ("".equals(contentType)) {
                	
                	
                	
                    // The body is decoded with the charset the report server declared and rebuilt
                    // line by line, each line ending in "\n".
                    BufferedReader br = new BufferedReader(new InputStreamReader(fis, mtd.getResponseCharSet()));
                    StringBuffer sb = new StringBuffer();

                    String line;
                    while ((line = br.readLine()) != null)
                    {
                        sb.append(line).append("\n");
                    }

                   
                	uh.getResponse().setHeader("Content-Type", "text/xml; charset=iso-8859-1");
                	uh.getResponse().setContentType("text/html");
                	String content = sb.toString();
                	// Load the report server's images through renderImage, which adds the report credentials
                	String imageLink = "src=\"?op=" + URLEncoder.encode(uh.getRequestValue("op"), StandardCharsets.UTF_8) + "&amp;subop=renderImage&amp;imageUrl=";
                	content = Pattern.compile("src=\"(https?://" + Pattern.quote(reportDomain) + "/[^\"]*)\"").matcher(content).replaceAll(image ->
                			Matcher.quoteReplacement(imageLink + URLEncoder.encode(image.group(1).replace("&amp;", "&"), StandardCharsets.UTF_8) + "\""));
                    uh.getResponse().getWriter().print(content);
                    uh.getResponse().getWriter().flush();
                    uh.getResponse().getWriter().close();
                    mtd.releaseConnection();
                    return;
                }
                
                uh.getResponse().setHeader("Content-Disposition", "attachment; filename=\"Code of Conduct.pdf\"");
                uh.getResponse().setHeader("Content-Type", " application/force-download");
                // Each setHeader replaces the previous Content-Type, so the value sent is the last
                // one, application/download.
                uh.getResponse().setHeader("Content-Type", "application/octet-stream");
                uh.getResponse().setHeader("Content-Type", "application/download");
                uh.getResponse().setHeader("Content-Description", "File Transfer");
                ServletOutputStream bos = uh.getResponse().getOutputStream();
                // The body is copied in 1024-byte chunks; a read error partway through is logged,
                // and the partial output is still flushed and closed.
                byte[] buf = new byte[1024];
                try {
                    int readNum;
                    while ((readNum = fis.read(buf)) != -1) {
                        bos.write(buf, 0, readNum);
                    }
                } catch (IOException ex) {
                    logger.error("An error has occured while converting image to bytes!" + ex.getMessage());
                }
                mtd.releaseConnection();
                bos.flush();
                bos.close();
            }

        } catch (Exception e) {
            logger.error("generateReport() " + e.fillInStackTrace());
        } finally {
            logger.debug("generateReport() end...");
        }
    
    }
  
    
    private void renderImage(UimHelper uh){
        logger.debug("renderImage() start...");
    	
        try {

            String imageUrl = uh.getRequestValue("imageUrl");
            BcCache.initialiseIfNecessary();
            String reportUser = BcCache.getDecryptedProperty("reportUser");
            String reportPass = BcCache.getDecryptedProperty("reportPass");
            String reportDomain = BcCache.getProperty("reportDomain");
            // Only for a signed-in user, and only from the report server
            Boolean isLogged = Boolean.valueOf(WebUtil.getAttributes(uh.getRequest(), DataBlockUtil.SESSION_VARIABLE.IS_LOGGED, "false"));
            if (!isLogged || imageUrl == null || !imageUrl.matches("https?://" + Pattern.quote(reportDomain) + "/.*")) {
                return;
            }
           
            // Create an instance of HttpClient.
            HttpClient client = new HttpClient();

            // Set the report server credentials, for the report server only.
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(reportUser, reportPass);
            URI reportServer = new URI("http://" + reportDomain);
            // The credentials are scoped to the report domain's host and port; when reportDomain
            // names no port, getPort returns -1, which AuthScope treats as any port.
            client.getState().setCredentials(new AuthScope(reportServer.getHost(), reportServer.getPort()), credentials);

            // Create a method instance.
            PostMethod mtd = new PostMethod(imageUrl);
            mtd.setDoAuthentication(true);

            InputStream fis = null;
            // Get HTTP status code.
            int status = client.executeMethod(mtd);
            if (status == 200) {
                fis = mtd.getResponseBodyAsStream();
              
                // The reply is always labelled image/jpeg, whatever the report server returned.
                uh.getResponse().setContentType("image/jpeg");
                ServletOutputStream bos = uh.getResponse().getOutputStream();
             
                byte[] buf = new byte[1024];
                try {
                    int readNum;
                    while ((readNum = fis.read(buf)) != -1) {
                        bos.write(buf, 0, readNum);
                        logger.info(" ---- Read " + readNum + " bytes. ----- ");
                    }
                } catch (IOException ex) {
                	
                    logger.error("An error has occured while converting image to bytes!" + ex.getMessage());
                }
                mtd.releaseConnection();
                bos.flush();
                bos.close();
            }

        } catch (Exception e) {
            logger.error("renderImage() " + e.fillInStackTrace());
        } finally {
            logger.debug("enclosing_method() end...");
        }
    
    }
}
