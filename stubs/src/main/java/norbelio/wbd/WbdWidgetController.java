// Stand-in for the page framework (norbelio.wbd): the controller class of a widget, run by page generation.
package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

/**
 * A widget's controller: defines its properties and renders it for each generation mode.
 * The host servlet's {@code /ttsvr/generate/<navpointId>} calls, per widget: {@code init},
 * {@code getCodeInserters}, {@code getLabel}, {@code getSizeInfo}, then one render method.
 */
public abstract class WbdWidgetController {

	/**
	 * Define the widget's properties.
	 * @param instance the widget
	 * @throws WbdException failure
	 */
	protected abstract void init(WbdWidget instance) throws WbdException;

	/**
	 * Add the code the widget needs in the page.
	 * @param generator the generation
	 * @param instance the widget
	 * @param ud the request
	 * @param codeInserterList where to add it
	 * @throws WbdException failure
	 */
	public abstract void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException;

	/**
	 * @param instance the widget
	 * @return the widget's label
	 * @throws WbdException failure
	 */
	public abstract String getLabel(WbdWidget instance) throws WbdException;

	/**
	 * @param generator the generation
	 * @param instance the widget
	 * @return the widget's size
	 * @throws WbdException failure
	 */
	public abstract WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException;

	/**
	 * Render for the preview.
	 * @param generator the generation
	 * @param instance the widget
	 * @param ud the request
	 * @param rh where to render
	 * @throws WbdException failure
	 */
	public abstract void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh) throws WbdException;

	/**
	 * Render for the page designer.
	 * @param generator the generation
	 * @param instance the widget
	 * @param ud the request
	 * @param rh where to render
	 * @throws WbdException failure
	 */
	public abstract void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh) throws WbdException;

	/**
	 * Render the production JSP.
	 * @param generator the generation
	 * @param instance the widget
	 * @param ud the request
	 * @param rh where to render
	 * @throws Exception failure
	 */
	public abstract void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud,
			WbdRenderHelper rh) throws Exception;
}
