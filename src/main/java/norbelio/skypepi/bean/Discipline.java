package norbelio.skypepi.bean;

import com.dinaa.data.XData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * A discipline (faculty) of the course catalogue, with its courses.
 * 
 */
public class Discipline {

	private static final Logger logger = LoggerFactory.getLogger(Discipline.class);

	private String disciplineId = "";
	private List<Course> courses = new ArrayList<Course>();

	/**
	 * Reads a <code>Discipline</code> row of the course data.
	 * @param node the row, with a child element per column
	 */
	public Discipline(Node node) {
		try {
			XData data = new XData(node);
			disciplineId = data.getText("DisciplineID");
		} catch (Exception e) {
			logger.error(" - Discipline() " + e.fillInStackTrace());
		}
	}

	/**
	 * @return the discipline id
	 */
	public String getDisciplineId() {
		return disciplineId;
	}

	/**
	 * @return the courses of this discipline
	 */
	public List<Course> getCourses() {
		return courses;
	}
}
