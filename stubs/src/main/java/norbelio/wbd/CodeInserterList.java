// Stand-in for the page framework (norbelio.wbd): the code inserters a widget asks for.
package norbelio.wbd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The code inserters collected from the widgets of a page.
 */
public class CodeInserterList {

	private final List<CodeInserter> inserters = new ArrayList<CodeInserter>();

	CodeInserterList() {
	}

	/**
	 * Add code inserters, in order.
	 * @param codeInserters the inserters
	 */
	public void add(CodeInserter... codeInserters) {
		Collections.addAll(inserters, codeInserters);
	}

	List<CodeInserter> getInserters() {
		return inserters;
	}
}
