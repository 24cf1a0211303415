// Stand-in for the page framework (norbelio.wbd): one run of page generation, in one mode.
package norbelio.wbd;

/**
 * A generation run of a page's widgets.
 */
public class WbdGenerator {

	/**
	 * What is being generated.
	 */
	public static enum GenerationMode {
		/** The page designer's view. */
		DESIGN,
		/** A static preview. */
		PREVIEW,
		/** The production JSP. */
		PRODUCTION,
		/** The production controller. */
		CONTROLLER
	}

	private final GenerationMode mode;

	WbdGenerator(GenerationMode mode) {
		this.mode = mode;
	}

	/**
	 * @return what is being generated
	 */
	public GenerationMode getMode() {
		return mode;
	}
}
