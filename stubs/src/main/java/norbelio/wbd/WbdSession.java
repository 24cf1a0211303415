// Stand-in for the page framework (norbelio.wbd): temporary objects of a user that last for the current request.
package norbelio.wbd;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import com.dinaa.xpc.XpcSecurity;

/**
 * Temporary objects per user, kept for the current request only: the host servlet clears
 * them when each request ends.
 */
public class WbdSession {

	private static final ThreadLocal<Map<XpcSecurity, Map<String, Object>>> OBJECTS =
			new ThreadLocal<Map<XpcSecurity, Map<String, Object>>>();

	private WbdSession() {
	}

	/**
	 * @param credentials the user
	 * @param name the object's name
	 * @return the object stored during this request, or null
	 */
	public static Object getTemporaryObjectValue(XpcSecurity credentials, String name) {
		Map<XpcSecurity, Map<String, Object>> all = OBJECTS.get();
		Map<String, Object> user = all == null ? null : all.get(credentials);
		return user == null ? null : user.get(name);
	}

	/**
	 * Store an object for the rest of this request.
	 * @param credentials the user
	 * @param name the object's name
	 * @param value the object
	 */
	public static void setTemporaryObjectValue(XpcSecurity credentials, String name, Object value) {
		Map<XpcSecurity, Map<String, Object>> all = OBJECTS.get();
		if (all == null) {
			all = new IdentityHashMap<XpcSecurity, Map<String, Object>>();
			OBJECTS.set(all);
		}
		Map<String, Object> user = all.get(credentials);
		if (user == null) {
			user = new HashMap<String, Object>();
			all.put(credentials, user);
		}
		user.put(name, value);
	}

	/** Forget every temporary object (the end of a request). */
	static void clear() {
		OBJECTS.remove();
	}
}
