package norbelio.skypepi.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.skypepi.productionHelpers.ChangePasswordProductionHelper;
import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.JavascriptCodeInserter;
import norbelio.wbd.PageImportCodeInserter;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

/**
 * Design mode adds only CSS and preview mode only JavaScript. Production and controller modes add
 * the JavaScript, the production helper and the import of the helper's class.
 */
public class ChangePasswordWidget extends WbdWidgetController {

	/** Snippet - The preview step (rendered at generation) */
	static private final String SNIPPET_PREVIEW = "changePassword_preview.html";
	
	/** Snippet - The DESIGN step (rendered at generation) */
	static private final String SNIPPET_DESIGN = "changePassword_design.html";

	/** Snippet - The production JSP (rendered at generation) */
	static private final String SNIPPET_PRODUCTION = "changePassword_production.jsp";
	
	
	/**
	 * Whether production rendering goes through the production helper.
	 */
	static private final boolean USE_PRODUCTION_HELPER = true;
	
	/**
	 * elementId is the only property. getSnippetParams passes no values to the snippets.
	 */
	protected void init(WbdWidget instance) throws WbdException {
		
		// The element id for the outer div
		instance.defineProperty(new WbdStringProperty("elementId", null, "Id", ""));
	}

	
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance,
			UimData ud, CodeInserterList codeInserterList) throws WbdException {

		// What mode are we operating in
		WbdGenerator.GenerationMode mode = generator.getMode();
		if (mode == WbdGenerator.GenerationMode.DESIGN) {
			
			// Add some custom CSS into the section.
			// This will replace the default one that is inserted.
			CodeInserter[] arr = {
					new StylesheetCodeInserter(generator, instance, "changePassword_cssHeader.css")
			};
			codeInserterList.add(arr);

		} else if (mode == WbdGenerator.GenerationMode.PREVIEW) {
		
			// Add some custom Javascript into the section (while testing)
			CodeInserter[] arr = {
					new JavascriptCodeInserter(generator, instance, "changePassword_jsHeader.js")
			};
			codeInserterList.add(arr);
			
		} else if (mode == WbdGenerator.GenerationMode.PRODUCTION || generator.getMode() == WbdGenerator.GenerationMode.CONTROLLER) {
			
			CodeInserter[] arr = {
					new JavascriptCodeInserter(generator, instance, "changePassword_jsHeader.js")
			};
			codeInserterList.add(arr);
			
			if (USE_PRODUCTION_HELPER) {
				// The production helper receives no snippet parameters.
				SnippetParam productionHelperParams[] = null;
				// The generated page refers to ChangePasswordProductionHelper by its class name,
				// so renaming or moving that class changes the generated code.
				codeInserterList.add(WbdProductionHelper.codeInserter(instance, ChangePasswordProductionHelper.class.getName(), productionHelperParams));
				// Create the CodeInserter to import the page
				codeInserterList.add(new PageImportCodeInserter(ChangePasswordProductionHelper.class.getName()));
			}
		}
	}

	
	public String getLabel(WbdWidget instance) throws WbdException {
		 return "Change Password";
	}

	
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance)
			throws WbdException {
		// The size is left unknown, so the widget gives no fixed dimensions.
		return WbdSizeInfo.unknownSizeInfo();
	}

	
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh) throws WbdException {
			rh.renderSnippetForStaticPage(generator, instance, SNIPPET_PREVIEW, getSnippetParams(generator, instance, ud));
	}

	
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh) throws WbdException {
			rh.renderSnippetForStaticPage(generator, instance, SNIPPET_DESIGN, getSnippetParams(generator, instance, ud));
	}

	/**
	 * Render for the production server.
	 */
	
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud,
			WbdRenderHelper rh) throws Exception {
		
		// With USE_PRODUCTION_HELPER false, nothing at all is rendered for production.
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

	/**
	 * Returns an empty array, so the snippets get no values from this widget.
	 */
	private SnippetParam[] getSnippetParams(WbdGenerator generator, WbdWidget widget, UimData ud)
			throws WbdException {
		SnippetParam[] params = {
		};
		return params;
	}
}
