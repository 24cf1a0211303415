// Stand-in for the page framework (norbelio.wbd): a text property a widget controller defines.
package norbelio.wbd;

/**
 * A text property of a widget, defined in the controller's {@code init}.
 */
public class WbdStringProperty extends WbdProperty {

	/**
	 * @param name the property name
	 * @param description not used
	 * @param label the label shown in the designer (not used)
	 * @param dflt the default value
	 */
	public WbdStringProperty(String name, String description, String label, String dflt) {
		super(name, dflt);
	}
}
