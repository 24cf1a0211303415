/*
 * Joins the event ids posted as event_1 up to event_N, with N taken from the eventCount parameter,
 * into one comma separated string and stores it as the placement events attribute through
 * WebUtil.setAttribute.
 */
package norbelio.skypepi.requestHandlers;

import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdRequestHandler;

/**
 * Prepare placements to display in student functions
 */
public class PlacementTestListRequestHandlerRequestHandler extends WbdRequestHandler{

    Logger logger = LoggerFactory.getLogger(PlacementTestListRequestHandlerRequestHandler.class);

    @Override
    public boolean handler(UimHelper uh, String widgetId, String method)
            throws UiModuleException, ServletException, IOException {
        try {

            /*
             * Collect the selected event ids into a comma separated list
             */
            HttpServletRequest req = uh.getRequest();
            // A missing eventCount defaults to "0", so the loop is skipped and an empty string is
            // stored; a non-numeric value makes valueOf throw, and the catch below logs it and
            // stores nothing.
            int eventCount = Integer.valueOf(WebUtil.getParam(req, "eventCount", "0"));
            StringBuffer events = new StringBuffer();
            for (int i=1; i<=eventCount; i++) {
                String eventId = req.getParameter("event_" + i);
                // A missing event_i parameter is null and fails instanceof, so gaps are skipped:
                // event_1="12", no event_2, event_3="40" gives "12,40".
                if (eventId instanceof String) {
                    events.append((events.length() > 0) ? "," : "").append(eventId);
                }
            }
            WebUtil.setAttribute(req, DataBlockUtil.SESSION_VARIABLE.PLACEMENT_EVENTS, events.toString());

        } catch (Exception e) {
            logger.error(" - handler() " + e.fillInStackTrace());
        }
        // False is returned whether or not storing succeeded.
        return false;
    }
}
