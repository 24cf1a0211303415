// Stand-in for the page framework (norbelio.wbd): a navpoint property a widget controller defines.
package norbelio.wbd;

/**
 * A navpoint property of a widget, defined in the controller's {@code init}.
 */
public class WbdNavPointProperty extends WbdProperty {

	/**
	 * @param name the property name
	 * @param description not used
	 * @param label the label shown in the designer (not used)
	 * @param dflt the default value
	 */
	public WbdNavPointProperty(String name, String description, String label, String dflt) {
		super(name, dflt);
	}
}
