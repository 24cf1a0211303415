package norbelio.skypepi.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.ecommerce.AutomaticUrlParametersMode;
import norbelio.ecommerce.RoutingUIM;
import norbelio.skypepi.productionHelpers.ViewReceiptsProductionHelper;
import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.JavascriptCodeInserter;
import norbelio.wbd.PageImportCodeInserter;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;

/**
 * Controller for the receipts widget. The preview and designer show a static HTML snippet, while
 * production renders a JSP snippet through ViewReceiptsProductionHelper.
 */
public class ViewReceiptsWidget extends WbdWidgetController {

	private static final String SNIPPET_PREVIEW = "viewReceipts_preview.html";
	private static final String SNIPPET_PRODUCTION = "viewReceipts_production.jsp";
	/**
	 * Always true here. If it were false, no helper inserters would be added and renderForJSP
	 * would throw.
	 */
	private static final boolean USE_PRODUCTION_HELPER = true;

	/**
	 * Get ready to edit the properties, initialising them where relevant.
	 */
	protected void init(WbdWidget instance) throws WbdException {

				instance.defineProperty(new WbdStringProperty("elementId", null, "Id", ""));
				// "previewReceipts" is the key getSnippetParams reads and also the parameter name
				// the snippets see.
				instance.defineProperty(new WbdNavPointProperty("previewReceipts", null, "Preview Receipts", ""));
			
	}
	

	/**
	 * Only PRODUCTION and CONTROLLER modes get the script and helper, so the preview snippet must
	 * work without them.
	 */
	public void getCodeInserters(WbdGenerator generator,
			WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException {

		// It's only in production or controller mode that we want the helper class
		if (generator.getMode() == WbdGenerator.GenerationMode.PRODUCTION
				|| generator.getMode() == WbdGenerator.GenerationMode.CONTROLLER) {

			CodeInserter arr[] = {
					// Javascript used by this widget
					new JavascriptCodeInserter(generator, instance,
							"viewReceipts_jsHeader.js") };
			codeInserterList.add(arr);

			// Add the production helper, which will be called to generate
			// the jsp tags.
			if (USE_PRODUCTION_HELPER) {
				// No parameters go to the helper here. The resolved URL arrives later through
				// beforeProductionCode in renderForJSP.
				SnippetParam params[] = null;
				codeInserterList.add(WbdProductionHelper.codeInserter(instance,
						ViewReceiptsProductionHelper.class.getName(), params));
				codeInserterList.add(
						new PageImportCodeInserter(ViewReceiptsProductionHelper.class
								.getName()));
			}
		}
	}

	
	public String getLabel(WbdWidget instance) throws WbdException {
		return "View Receipts";
	}

	
	public WbdSizeInfo getSizeInfo(WbdGenerator generator,
			WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}

	
	/**
	 * Generate a simple rendition of this widget for display in the
	 * preview screen. This should not include any active fields that
	 * might interfere with loading the preview page into the
	 * Administration screen.
	 *
	 * @param generator
	 * @param instance
	 * @param ud
	 * @param rh
	 * @throws WbdException
	 */
	public void renderForPreview(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh) throws WbdException {
		// The preview resolves the navpoint to a URL too, so it needs a UimData that RoutingUIM
		// can route with.
		rh.renderSnippetForStaticPage(generator, instance,
				SNIPPET_PREVIEW, getSnippetParams(generator, instance, ud));
	}

	
	/**
	 * Show this widget as it will appear in the designer.
	 *
	 * This uses the same snippet as the preview.
	 *
	 * @param generator
	 * @param instance
	 * @param ud
	 * @param rh
	 * @throws WbdException
	 */
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh) throws WbdException {
		rh.renderSnippetForStaticPage(generator, instance,
				SNIPPET_PREVIEW, getSnippetParams(generator, instance, ud));
	}

	
	/**
	 * Generate the full code for this module that will allow the content to be
	 * sent to the web browser.
	 *
	 * @param generator
	 * @param instance
	 * @param ud
	 * @param rh
	 * @throws Exception
	 */
	public void renderForJSP(WbdGenerator generator, WbdWidget instance,
			UimHelper ud, WbdRenderHelper rh) throws Exception {

		// The calls must run in this order: before, snippet, after. The return skips the exception
		// below.
		if (USE_PRODUCTION_HELPER) {
			// Call the production helper to render the html
			// into a buffer somewhere.
			rh.beforeProductionCode(generator, instance,
					getSnippetParams(generator, instance, ud), true);

			// Call the snippet for the production widget
			rh.renderSnippetForProduction(generator, instance,
					SNIPPET_PRODUCTION);

			// We're finished with the html generation
			rh.afterProductionCode(generator, instance);
			return;
		}

		throw new Exception("renderForProduction() - snippet processing not implemented");
	}

	
	private SnippetParam[] getSnippetParams(WbdGenerator generator,
			WbdWidget instance, UimData ud) throws WbdException {
		// Resolve the configured navpoint to a URL and pass it to the snippet.
		String previewReceipts = instance.getFinalProperty(generator,
				"previewReceipts");
		// A missing property is normalised to "" before routing.
		previewReceipts = WidgetHelper.getDefaultIfEmpty(previewReceipts, "");
		// There is no empty check here, so an unset navpoint still goes through navpointUrl.
		previewReceipts = RoutingUIM.navpointUrl(ud,
				previewReceipts, AutomaticUrlParametersMode.NO_AUTOMATIC_URL_PARAMETERS);
		// The snippets read this value under the name "previewReceipts".
		SnippetParam params[] = { new SnippetParam("previewReceipts", previewReceipts) };
		return params;
	}

}
