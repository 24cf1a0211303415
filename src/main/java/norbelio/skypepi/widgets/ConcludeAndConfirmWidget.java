/*
 * Widget controller that places a conclude-and-confirm step on generated pages, with a
 * configurable element id, redirect navpoint and cancel navpoint. For production and controller
 * generation it registers a script, a stylesheet, the ConcludeAndConfirmProductionHelper and that
 * helper's page import. Preview and designer both render the same static preview snippet. At JSP
 * rendering, the production snippet sits between the helper's before and after code, and the
 * before code receives the snippet parameters. getSnippetParams builds those parameters: the
 * request handler id for the concludeAndConfirm operation and the two navpoint property values.
 */
package norbelio.skypepi.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.skypepi.productionHelpers.ConcludeAndConfirmProductionHelper;
import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.JavascriptCodeInserter;
import norbelio.wbd.PageImportCodeInserter;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

public class ConcludeAndConfirmWidget  extends WbdWidgetController {

	/** Snippet - The preview step (rendered at generation) */
	static private final String SNIPPET_PREVIEW = "concludeAndConfirm_preview.html";

	/** Snippet - The production JSP (rendered at generation) */
	static private final String SNIPPET_PRODUCTION = "concludeAndConfirm_production.jsp";
	
	/**
	 * Whether production rendering goes through the production helper.
	 */
	static private final boolean USE_PRODUCTION_HELPER = true;
	
	/**
	 * getSnippetParams reads the two navpoint properties back by name, so renaming either one here
	 * means renaming it there too.
	 */
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("elementId", null, "Id", ""));
		instance.defineProperty(new WbdNavPointProperty("navpointId", null, "Redirect Navpoint", ""));
		instance.defineProperty(new WbdNavPointProperty("cancelNavpointId", null, "Cancel Navpoint", ""));
	}


	
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance,
			UimData ud, CodeInserterList codeInserterList) throws WbdException {

		// What mode are we operating in
		WbdGenerator.GenerationMode mode = generator.getMode();
		// Design and preview modes get no inserters at all from this method.
		if (mode == WbdGenerator.GenerationMode.PRODUCTION || generator.getMode() == WbdGenerator.GenerationMode.CONTROLLER) {
			
			CodeInserter[] arr = {
					new JavascriptCodeInserter(generator, instance, "concludeAndConfirm_jsHeader.js"),
					new StylesheetCodeInserter(generator, instance, "concludeAndConfirm_cssHeader.css")
			};
			codeInserterList.add(arr);
			
			if (USE_PRODUCTION_HELPER) {
				// The helper inserter gets no parameters here; renderForJSP passes the snippet
				// values through beforeProductionCode instead.
				SnippetParam productionHelperParams[] = null;
				codeInserterList.add(WbdProductionHelper.codeInserter(instance, ConcludeAndConfirmProductionHelper.class.getName(), productionHelperParams));
				// Create the CodeInserter to import the page
				codeInserterList.add(new PageImportCodeInserter(ConcludeAndConfirmProductionHelper.class.getName()));
			}
		}
	}

	
	public String getLabel(WbdWidget instance) throws WbdException {
		 return "ConcludeAndConfirm";
	}

	
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance)
			throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}

	
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh) throws WbdException {
			rh.renderSnippetForStaticPage(generator, instance, SNIPPET_PREVIEW, getSnippetParams(generator, instance, ud));
	}

	
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh) throws WbdException {
			// The designer shows the same preview snippet as renderForPreview, since no separate
			// design snippet is defined.
			rh.renderSnippetForStaticPage(generator, instance, SNIPPET_PREVIEW, getSnippetParams(generator, instance, ud));
	}

	
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud,
			WbdRenderHelper rh) throws Exception {
		
		// beforeProductionCode gets the same parameter set the preview snippet uses, so preview
		// and production see identical values.
		if (USE_PRODUCTION_HELPER) {
			// Add some code to be added at the top and bottom of the generated page
			// to start/stop the page rendering.
			rh.beforeProductionCode(generator, instance, getSnippetParams(generator, instance, ud), true);
			
			// Render the snippet for the page
			rh.renderSnippetForProduction(generator, instance, SNIPPET_PRODUCTION);
			
			// Add some code to be added at the top and bottom of the generated page
			// to start/stop the page rendering.
			rh.afterProductionCode(generator, instance);
		}
	}

	private SnippetParam[] getSnippetParams(WbdGenerator generator, WbdWidget widget, UimData ud)
				throws WbdException {
		// Resolves the generated request handler id for the name concludeAndConfirm; the snippets
		// see it under the name concludeAndConfirmOp.
		String concludeAndConfirmHandler = widget.getRequestHandlerId(generator, "concludeAndConfirm");

		// These names must match those defined in init, and the snippets receive the values under
		// the same names.
		String navpointId = widget.getProperty("navpointId", null);
		String cancelNavpointId = widget.getProperty("cancelNavpointId", null);

		SnippetParam[] params = {
		        new SnippetParam("concludeAndConfirmOp", concludeAndConfirmHandler),
		        new SnippetParam("navpointId", navpointId),
		        new SnippetParam("cancelNavpointId", cancelNavpointId)
		};
		return params;
	}
	
}
