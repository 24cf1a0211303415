// Stand-in for the page framework (norbelio.wbd): the code inserters a widget asks for.
package norbelio.wbd;

import java.util.ArrayList;
import java.util.List;

/**
 * The code inserters collected from the widgets of a page.
 */
public class CodeInserterList {

	private final List<CodeInserter> inserters = new ArrayList<CodeInserter>();

	CodeInserterList() {
	}

	/**
	 * Add code inserters, in order (nulls are skipped).
	 * @param codeInserters the inserters
	 */
	public void add(CodeInserter... codeInserters) {
		if (codeInserters == null) {
			return;
		}
		for (CodeInserter c : codeInserters) {
			if (c != null) {
				inserters.add(c);
			}
		}
	}

	List<CodeInserter> getInserters() {
		return inserters;
	}
}
