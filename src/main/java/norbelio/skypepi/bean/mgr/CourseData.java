/*
 * Loads disciplines and courses from the course data service for a given end date and links each
 * course to its discipline. getCourseData reads every Discipline node first and then every Course
 * node, because addCourse looks up disciplines already collected. A discipline is kept only if its
 * name appears in a second response listing online disciplines, which is fetched once per instance
 * and cached.
 */
package norbelio.skypepi.bean.mgr;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import norbelio.misc.TtConfig;
import norbelio.skypepi.bean.Course;
import norbelio.skypepi.bean.Discipline;
import norbelio.skypepi.util.DateUtil;

public class CourseData {
	
	Logger logger =LoggerFactory.getLogger(CourseData.class);
	private List<Discipline> disciplines = new ArrayList<Discipline>();
	private List<Course> courses = new ArrayList<Course>();
	/**
	 * Holds the cached online disciplines response, which stays null until the first addDiscipline
	 * call fetches it.
	 */
	private XData onlineDisciplines;
	
	
	public CourseData() {
		
	}
	
	
	/**
	 * @param date  - String
	 * @return object CourseData
	 */
	public static CourseData getCourseData(String date) {
		
		// Any failure from login to parsing prints the stack trace and makes the method return
		// null instead of a partial result.
		try {
			
			CourseData cData=new CourseData();
			
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin",TtConfig.getInternalLoginName(),TtConfig.getInternalLoginPassword());
			Xpc xpc=new Xpc(xpcSecurity);
			xpc.start("pepi.ws.getCourseData", "getCourseData");
			xpc.attrib("EndDate",date);
			
			XData xdata = xpc.run();
			
			
			// Disciplines must be loaded before courses, since addCourse only links to disciplines
			// already in the list.
			XNodes disciplineNodes = xdata.getNodes("//Discipline");
			disciplineNodes.first();
			while(disciplineNodes.next()) {
							
				Node node=disciplineNodes.getCurrentNode();
				cData.addDiscipline(node);
			
			}
			
			
			XNodes courseNodes = xdata.getNodes("//Course");
			courseNodes.first();
			while(courseNodes.next()) {
							
				Node node=courseNodes.getCurrentNode();
				cData.addCourse(node);
				
				
			}
			
		return cData;
		
		} catch(Exception e) {
			e.printStackTrace();
			
		}
		
		return null;
		
	}

	private void addCourse( Node node) {
		
		Course course=new Course(node);
		
		Discipline discipline =searchDiscipline(course.getDisciplineId());
		
		// This is a null check. A course whose discipline was not kept is still added to the
		// course list, just with no discipline link.
		if(discipline instanceof Discipline) {
		
			discipline.getCourses().add(course);
			
			course.setDiscipline(discipline);
			
		}
		
		this.courses.add(course);
				
	}


	private void addDiscipline( Node node) {


		try{

			// The online lookup uses today's date, not the date given to getCourseData.
			String endDate =DateUtil.getCurrentDate();

			XData xdData = new XData(node);
			String discipline = xdData.getText("Name");

			// Only the first discipline triggers the remote call, and later disciplines reuse the
			// same response.
			if (this.onlineDisciplines == null) {

				XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin",TtConfig.getInternalLoginName(),TtConfig.getInternalLoginPassword());
				Xpc xpc=new Xpc(xpcSecurity);
				xpc.start("pepi.ws.getOnlineDisciplines", "getOnlineDisciplines");
				xpc.attrib("EndDate",endDate);

				 onlineDisciplines = xpc.run();

			}

			XNodes iDiscNode = onlineDisciplines.getNodes("//Discipline");
			iDiscNode.first();

			while(iDiscNode.next()) {

				Element elDiscipline = (Element)iDiscNode.getCurrentNode();
				String disciplineName = elDiscipline.getAttribute("Name");

				// Each matching online entry adds a new Discipline, so a name listed twice online
				// would be added twice.
				if (discipline.equals(disciplineName)) {

					this.disciplines.add(new Discipline(node));

				}




			}





		} catch (Exception e) {
			// A failure skips only this discipline, and getCourseData goes on with the next node.
			logger.error(" - addDiscipline() " +e.fillInStackTrace());
		}
}
	

/**
 * Linear scan that returns the first discipline with an equal ID, or null when none matches.
 */
private  Discipline searchDiscipline(String disciplineId) {
		
		Iterator<Discipline> iter=this.disciplines.iterator();
		
		while(iter.hasNext()) {
			
			Discipline discipline=iter.next();
			
			if(disciplineId.equals(discipline.getDisciplineId())) {
				
				return discipline;
			}
		}
		
		return null;
		
	}
	
	public List<Discipline> getDisciplines() {
		return disciplines;
	}
	public void setDisciplines(List<Discipline> disciplines) {
		this.disciplines = disciplines;
	}

	public List<Course> getCourses() {
		return courses;
	}

	public void setCourses(List<Course> courses) {
		this.courses = courses;
	}
	
	
	
}
