// Stand-in for the page framework (norbelio.wbd): a value substituted for [[name]] in a snippet.
package norbelio.wbd;

/**
 * A snippet parameter: {@code [[name]]} in the snippet is replaced by the value.
 */
public class SnippetParam {

	private final String name;
	private final String value;

	/**
	 * @param name the parameter name
	 * @param value its value (null: empty)
	 */
	public SnippetParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	String getName() {
		return name;
	}

	String getValue() {
		return value;
	}
}
