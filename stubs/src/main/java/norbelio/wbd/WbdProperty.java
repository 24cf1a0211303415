// Stand-in for the page framework (norbelio.wbd): what the properties a widget controller defines have in common.
package norbelio.wbd;

/**
 * A property of a widget, defined in the controller's {@code init}: its name and default value.
 */
public abstract class WbdProperty {

	private final String name;
	private final String dflt;

	WbdProperty(String name, String dflt) {
		this.name = name;
		this.dflt = dflt;
	}

	String getName() {
		return name;
	}

	String getDefault() {
		return dflt;
	}
}
