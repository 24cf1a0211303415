package norbelio.skypepi.util;

import java.util.Iterator;

import norbelio.wbd.Navpoint;

/**
 * Navpoint helper class for the widgets and their production helpers.
 * 
 */
public class WidgetUtil {

	/**
	 * Gets the first child of a navpoint.
	 * @param navpoint the navpoint, may be null
	 * @return its first child, or null when it has none
	 */
	public static Navpoint getFirstChild(Navpoint navpoint) {
		if (navpoint == null) {
			return null;
		}
		Iterator<Navpoint> children = navpoint.getChildren().iterator();
		return children.hasNext() ? children.next() : null;
	}

	/**
	 * Gets the navpoint among <code>children</code> that is
	 * <code>current</code> or one of its ancestors.
	 * @param children the top-level navpoints (e.g. the menu's tabs)
	 * @param current the navpoint being shown, may be null
	 * @return the matching navpoint, or null when none matches
	 */
	public static Navpoint getParentNavpoint(Iterable<Navpoint> children, Navpoint current) {
		if (current == null) {
			return null;
		}
		for (Navpoint child : children) {
			if (contains(child, current)) {
				return child;
			}
		}
		return null;
	}

	/*
	 * Whether navpoint is target or has it among its descendants.
	 */
	private static boolean contains(Navpoint navpoint, Navpoint target) {
		if (navpoint.getId().equals(target.getId())) {
			return true;
		}
		for (Navpoint child : navpoint.getChildren()) {
			if (contains(child, target)) {
				return true;
			}
		}
		return false;
	}
}
