package norbelio.skypepi.bean;

import com.dinaa.data.XData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * A course of the course catalogue.
 * 
 */
public class Course {

	private static final Logger logger = LoggerFactory.getLogger(Course.class);

	private String courseId = "";
	private String name = "";
	private String altName = "";
	private String description = "";
	private String disciplineDescription = "";
	private String disciplineId = "";
	private Discipline discipline;

	/**
	 * Reads a <code>Course</code> row of the course data.
	 * @param node the row, with a child element per column
	 */
	public Course(Node node) {
		try {
			XData data = new XData(node);
			courseId = data.getText("CourseID");
			name = data.getText("Name");
			altName = data.getText("AltName");
			description = data.getText("Description");
			disciplineDescription = data.getText("DisciplineDescription");
			disciplineId = data.getText("DisciplineID");
		} catch (Exception e) {
			logger.error(" - Course() " + e.fillInStackTrace());
		}
	}

	/**
	 * @param courseId course id
	 * @param name course name
	 * @param altName course name in the alternative language
	 * @param description course description
	 * @param disciplineDescription name of the course's discipline
	 * @param disciplineId id of the course's discipline
	 */
	public Course(String courseId, String name, String altName, String description,
			String disciplineDescription, String disciplineId) {
		this.courseId = courseId;
		this.name = name;
		this.altName = altName;
		this.description = description;
		this.disciplineDescription = disciplineDescription;
		this.disciplineId = disciplineId;
	}

	/**
	 * @return the course id
	 */
	public String getCourseId() {
		return courseId;
	}

	/**
	 * @return the course name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the course description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the name of the course's discipline
	 */
	public String getDisciplineDescription() {
		return disciplineDescription;
	}

	/**
	 * @return the id of the course's discipline
	 */
	public String getDisciplineId() {
		return disciplineId;
	}

	/**
	 * @param discipline the discipline the course belongs to
	 */
	public void setDiscipline(Discipline discipline) {
		this.discipline = discipline;
	}
}
