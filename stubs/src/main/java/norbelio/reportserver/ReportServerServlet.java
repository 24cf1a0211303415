// Stand-in for the Reporting Services report server behind cocReportUrl-en/cocReportUrl-loc: renders the Code of Conduct as HTML or PDF and serves the image it links to.
package norbelio.reportserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Mapped at /ReportServer/*. Any report path answers (GET or POST) with the Code of Conduct: as a PDF
 * when the query string has rs:Format=pdf, else as HTML; lang=loc gives the local edition (its title
 * also in Chinese, as character references). /ReportServer/images/crest.jpg is the JPEG the report
 * shows, linked by an absolute URL on the host the report was asked from (the report domain).
 * Report credentials are accepted and not checked.
 */
public class ReportServerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(ReportServerServlet.class);

	static final String IMAGE_PATH = "/images/crest.jpg";
	private static final String TITLE = "Student Code of Conduct";
	/** "Code of Conduct" in Chinese, as character references (the portal re-encodes the page as ISO-8859-1). */
	private static final String LOCAL_TITLE = "&#23416;&#29983;&#25805;&#23432;&#28310;&#21063;";
	private static final String[][] SECTIONS = {
		{"1. Respect", "Treat fellow students, teachers and staff with courtesy and respect. Harassment, bullying and"
				+ " discrimination of any kind are not tolerated."},
		{"2. Attendance and punctuality", "Attend every class on time and tell the school in advance when you cannot"
				+ " attend. Attendance below 80 per cent may affect your certificate."},
		{"3. Academic honesty", "Submit your own work. Copying, plagiarism and cheating in assessments lead to a fail"
				+ " grade and may lead to dismissal."},
		{"4. Student portal and SkyForum", "Use the portal and the forum for learning. Do not post offensive,"
				+ " misleading or private material, and keep your sign-in details to yourself."},
		{"5. Campus and property", "Look after classrooms, books and equipment. Eating, smoking and phone calls are"
				+ " not allowed in class."},
		{"6. Fees", "Pay your fees by the due date shown in the portal. An enrolment may be suspended while fees are"
				+ " overdue."},
		{"7. Breaches", "Breaches are handled under the student disciplinary procedure and may lead to a warning,"
				+ " suspension or cancellation of the enrolment without refund."},
	};
	private static final String CLOSING = "By accepting this Code of Conduct in the student portal you agree to"
			+ " follow it for the whole of your studies.";

	private static byte[] crest;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String path = req.getPathInfo() == null ? "" : req.getPathInfo();
		boolean local = "loc".equalsIgnoreCase(req.getParameter("lang"));
		logger.debug("report request {}?{}", path, req.getQueryString());
		if (path.startsWith("/images/")) {
			if (!IMAGE_PATH.equals(path)) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			write(resp, "image/jpeg", crest());
		} else if ("pdf".equalsIgnoreCase(req.getParameter("rs:Format"))) {
			write(resp, "application/pdf", pdf(local));
		} else {
			String imageUrl = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort()
					+ req.getContextPath() + req.getServletPath() + IMAGE_PATH;
			resp.setContentType("text/html; charset=ISO-8859-1");
			resp.getWriter().print(html(imageUrl, local));
		}
	}

	private static void write(HttpServletResponse resp, String type, byte[] body) throws IOException {
		resp.setContentType(type);
		resp.setContentLength(body.length);
		resp.getOutputStream().write(body);
	}

	/** The report as an HTML page (ASCII only). */
	static String html(String imageUrl, boolean local) {
		StringBuilder sb = new StringBuilder("<html>\n<head><title>").append(TITLE).append("</title></head>\n")
				.append("<body style=\"font-family: Arial, sans-serif\">\n")
				.append("<div><img src=\"").append(imageUrl).append("\" alt=\"School crest\" width=\"240\" height=\"80\"/></div>\n")
				.append("<h1>").append(local ? LOCAL_TITLE + " / " : "").append(TITLE).append("</h1>\n");
		for (String[] s : SECTIONS) {
			sb.append("<h2>").append(s[0]).append("</h2>\n<p>").append(s[1]).append("</p>\n");
		}
		return sb.append("<p><b>").append(CLOSING).append("</b></p>\n</body>\n</html>\n").toString();
	}

	/** The report as a PDF with the crest on top. */
	static byte[] pdf(boolean local) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document(PageSize.A4, 50, 50, 50, 50);
		try {
			PdfWriter.getInstance(document, out);
			document.open();
			Image image = Image.getInstance(crest());
			image.scaleToFit(180, 60);
			document.add(image);
			document.add(new Paragraph(TITLE + (local ? " (local edition)" : ""), new Font(Font.HELVETICA, 18, Font.BOLD)));
			for (String[] s : SECTIONS) {
				Paragraph heading = new Paragraph(s[0], new Font(Font.HELVETICA, 13, Font.BOLD));
				heading.setSpacingBefore(10);
				document.add(heading);
				document.add(new Paragraph(s[1], new Font(Font.HELVETICA, 11)));
			}
			Paragraph closing = new Paragraph(CLOSING, new Font(Font.HELVETICA, 11, Font.BOLD));
			closing.setSpacingBefore(14);
			document.add(closing);
		} catch (Exception e) {
			throw new IOException("cannot render the Code of Conduct PDF: " + e.getMessage(), e);
		} finally {
			if (document.isOpen()) {
				document.close();
			}
		}
		return out.toByteArray();
	}

	/** The school crest as a JPEG (shapes only, so no fonts are needed), drawn once. */
	static synchronized byte[] crest() throws IOException {
		if (crest == null) {
			BufferedImage img = new BufferedImage(240, 80, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(new Color(18, 38, 92));
			g.fillRect(0, 0, 240, 80);
			g.setColor(new Color(212, 175, 55));
			g.fillPolygon(new Polygon(new int[] {14, 62, 62, 38, 14}, new int[] {10, 10, 46, 70, 46}, 5));
			g.setColor(Color.WHITE);
			g.fillPolygon(new Polygon(new int[] {22, 37, 37, 22}, new int[] {24, 28, 50, 46}, 4));
			g.fillPolygon(new Polygon(new int[] {39, 54, 54, 39}, new int[] {28, 24, 46, 50}, 4));
			g.setStroke(new BasicStroke(6));
			g.setColor(new Color(212, 175, 55));
			g.drawLine(80, 30, 220, 30);
			g.setColor(Color.WHITE);
			g.drawLine(80, 50, 190, 50);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			crest = out.toByteArray();
		}
		return crest;
	}
}
