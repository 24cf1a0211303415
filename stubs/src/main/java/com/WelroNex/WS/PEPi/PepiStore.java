// Stand-in for the PEPi student-management server: one in-memory store, seeded from /pepi-seed.xml, that answers the PEPi, SkyForum and lookup-list calls.
package com.WelroNex.WS.PEPi;

import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.message.MessageElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The PEPi data: records are DOM elements (root name = record type, attributes = fields), kept in
 * lists per type. Every answer is computed from the call's input and these records.
 */
public final class PepiStore {

	private static final Logger logger = LoggerFactory.getLogger(PepiStore.class);

	private static final String ERROR = "There is an error: ";
	/** Person containers filled on fetch, and the record type each holds. */
	private static final String[][] CONTAINERS = {{"Addresses", "Address"}, {"PhoneNumbers", "Phone"},
			{"EmailAddresses", "Email"}, {"Enquiries", "Enquiry"}};
	private static final Map<String, String> PRIMARY = Map.of("Address", "PrimaryAddressID",
			"Phone", "PrimaryPhoneNumberID", "Email", "PrimaryEmailAddressID");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US);
	private static final DateTimeFormatter US_TIME = DateTimeFormatter.ofPattern("h:mm:ss a", Locale.US);
	private static final DateTimeFormatter SHORT_TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

	private static PepiStore instance;

	private final Document doc;
	private final Map<String, List<Element>> tables = new HashMap<String, List<Element>>();
	private final Map<String, Element> templates = new HashMap<String, Element>();
	private final Map<Integer, String> forumTokens = new HashMap<Integer, String>();
	private int nextId = 100000;

	private PepiStore(InputStream seed) throws Exception {
		this.doc = builder().newDocument();
		for (Element e : children(read(new InputSource(seed)))) {
			if ("Templates".equals(e.getNodeName())) {
				for (Element t : children(e)) {
					templates.put(t.getNodeName(), t);
				}
			} else {
				rows(e.getNodeName()).add(e);
			}
		}
	}

	/**
	 * @return the one store, seeded from the classpath resource /pepi-seed.xml on first use
	 */
	public static synchronized PepiStore get() {
		if (instance == null) {
			try (InputStream in = PepiStore.class.getResourceAsStream("/pepi-seed.xml")) {
				if (in == null) {
					throw new IllegalStateException("it is not on the classpath");
				}
				instance = new PepiStore(in);
				logger.info("PEPi stand-in seeded from /pepi-seed.xml");
			} catch (Exception e) {
				throw new IllegalStateException("cannot read /pepi-seed.xml: " + e.getMessage(), e);
			}
		}
		return instance;
	}

	/**
	 * Wraps a document as the any-content of a web-service result: [0] a schema, [1] the document.
	 */
	public static MessageElement[] any(String xml) {
		try {
			Document schema = builder().parse(new InputSource(new StringReader(
					"<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>")));
			Document data = builder().parse(new InputSource(new StringReader(xml)));
			return new MessageElement[] {new MessageElement(schema.getDocumentElement()),
					new MessageElement(data.getDocumentElement())};
		} catch (Exception e) {
			throw new IllegalArgumentException("not an XML document: " + e.getMessage(), e);
		}
	}

	// ------------------------------------------------------------------ sign-in and accounts

	/** Checks user name and password; data a SignOnToken, or message "Invalid user name or password". */
	public synchronized WSResponse getSignOnToken(String user, String password) {
		Element account = one("Account", "UserName", user == null ? "" : user.trim());
		if (account == null || "".equals(a(account, "UserName")) || !a(account, "Password").equals(password)) {
			return new WSResponse("", "Invalid user name or password");
		}
		return ok(xml(el("SignOnToken", "PersonID", a(account, "PersonID"), "IsParent", a(account, "IsParent"),
				"Token", UUID.randomUUID().toString())));
	}

	/** Sets the person's user name and password, creating the account when there is none. */
	public synchronized WSResponse updateAccount(int personId, String user, String password) {
		if (find("Person", personId) == null) {
			return fail("no person " + personId);
		}
		if (blank(user) || blank(password)) {
			return fail("user name and password are required");
		}
		Element other = one("Account", "UserName", user.trim());
		if (other != null && num(a(other, "PersonID")) != personId) {
			return fail("user name " + user.trim() + " is taken");
		}
		Element account = one("Account", "PersonID", personId);
		if (account == null) {
			account = el("Account", "PersonID", String.valueOf(personId), "IsParent", "false", "AcceptedTCs", "false");
			rows("Account").add(account);
		}
		account.setAttribute("UserName", user.trim());
		account.setAttribute("Password", password);
		return ok("");
	}

	/** The person's account (without the password); an empty one when there is none. */
	public synchronized String getAccount(int personId) {
		Element account = one("Account", "PersonID", personId);
		return xml(el("Account", "PersonID", String.valueOf(personId), "UserName", a(account, "UserName"),
				"IsParent", or(a(account, "IsParent"), "false"), "AcceptedTCs", or(a(account, "AcceptedTCs"), "false")));
	}

	/** Stores whether the person accepted the terms and conditions, and when. */
	public synchronized WSResponse updateUserTCs(int personId, boolean accepted, Calendar date) {
		Element account = one("Account", "PersonID", personId);
		if (account == null) {
			return fail("no account for person " + personId);
		}
		account.setAttribute("AcceptedTCs", String.valueOf(accepted));
		account.setAttribute("AcceptedTCsDate", date == null ? now(ISO)
				: LocalDateTime.ofInstant(date.toInstant(), date.getTimeZone().toZoneId()).format(ISO));
		return ok("");
	}

	/** Succeeds (data "") when an e-mail record of a person with an account has this address. */
	public synchronized WSResponse emailLoginCredentials(PasswordRecoveryMode mode, String email) {
		String address = unescape(email == null ? "" : email).trim();
		for (Element e : rows("Email")) {
			if (!address.isEmpty() && a(e, "Address").equalsIgnoreCase(address)
					&& one("Account", "PersonID", a(e, "ParentID")) != null) {
				logger.info("PEPi stand-in: login credentials of person {} sent to {}", a(e, "ParentID"), address);
				return ok("");
			}
		}
		return new WSResponse("No account for " + escape(address), "No account found");
	}

	/** SkyForum: a link carrying the person's forum token (one token per person). */
	public synchronized WSResponse forumLink(int personId) {
		Element person = find("Person", personId);
		if (person == null || !"true".equals(a(person, "HasForumAccount"))) {
			return fail("person " + personId + " has no forum account");
		}
		String token = forumTokens.computeIfAbsent(personId, k -> UUID.randomUUID().toString());
		return ok("http://localhost:8080/ttsvr/home?forumToken=" + token);
	}

	/** The parent's children. */
	public synchronized WSResponse getParentChildRelations(int parentId) {
		Element root = el("ParentChildRelations", "ParentID", String.valueOf(parentId));
		for (Element r : where("ParentChild", "ParentID", parentId)) {
			Element child = find("Person", a(r, "ChildID"));
			root.appendChild(el("Child", "ID", a(r, "ChildID"), "FirstName", a(child, "FirstName"),
					"Surname", a(child, "Surname")));
		}
		return ok(xml(root));
	}

	// ------------------------------------------------------------------ entities

	/** The stored record (a Person with its addresses, phones, e-mails and enquiries), or a blank template for id 0. */
	public synchronized WSResponse fetch(int id, PEPiEntity entity) {
		String type = entity.getValue();
		Element stored = id == 0 ? null : find(type, id);
		if (stored == null && id != 0 && entity == PEPiEntity.Student && find("Person", id) != null) {
			stored = el("Student", "ID", String.valueOf(id), "StudentNumber", a(find("Person", id), "StudentNumber"));
		}
		if (stored == null && id != 0) {
			return fail("not found");
		}
		return ok(xml(view(type, stored)));
	}

	/** Inserts (ID 0 or missing) or updates (merging) a record; data "ID:n". Inserting an Enrolment creates its fees. */
	public synchronized WSResponse persist(String data, PEPiEntity entity) {
		String type = entity.getValue();
		Element given;
		try {
			given = parse(data);
		} catch (Exception e) {
			return fail("cannot read the " + type + " data: " + e.getMessage());
		}
		int id = num(given.getAttribute("ID"));
		Element stored = id == 0 ? null : find(type, id);
		if (stored == null) {
			if (entity == PEPiEntity.Enrolment && find("Stream", given.getAttribute("StreamID")) == null) {
				return fail("no stream " + given.getAttribute("StreamID"));
			}
			id = id == 0 ? nextId++ : id;
			stored = doc.createElement(type);
			merge(stored, given);
			stored.setAttribute("ID", String.valueOf(id));
			rows(type).add(stored);
			if (entity == PEPiEntity.Enrolment) {
				createFees(stored);
			}
		} else {
			merge(stored, given);
			stored.setAttribute("ID", String.valueOf(id));
		}
		if (entity == PEPiEntity.Person) {
			linkContacts(stored);
		}
		return ok("ID:" + id);
	}

	/** Removes an address, phone or e-mail, clearing a Primary*ID that points at it. */
	public synchronized WSResponse delete(int id, PEPiEntity entity, String editorId) {
		String pointer = PRIMARY.get(entity.getValue());
		Element record = find(entity.getValue(), id);
		if (pointer == null || record == null) {
			return fail(entity.getValue() + " " + id + " not found");
		}
		rows(entity.getValue()).remove(record);
		for (Element person : where("Person", pointer, id)) {
			person.setAttribute(pointer, "0");
		}
		return ok("");
	}

	/** People with that surname (when given) and that e-mail address (when given). */
	public synchronized WSResponse quickSearch(String name, Cohort cohort, String email, String alias) {
		Element set = el("NewDataSet");
		for (Element p : rows("Person")) {
			boolean byName = !blank(name), byEmail = !blank(email);
			if ((!byName && !byEmail) || (byName && !a(p, "Surname").equalsIgnoreCase(name.trim()))
					|| (byEmail && !hasEmail(p, email.trim()))) {
				continue;
			}
			Element table = add(set, "Table");
			cells(table, "ID", a(p, "ID"), "FirstName", a(p, "FirstName"), "Surname", a(p, "Surname"),
					"Email", a(primaryEmail(p), "Address"));
		}
		return ok(xml(wrapResult(set)));
	}

	/** Stores a portal alert; data "" on success. */
	public synchronized WSResponse addPortalAlert(String group, String title, String note, String startDate,
			String endDate, String author, String authorId) {
		if (blank(title)) {
			return new WSResponse("A title is required", ERROR + "no title");
		}
		rows("Alert").add(el("Alert", "ID", String.valueOf(nextId++), "DistributionGroup", or(group, ""), "Title", title,
				"Note", or(note, ""), "StartDate", or(startDate, ""), "EndDate", or(endDate, ""), "Author", or(author, ""),
				"AuthorID", or(authorId, "")));
		return ok("");
	}

	// ------------------------------------------------------------------ catalogue

	/** Courses with a stream ending after the date, and their disciplines. */
	public synchronized String getCourseData(Calendar endDate) {
		LocalDate after = endDate == null ? null : LocalDate.of(endDate.get(Calendar.YEAR),
				endDate.get(Calendar.MONTH) + 1, endDate.get(Calendar.DAY_OF_MONTH));
		Element root = el("CourseData");
		List<Element> courses = named("Course", streams(after), "CourseID");
		for (Element d : named("Discipline", courses, "DisciplineID")) {
			cells(add(root, "Discipline"), "DisciplineID", a(d, "ID"), "Name", a(d, "Name"));
		}
		for (Element c : courses) {
			Element d = find("Discipline", a(c, "DisciplineID"));
			cells(add(root, "Course"), "CourseID", a(c, "ID"), "Name", a(c, "Name"), "AltName", a(c, "AltName"),
					"Description", a(c, "Description"), "DisciplineID", a(d, "ID"), "DisciplineDescription", a(d, "Name"));
		}
		return xml(root);
	}

	/** Disciplines with a stream ending after the date. */
	public synchronized WSResponse getOnlineDisciplines(String endDate) {
		Element root = el("Disciplines");
		for (Element d : named("Discipline", named("Course", streams(date(endDate)), "CourseID"), "DisciplineID")) {
			root.appendChild(el("Discipline", "ID", a(d, "ID"), "Name", a(d, "Name")));
		}
		return ok(xml(root));
	}

	/** Streams ending after the date that pass the filters ("" or "All Locations" = any), with their fees, modes, timetables, classes and units. */
	public synchronized String getOnlineCourseStreams(String endDate, String discipline, String courseId,
			String location, String days, String times) {
		Element set = el("NewDataSet");
		for (Element s : streams(date(endDate))) {
			Element course = find("Course", a(s, "CourseID"));
			Element disc = find("Discipline", a(course, "DisciplineID"));
			if ((!blank(discipline) && !a(disc, "Name").equalsIgnoreCase(discipline.trim()))
					|| (!blank(courseId) && !a(s, "CourseID").equals(courseId.trim()))
					|| (!blank(location) && !"All Locations".equalsIgnoreCase(location.trim())
							&& !a(s, "Location").equalsIgnoreCase(location.trim()))
					|| (!blank(days) && !a(s, "SessionDays").toLowerCase().contains(days.trim().toLowerCase()))
					|| (!blank(times) && !sessionTimes(s).toLowerCase().contains(times.trim().toLowerCase()))) {
				continue;
			}
			String sid = a(s, "ID");
			cells(add(set, "Stream"), "StreamID", sid, "StreamName", a(s, "Name"), "StreamAltName", a(s, "AltName"),
					"CourseID", a(course, "ID"), "CourseName", a(course, "Name"), "AltCourseName", a(course, "AltName"),
					"CourseDescription", a(course, "Description"), "Discipline", a(disc, "Name"),
					"DisciplineID", a(disc, "ID"), "Location", a(s, "Location"), "StartDate", iso(a(s, "StartDate")),
					"EndDate", iso(a(s, "EndDate")), "SessionTimes", sessionTimes(s), "SessionDays", a(s, "SessionDays"),
					"ApplicationDeadLine", iso(a(s, "ApplicationDeadLine")));
			for (Element f : where("StreamFee", "StreamID", sid)) {
				cells(add(set, "StreamFee"), "StreamID", sid, "FeeID", a(f, "ID"), "Description", a(f, "Description"),
						"Amount", money(a(f, "Amount")));
			}
			for (Element m : where("StudyMode", "StreamID", sid)) {
				cells(add(set, "StudyMode"), "StreamID", sid, "StudyModeID", a(m, "ID"), "Name", a(m, "Name"));
			}
			for (Element t : where("Timetable", "StreamID", sid)) {
				cells(add(set, "Timetable"), "StreamID", sid, "TimetableID", a(t, "ID"), "Name", a(t, "Name"));
			}
			for (Element c : where("TimetableClass", "StreamID", sid)) {
				LocalDate day = date(a(c, "ClassDate"));
				cells(add(set, "TimetableClass"), "StreamID", sid, "ClassDate", day.atStartOfDay().format(ISO),
						"Day", dayName(day), "Starting", day.atTime(start(s)).format(ISO),
						"Ending", day.atTime(end(s)).format(ISO), "Room", a(s, "Room"), "LecturerName", a(s, "LecturerName"));
			}
			for (Element u : where("Unit", "StreamID", sid)) {
				cells(add(set, "Unit"), "StreamID", sid, "UnitID", a(u, "ID"), "Code", a(u, "Code"), "Name", a(u, "Name"));
			}
		}
		return xml(set);
	}

	// ------------------------------------------------------------------ enrolments

	/** One row per enrolment of the student (cancelled ones too, with their Status). */
	public synchronized String getStudentEnrolments(int studentId) {
		Element set = el("NewDataSet");
		for (Element e : where("Enrolment", "StudentID", studentId)) {
			Element s = find("Stream", a(e, "StreamID"));
			List<Element> units = where("Unit", "StreamID", a(e, "StreamID"));
			Element first = units.isEmpty() ? null : units.get(0);
			Element payment = lastPayment(e);
			cells(add(set, "Table"), "EnrolmentID", a(e, "ID"), "UnitID", or(a(first, "ID"), "0"),
					"CourseName", a(find("Course", a(s, "CourseID")), "Name"), "StreamName", a(s, "Name"),
					"StreamAltName", a(s, "AltName"), "Status", a(e, "Status"), "StartDate", iso(a(s, "StartDate")),
					"EndDate", iso(a(s, "EndDate")), "EnrolmentDate", a(e, "EnrolmentDate"),
					"EFTSL", sum(units, "EFTSL"), "EFTSLSpan", or(a(first, "EFTSLSpan"), "0"),
					"CalculatedEFTSL", sum(units, "EFTSL"), "ContactHours", sum(units, "ContactHours"),
					"NonContactHours", sum(units, "NonContactHours"), "Level", or(a(first, "Level"), "0"),
					"CreditPoints", sum(units, "CreditPoints"), "CalculatedCreditPoints", sum(units, "CreditPoints"),
					"LastPaymentDetailID", payment == null ? "0" : a(payment, "ID"), "StreamID", a(e, "StreamID"));
		}
		return xml(wrapResult(set));
	}

	/** One row per unit of each stream the student is enrolled in (not cancelled). */
	public synchronized String getEnrolledStreamUnits(int studentId) {
		Element set = el("NewDataSet");
		for (Element e : enrolled(studentId)) {
			for (Element u : where("Unit", "StreamID", a(e, "StreamID"))) {
				cells(add(set, "Table"), "UnitID", a(u, "ID"), "Code", a(u, "Code"), "Name", a(u, "Name"),
						"EFTSL", a(u, "EFTSL"), "EFTSLSpan", a(u, "EFTSLSpan"), "CalculatedEFTSL", a(u, "EFTSL"),
						"ContactHours", a(u, "ContactHours"), "NonContactHours", a(u, "NonContactHours"),
						"Status", a(e, "Status"), "Level", a(u, "Level"), "CreditPoints", a(u, "CreditPoints"),
						"CalculatedCreditPoints", a(u, "CreditPoints"));
			}
		}
		return xml(wrapResult(set));
	}

	/** Units of the student's enrolled streams of that course (0 = any course). */
	public synchronized String getEnrolledUnits(int studentId, int courseId) {
		Element root = el("EnrolledUnits");
		for (Element e : enrolled(studentId)) {
			Element s = find("Stream", a(e, "StreamID"));
			if (courseId != 0 && num(a(s, "CourseID")) != courseId) {
				continue;
			}
			for (Element u : where("Unit", "StreamID", a(s, "ID"))) {
				root.appendChild(el("Unit", "UnitID", a(u, "ID"), "Code", a(u, "Code"), "Name", a(u, "Name")));
			}
		}
		return xml(root);
	}

	/** Streams running after today that the student is not enrolled in; data "" when none. */
	public synchronized WSResponse getStreamsForReEnrolment(int studentId) {
		Set<String> taken = new LinkedHashSet<String>();
		for (Element e : enrolled(studentId)) {
			taken.add(a(e, "StreamID"));
		}
		Element root = el("Streams");
		for (Element s : streams(LocalDate.now())) {
			if (!taken.contains(a(s, "ID"))) {
				root.appendChild(reEnrolmentStream(s));
			}
		}
		return root.hasChildNodes() ? ok(xml(root)) : new WSResponse("", "No streams to enrol in");
	}

	/** One stream in the re-enrolment shape; data "" when unknown. */
	public synchronized WSResponse getReEnrolmentStream(int streamId) {
		Element s = find("Stream", streamId);
		if (s == null) {
			return new WSResponse("", ERROR + "no stream " + streamId);
		}
		Element root = el("Streams");
		root.appendChild(reEnrolmentStream(s));
		return ok(xml(root));
	}

	// ------------------------------------------------------------------ timetables, attendance, marks, events

	/** Classes of a stream. */
	public synchronized WSResponse getStreamTimetableClasses(int streamId) {
		Element root = el("GetStreamTimetableClasses");
		addClasses(root, find("Stream", streamId), true);
		return ok(xml(root));
	}

	/** Classes of the enrolment's stream. */
	public synchronized WSResponse getStudentTimetableClasses(int enrolmentId) {
		Element root = el("StudentTimetableClasses", "EnrolmentID", String.valueOf(enrolmentId));
		Element e = find("Enrolment", enrolmentId);
		addClasses(root, find("Stream", a(e, "StreamID")), false);
		return ok(xml(root));
	}

	/** Classes of all the streams the student is enrolled in. */
	public synchronized WSResponse getStudentsCurrentTimetableClasses(int studentId) {
		Element root = el("StudentTimetableClasses", "StudentID", String.valueOf(studentId));
		for (Element e : enrolled(studentId)) {
			addClasses(root, find("Stream", a(e, "StreamID")), false);
		}
		return ok(xml(root));
	}

	/** Attendance of one enrolment. */
	public synchronized WSResponse getAttendanceByEnrolment(int enrolmentId) {
		Element root = el("Attendance_Record");
		addAttendance(root, find("Enrolment", enrolmentId));
		return ok(xml(root));
	}

	/** Attendance of all the student's enrolments. */
	public synchronized WSResponse getAttendanceByStudent(int studentId) {
		Element root = el("Attendance_Record");
		for (Element e : where("Enrolment", "StudentID", studentId)) {
			addAttendance(root, e);
		}
		return ok(xml(root));
	}

	/** Marks of one enrolment. */
	public synchronized WSResponse getMarksAndGrades(int enrolmentId) {
		Element root = el("MarksAndGrades", "EnrolmentID", String.valueOf(enrolmentId));
		for (Element m : where("Mark", "EnrolmentID", enrolmentId)) {
			root.appendChild(el("Mark", "Unit", a(find("Unit", a(m, "UnitID")), "Name"), "Assessment",
					a(m, "Assessment"), "Mark", a(m, "Mark"), "Grade", a(m, "Grade")));
		}
		return ok(xml(root));
	}

	/** Events of that type (when given) starting at or after the date and time (when given). */
	public synchronized WSResponse getEvents(String startDate, String startTime, String type) {
		LocalDate from = date(startDate);
		String fromTime = or(startTime, "").trim();
		List<Element> events = new ArrayList<Element>(rows("Event"));
		events.sort(Comparator.comparing((Element e) -> a(e, "EventStartDate")).thenComparing(e -> a(e, "EventStartTime")));
		Element root = el("Events");
		for (Element e : events) {
			LocalDate day = date(a(e, "EventStartDate"));
			if ((!blank(type) && !a(e, "EventType").equalsIgnoreCase(type.trim()))
					|| (from != null && (day.isBefore(from)
							|| (day.isEqual(from) && a(e, "EventStartTime").compareTo(fromTime) < 0)))) {
				continue;
			}
			root.appendChild(el("Event", "ID", a(e, "ID"), "EventType", a(e, "EventType"), "EventStartDate",
					a(e, "EventStartDate"), "EventStartTime", a(e, "EventStartTime"), "Location", a(e, "Location")));
		}
		return ok(xml(root));
	}

	// ------------------------------------------------------------------ finance

	/** Fee and payment rows newest first, each with the balance after it, then the payments newest first. */
	public synchronized WSResponse getEntityFinancialDetails(int entityId) {
		List<Element> items = new ArrayList<Element>(where("Fee", "EntityID", entityId));
		items.addAll(where("Payment", "EntityID", entityId));
		items.sort(Comparator.comparing((Element e) -> a(e, "Date")).thenComparing(e -> num(a(e, "ID"))));
		BigDecimal balance = BigDecimal.ZERO;
		List<Element> rows = new ArrayList<Element>();
		for (Element item : items) {
			boolean fee = "Fee".equals(item.getNodeName());
			BigDecimal amount = amount(a(item, "Amount"));
			balance = fee ? balance.add(amount) : balance.subtract(amount);
			List<Element> allocations = where("Allocation", fee ? "FeeID" : "PaymentID", a(item, "ID"));
			Element enrolment = fee ? find("Enrolment", a(item, "EnrolmentID"))
					: allocations.isEmpty() ? find("Enrolment", a(item, "GroupID"))
					: find("Enrolment", a(find("Fee", a(allocations.get(0), "FeeID")), "EnrolmentID"));
			rows.add(el("DetailAndBalance", "ID", a(item, "ID"), "Type", item.getNodeName(),
					"Description", a(item, "Description"), "Fee", fee ? money(amount) : "0.00",
					"Payment", fee ? "0.00" : money(amount.negate()),
					"Allocation", fee ? "0.00" : money(total(allocations, "Amount")), "Date", a(item, "Date"),
					"ReceiptID", fee ? "" : a(item, "ID"),
					"EnrolmentStream", a(find("Stream", a(enrolment, "StreamID")), "Name"), "Balance", money(balance)));
		}
		Collections.reverse(rows);
		Element root = el("EntityFinancialDetails", "EntityID", String.valueOf(entityId), "Balance", money(balance));
		for (Element row : rows) {
			root.appendChild(row);
		}
		for (Element p : newestFirst(where("Payment", "EntityID", entityId))) {
			root.appendChild(el("PaymentDetail", "ID", a(p, "ID"), "Date", a(p, "Date"), "Amount", money(a(p, "Amount")),
					"Description", a(p, "Description"), "CardType", a(p, "CardType"),
					"ReferenceNumber", a(p, "ReferenceNumber")));
		}
		return ok(xml(root));
	}

	/** Unpaid fees of the entity ("EntityID") or of the enrolment ("EnrolmentID"), Amount = what is left to pay. */
	public synchronized WSResponse getFeesToPay(String by, int id) {
		Element root = el("FeesToPay");
		for (Element f : where("Fee", by, id)) {
			BigDecimal due = due(f);
			if (due.signum() > 0) {
				root.appendChild(el("Fee", "ID", a(f, "ID"), "EnrolmentID", a(f, "EnrolmentID"),
						"Description", a(f, "Description"), "Amount", money(due), "Date", a(f, "Date")));
			}
		}
		return ok(xml(root));
	}

	/** The payment transaction for the selected unpaid fees (Amount = what is left to pay on them). */
	public synchronized WSResponse getTransactionDetailForPayment(int entityId, String feeList, String paymentXml) {
		BigDecimal total = BigDecimal.ZERO;
		List<String> ids = new ArrayList<String>();
		for (Element f : selectedFees(feeList)) {
			total = total.add(due(f));
			ids.add(a(f, "ID"));
		}
		return ok(xml(el("PaymentTransaction", "ID", "0", "EntityID", String.valueOf(entityId), "Amount", money(total),
				"GrossAmount", money(total), "Description", "", "ReferenceNumber", "", "VATregistration", "",
				"GroupID", "-1", "GroupType", "", "CardType", "", "CardName", "", "TransactionType", "165",
				"FeeList", String.join(",", ids))));
	}

	/** Stores a payment of the transaction's GrossAmount and allocates it to the selected fees in order. */
	public synchronized WSResponse createPaymentWithAllocations(String feeSelections, String paymentXml) {
		Element t;
		try {
			t = parse(paymentXml);
		} catch (Exception e) {
			return fail("cannot read the payment transaction: " + e.getMessage());
		}
		BigDecimal amount = amount(t.getAttribute("GrossAmount"));
		if (amount.signum() <= 0) {
			return fail("the payment amount must be above zero");
		}
		List<Element> fees = selectedFees(feeSelections);
		String entity = num(t.getAttribute("EntityID")) != 0 ? String.valueOf(num(t.getAttribute("EntityID")))
				: fees.isEmpty() ? "" : a(fees.get(0), "EntityID");
		if (find("Person", entity) == null) {
			return fail("no payer " + entity);
		}
		String id = String.valueOf(nextId++);
		rows("Payment").add(el("Payment", "ID", id, "EntityID", entity, "Date", now(STAMP), "Amount", money(amount),
				"Description", t.getAttribute("Description"), "CardType", t.getAttribute("CardType"),
				"ReferenceNumber", t.getAttribute("ReferenceNumber"), "CardName", t.getAttribute("CardName"),
				"GroupID", t.getAttribute("GroupID")));
		BigDecimal left = amount;
		for (Element f : fees) {
			BigDecimal part = left.min(due(f));
			if (part.signum() > 0) {
				rows("Allocation").add(el("Allocation", "PaymentID", id, "FeeID", a(f, "ID"), "Amount", money(part)));
				left = left.subtract(part);
			}
		}
		return ok("<Result PaymentDetailID=\"" + id + "\"/>");
	}

	/** A payment with its payer and allocations. */
	public synchronized WSResponse getPaymentReceipt(int paymentId) {
		Element p = find("Payment", paymentId);
		if (p == null) {
			return fail("no payment " + paymentId);
		}
		Element payer = find("Person", a(p, "EntityID"));
		Element root = el("PaymentReceipt", "ID", a(p, "ID"), "EntityID", a(p, "EntityID"),
				"PayerName", (a(payer, "FirstName") + " " + a(payer, "Surname")).trim(), "Date", a(p, "Date"),
				"Amount", money(a(p, "Amount")), "Description", a(p, "Description"), "CardType", a(p, "CardType"),
				"ReferenceNumber", a(p, "ReferenceNumber"));
		for (Element al : where("Allocation", "PaymentID", paymentId)) {
			root.appendChild(el("Allocation", "FeeID", a(al, "FeeID"),
					"Description", a(find("Fee", a(al, "FeeID")), "Description"), "Amount", money(a(al, "Amount"))));
		}
		return ok(xml(root));
	}

	// ------------------------------------------------------------------ look-up lists

	/** The countries, as elements with ID and Name children. */
	public synchronized String getCountryList() {
		Element root = el("Countries");
		for (Element c : rows("Country")) {
			cells(add(root, "Country"), "ID", a(c, "ID"), "Name", a(c, "Name"));
		}
		return xml(root);
	}

	/** The values of one seeded look-up list ("ReferalSource"); empty when none. */
	public synchronized String[] lookUp(String list) {
		List<String> values = new ArrayList<String>();
		for (Element e : where("LookUp", "List", list)) {
			values.add(a(e, "Value"));
		}
		return values.toArray(new String[0]);
	}

	// ------------------------------------------------------------------ helpers: records

	private List<Element> rows(String type) {
		return tables.computeIfAbsent(type, k -> new ArrayList<Element>());
	}

	private List<Element> where(String type, String attr, Object value) {
		List<Element> found = new ArrayList<Element>();
		for (Element e : rows(type)) {
			if (e.getAttribute(attr).equals(String.valueOf(value))) {
				found.add(e);
			}
		}
		return found;
	}

	private Element one(String type, String attr, Object value) {
		for (Element e : rows(type)) {
			if (e.getAttribute(attr).equalsIgnoreCase(String.valueOf(value))) {
				return e;
			}
		}
		return null;
	}

	private Element find(String type, Object id) {
		String key = String.valueOf(id);
		return "".equals(key) || "0".equals(key) ? null : one(type, "ID", key);
	}

	/** Template of the type with the stored record merged in; a Person gets its containers filled. */
	private Element view(String type, Element stored) {
		Element out = (Element) templates.get(type).cloneNode(true);
		if (stored != null) {
			merge(out, stored);
		}
		if ("Person".equals(type) && stored != null) {
			for (String[] c : CONTAINERS) {
				Element box = first(out, c[0]);
				if (box == null) {
					box = add(out, c[0]);
				}
				while (box.getFirstChild() != null) {
					box.removeChild(box.getFirstChild());
				}
				for (Element item : where(c[1], "ParentID", a(out, "ID"))) {
					box.appendChild(view(c[1], item));
				}
			}
		}
		return out;
	}

	/** Given attributes overwrite; given non-empty child elements replace same-named ones (Person containers are computed, never stored). */
	private void merge(Element target, Element given) {
		NamedNodeMap attributes = given.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			target.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		for (Element child : children(given)) {
			if ((child.getTextContent().trim().isEmpty() && children(child).isEmpty()) || isContainer(target, child)) {
				continue;
			}
			for (Element old : children(target)) {
				if (old.getNodeName().equals(child.getNodeName())) {
					target.removeChild(old);
				}
			}
			target.appendChild(doc.importNode(child, true));
		}
	}

	private static boolean isContainer(Element target, Element child) {
		if (!"Person".equals(target.getNodeName())) {
			return false;
		}
		for (String[] c : CONTAINERS) {
			if (c[0].equals(child.getNodeName())) {
				return true;
			}
		}
		return false;
	}

	/** A person's PersonContacts with an ID become parents of the person. */
	private void linkContacts(Element person) {
		Element contacts = first(person, "PersonContacts");
		for (Element contact : contacts == null ? new ArrayList<Element>() : children(contacts)) {
			int parent = num(contact.getAttribute("ID"));
			boolean known = false;
			for (Element r : where("ParentChild", "ParentID", parent)) {
				known |= a(r, "ChildID").equals(a(person, "ID"));
			}
			if (parent != 0 && !known) {
				rows("ParentChild").add(el("ParentChild", "ParentID", String.valueOf(parent), "ChildID", a(person, "ID")));
			}
		}
	}

	private boolean hasEmail(Element person, String address) {
		for (Element e : where("Email", "ParentID", a(person, "ID"))) {
			if (a(e, "Address").equalsIgnoreCase(address)) {
				return true;
			}
		}
		return false;
	}

	private Element primaryEmail(Element person) {
		Element primary = find("Email", a(person, "PrimaryEmailAddressID"));
		List<Element> all = where("Email", "ParentID", a(person, "ID"));
		return primary != null ? primary : all.isEmpty() ? null : all.get(0);
	}

	// ------------------------------------------------------------------ helpers: catalogue and enrolments

	private List<Element> streams(LocalDate after) {
		List<Element> found = new ArrayList<Element>();
		for (Element s : rows("Stream")) {
			LocalDate end = date(a(s, "EndDate"));
			if (after == null || (end != null && end.isAfter(after))) {
				found.add(s);
			}
		}
		return found;
	}

	/** The records of the type whose ID one of the rows gives in the attribute. */
	private List<Element> named(String type, List<Element> rows, String attr) {
		Set<String> ids = new LinkedHashSet<String>();
		for (Element r : rows) {
			ids.add(a(r, attr));
		}
		List<Element> found = new ArrayList<Element>();
		for (Element e : rows(type)) {
			if (ids.contains(a(e, "ID"))) {
				found.add(e);
			}
		}
		return found;
	}

	private List<Element> enrolled(int studentId) {
		List<Element> found = new ArrayList<Element>();
		for (Element e : where("Enrolment", "StudentID", studentId)) {
			if (!"Cancelled".equalsIgnoreCase(a(e, "Status"))) {
				found.add(e);
			}
		}
		return found;
	}

	private void createFees(Element enrolment) {
		if (blank(a(enrolment, "EnrolmentDate")) || a(enrolment, "EnrolmentDate").startsWith("0001")) {
			enrolment.setAttribute("EnrolmentDate", now(ISO));
		}
		for (Element sf : where("StreamFee", "StreamID", a(enrolment, "StreamID"))) {
			rows("Fee").add(el("Fee", "ID", String.valueOf(nextId++), "EntityID", String.valueOf(num(a(enrolment, "StudentID"))),
					"EnrolmentID", a(enrolment, "ID"), "StreamFeeID", a(sf, "ID"), "Description", a(sf, "Description"),
					"Amount", money(a(sf, "Amount")), "Date", now(STAMP)));
		}
	}

	private Element reEnrolmentStream(Element s) {
		List<Element> fees = where("StreamFee", "StreamID", a(s, "ID"));
		List<String> names = new ArrayList<String>();
		for (Element f : fees) {
			names.add(a(f, "Description"));
		}
		Element course = find("Course", a(s, "CourseID"));
		return el("Stream", "ID", a(s, "ID"), "CourseID", a(s, "CourseID"), "CourseName", a(course, "Name"),
				"StreamName", a(s, "Name"), "Location", a(s, "Location"), "StartDate", iso(a(s, "StartDate")),
				"EndDate", iso(a(s, "EndDate")), "StartTime", a(s, "StartTime"), "Duration", a(s, "Duration"),
				"FeeID", fees.isEmpty() ? "0" : a(fees.get(0), "ID"), "FeeDescription", String.join(" + ", names),
				"Fee", money(total(fees, "Amount")));
	}

	private void addClasses(Element root, Element stream, boolean withTimetable) {
		for (Element c : where("TimetableClass", "StreamID", a(stream, "ID"))) {
			LocalDate day = date(a(c, "ClassDate"));
			Element row = el("TimetableClass", "ClassDate", day.format(US_DATE), "Day", dayName(day),
					"Starting", usDateTime(day, start(stream)), "Ending", usDateTime(day, end(stream)), "Room", a(stream, "Room"),
					"LecturerName", a(stream, "LecturerName"));
			if (withTimetable) {
				row.setAttribute("Timetable", a(find("Timetable", a(c, "TimetableID")), "Name"));
			}
			root.appendChild(row);
		}
	}

	private void addAttendance(Element root, Element enrolment) {
		Element stream = find("Stream", a(enrolment, "StreamID"));
		for (Element at : where("Attendance", "EnrolmentID", a(enrolment, "ID"))) {
			LocalDate day = date(a(at, "ClassDate"));
			root.appendChild(el("Attendance_Record", "Date", day.format(US_DATE), "Day", dayName(day),
					"Starting", usDateTime(day, start(stream)), "Ending", usDateTime(day, end(stream)), "Room", a(stream, "Room"),
					"Attended", a(at, "Attended"), "Minutes", a(at, "Minutes"), "Comment", a(at, "Comment")));
		}
	}

	private static LocalTime start(Element stream) {
		try {
			return LocalTime.parse(a(stream, "StartTime"));
		} catch (Exception e) {
			return LocalTime.MIDNIGHT;
		}
	}

	private static LocalTime end(Element stream) {
		return start(stream).plusMinutes(num(a(stream, "Duration")));
	}

	/** e.g. "2/1/2027 6:00:00 PM". */
	private static String usDateTime(LocalDate day, LocalTime time) {
		return day.format(US_DATE) + " " + time.format(US_TIME);
	}

	/** e.g. "Evening 6:00 PM - 9:00 PM" from StartTime 18:00 and Duration 180. */
	private static String sessionTimes(Element stream) {
		LocalTime start = start(stream);
		String part = start.getHour() < 12 ? "Morning" : start.getHour() < 17 ? "Afternoon" : "Evening";
		return part + " " + start.format(SHORT_TIME) + " - " + end(stream).format(SHORT_TIME);
	}

	// ------------------------------------------------------------------ helpers: finance

	private BigDecimal due(Element fee) {
		return amount(a(fee, "Amount")).subtract(total(where("Allocation", "FeeID", a(fee, "ID")), "Amount"));
	}

	private List<Element> selectedFees(String feeList) {
		List<Element> fees = new ArrayList<Element>();
		for (String part : or(feeList, "").split(",")) {
			Element f = find("Fee", num(part.trim()));
			if (f != null && !fees.contains(f) && due(f).signum() > 0) {
				fees.add(f);
			}
		}
		return fees;
	}

	private Element lastPayment(Element enrolment) {
		List<Element> payments = new ArrayList<Element>();
		for (Element f : where("Fee", "EnrolmentID", a(enrolment, "ID"))) {
			for (Element al : where("Allocation", "FeeID", a(f, "ID"))) {
				Element p = find("Payment", a(al, "PaymentID"));
				if (p != null) {
					payments.add(p);
				}
			}
		}
		return payments.isEmpty() ? null : newestFirst(payments).get(0);
	}

	private static List<Element> newestFirst(List<Element> payments) {
		List<Element> sorted = new ArrayList<Element>(payments);
		sorted.sort(Comparator.comparing((Element e) -> a(e, "Date")).thenComparing(e -> num(a(e, "ID"))).reversed());
		return sorted;
	}

	private static BigDecimal total(List<Element> rows, String attr) {
		BigDecimal total = BigDecimal.ZERO;
		for (Element r : rows) {
			total = total.add(amount(a(r, attr)));
		}
		return total;
	}

	private static String sum(List<Element> rows, String attr) {
		return total(rows, attr).stripTrailingZeros().toPlainString();
	}

	private static BigDecimal amount(String s) {
		try {
			return new BigDecimal(s.replace(",", "").trim());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String money(String value) {
		return money(amount(value));
	}

	// ------------------------------------------------------------------ helpers: XML, text, dates

	private static DocumentBuilderFactory factory;

	private static synchronized javax.xml.parsers.DocumentBuilder builder() throws Exception {
		if (factory == null) {
			factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setIgnoringComments(true);
		}
		return factory.newDocumentBuilder();
	}

	private Element parse(String xml) throws Exception {
		if (blank(xml)) {
			throw new IllegalArgumentException("no data");
		}
		return read(new InputSource(new StringReader(xml.trim())));
	}

	/** Reads XML into an element of the store's document. */
	private Element read(InputSource in) throws Exception {
		return (Element) doc.importNode(builder().parse(in).getDocumentElement(), true);
	}

	/** The element as XML text. */
	private static String xml(Element e) {
		StringBuilder sb = new StringBuilder();
		write(e, sb);
		return sb.toString();
	}

	private static void write(Element e, StringBuilder sb) {
		sb.append('<').append(e.getNodeName());
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node at = attributes.item(i);
			sb.append(' ').append(at.getNodeName()).append("=\"").append(escape(at.getNodeValue())).append('"');
		}
		if (!e.hasChildNodes()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				write((Element) n, sb);
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(escape(n.getNodeValue()).replace("&quot;", "\""));
			}
		}
		sb.append("</").append(e.getNodeName()).append('>');
	}

	private Element el(String name, String... attributes) {
		Element e = doc.createElement(name);
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			e.setAttribute(attributes[i], attributes[i + 1]);
		}
		return e;
	}

	private Element add(Element parent, String name) {
		return (Element) parent.appendChild(doc.createElement(name));
	}

	/** Child elements with text, one per name/value pair. */
	private void cells(Element row, String... pairs) {
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			add(row, pairs[i]).setTextContent(pairs[i + 1] == null ? "" : pairs[i + 1]);
		}
	}

	private Element wrapResult(Element set) {
		Element result = el("Result");
		result.appendChild(set);
		return result;
	}

	private static List<Element> children(Element parent) {
		List<Element> found = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				found.add((Element) nodes.item(i));
			}
		}
		return found;
	}

	private static Element first(Element parent, String name) {
		for (Element e : children(parent)) {
			if (e.getNodeName().equals(name)) {
				return e;
			}
		}
		return null;
	}

	private static String a(Element e, String name) {
		return e == null ? "" : e.getAttribute(name);
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String or(String s, String dflt) {
		return blank(s) ? dflt : s;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/** Reads "yyyy-MM-dd..." or "M/d/yyyy..."; null when blank or unreadable. */
	private static LocalDate date(String s) {
		if (blank(s)) {
			return null;
		}
		String t = s.trim();
		try {
			return LocalDate.parse(t.length() >= 10 ? t.substring(0, 10) : t);
		} catch (Exception e) {
			try {
				return LocalDate.parse(t.split(" ")[0], US_DATE);
			} catch (Exception e2) {
				return null;
			}
		}
	}

	private static String iso(String date) {
		LocalDate d = date(date);
		return d == null ? "" : d.atStartOfDay().format(ISO);
	}

	private static String dayName(LocalDate day) {
		return day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
	}

	private static String now(DateTimeFormatter format) {
		return LocalDateTime.now().format(format);
	}

	private static WSResponse ok(String data) {
		return new WSResponse(data, "");
	}

	private static WSResponse fail(String why) {
		return new WSResponse("", ERROR + why);
	}
}
