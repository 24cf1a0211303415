package norbelio.skypepi.util;

/**
 * Names of the data blocks the portal keeps in the HTTP session.
 * 
 */
public class DataBlockUtil {

	/**
	 * Session variables, read and written through {@link WebUtil}.
	 * <p>
	 * SIGN_ON_ID and SIGN_ON_PARENT hold digit Strings, IS_LOGGED "true",
	 * IS_PARENT a Boolean, PERSON a FetchPerson, ENROLMENTS a List of
	 * Enrolment and ENROLMENT_AMOUNT a Double; the others hold Strings.
	 */
	public static enum SESSION_VARIABLE {
		SIGN_ON_ID("skypepi.signOnId"),
		SIGN_ON_PARENT("skypepi.signOnParent"),
		IS_LOGGED("skypepi.isLogged"),
		IS_PARENT("skypepi.isParent"),
		FIRSTTIME_LOGGED("skypepi.firstTimeLogged"),
		PERSON("skypepi.person"),
		LANGUAGE("skypepi.language"),
		COC_ACCEPTED("skypepi.cocAccepted"),
		FORUM_LINK("skypepi.forumLink"),
		COURSE_ID("skypepi.courseId"),
		COURSE_CATEGORY("skypepi.courseCategory"),
		PLACEMENT_EVENTS("skypepi.placementEvents"),
		ENROLMENTS("skypepi.enrolments"),
		ENROLMENT_AMOUNT("skypepi.enrolmentAmount"),
		STREAM_ID("skypepi.streamId"),
		ORIGIN_URL("skypepi.originUrl");

		private final String name;

		private SESSION_VARIABLE(String name) {
			this.name = name;
		}

		/**
		 * Gets the name the variable is kept under in the session.
		 * @return session attribute name
		 */
		public String getName() {
			return name;
		}
	}
}
