/*
 * Handler that reads nothing from the request, writes no response and simply returns false.
 */
package norbelio.skypepi.requestHandlers;

import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;

import java.io.IOException;

import javax.servlet.ServletException;

import norbelio.wbd.WbdRequestHandler;

public class ReloadCourseScheduleRequestHandler extends WbdRequestHandler {

    @Override
    public boolean handler(UimHelper uh, String widgetId, String method)
            throws UiModuleException, ServletException, IOException {


        return false;
    }
}
