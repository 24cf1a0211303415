// Stand-in for the page framework (norbelio.wbd): the size a widget takes on the page.
package norbelio.wbd;

/**
 * Size of a widget on the page.
 */
public class WbdSizeInfo {

	private static final WbdSizeInfo UNKNOWN = new WbdSizeInfo();

	private WbdSizeInfo() {
	}

	/**
	 * @return the size of a widget whose size is not known in advance
	 */
	public static WbdSizeInfo unknownSizeInfo() {
		return UNKNOWN;
	}
}
