/*
 * Builds an A4 PDF receipt for a payment. It fetches the receipt by ID, makes sure the target
 * directory exists, then writes a centred title followed by either a not-found line or a
 * two-column details table. When the payment was allocated to fees, a three-column allocation
 * table follows. Labels are translated through AltLang, and the three fonts are shared by every
 * call.
 */
package norbelio.skypepi.util;

import com.dinaa.misc.AltLang;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.skypepi.bean.mgr.PaymentReceipt;

/**
 * Writes the receipt of a payment as a PDF file.
 */
public class PDFtoHTMLConverter {

	private static final Logger logger = LoggerFactory.getLogger(PDFtoHTMLConverter.class);

	private static final Font TITLE_FONT = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16);
	private static final Font LABEL_FONT = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 10);
	private static final Font TEXT_FONT = FontFactory.getFont(FontFactory.HELVETICA, 10);

	/**
	 * Loads the receipt of a payment (pepi.ws.getPaymentReceipt) and writes it as a PDF:
	 * the payment's details and the fees it paid. When PEPi has no such receipt the PDF
	 * says so. Missing directories of the output file are created.
	 *
	 * @param outputFile path of the PDF file to write
	 * @param lang language of the labels
	 * @param paymentDetailID the payment's ID
	 * @throws IOException when the file cannot be written
	 */
	public static void createPdf(String outputFile, AltLang lang, String paymentDetailID) throws IOException {
		logger.debug(" - createPdf(" + outputFile + ", " + paymentDetailID + ") start...");
		// The receipt is fetched before any file work. A null receipt still yields a PDF that
		// holds only the title and a not-found line.
		PaymentReceipt receipt = PaymentReceipt.getPaymentReceipt(paymentDetailID);

		File file = new File(outputFile);
		// The absolute form gives a bare name a parent: for "r.pdf", getParentFile() alone is
		// null, but here it is the working directory.
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create directory " + dir);
		}

		Document document = new Document(PageSize.A4, 50, 50, 50, 50);
		// The stream is opened outside the try, so a failure to create the file throws before
		// anything needs closing; from here on the finally block closes it.
		OutputStream out = new FileOutputStream(file);
		try {
			// The writer is bound to the document before open(), so the content added afterwards
			// reaches the file.
			PdfWriter.getInstance(document, out);
			document.addTitle(label(lang, "Payment Receipt"));
			document.open();

			Paragraph title = new Paragraph(label(lang, "Payment Receipt"), TITLE_FONT);
			title.setAlignment(Element.ALIGN_CENTER);
			title.setSpacingAfter(20);
			document.add(title);

			if (receipt == null) {
				document.add(new Paragraph(label(lang, "No receipt found for payment") + " "
						+ (paymentDetailID == null ? "" : paymentDetailID), TEXT_FONT));
			} else {
				// Relative widths 1:2 give the label column a third of the page width and the
				// value column two thirds. With two columns, each addRow call fills exactly one
				// row.
				PdfPTable details = new PdfPTable(new float[] { 1, 2 });
				details.setWidthPercentage(100);
				addRow(details, label(lang, "Receipt No"), receipt.getID());
				addRow(details, label(lang, "Date"), receipt.getDate());
				addRow(details, label(lang, "Received from"), receipt.getPayerName());
				addRow(details, label(lang, "Student ID"), receipt.getEntityID());
				addRow(details, label(lang, "Description"), receipt.getDescription());
				addRow(details, label(lang, "Card Type"), receipt.getCardType());
				addRow(details, label(lang, "Reference"), receipt.getReferenceNumber());
				addRow(details, label(lang, "Amount"), receipt.getAmount());
				details.setSpacingAfter(20);
				document.add(details);

				if (!receipt.getAllocations().isEmpty()) {
					Paragraph allocated = new Paragraph(label(lang, "Allocated to"), LABEL_FONT);
					allocated.setSpacingAfter(6);
					document.add(allocated);

					// Widths 1:3:1 split each row into 20%, 60% and 20%. The three header cells
					// fill the first row, then each allocation fills one row of three cells.
					PdfPTable allocations = new PdfPTable(new float[] { 1, 3, 1 });
					allocations.setWidthPercentage(100);
					allocations.addCell(new PdfPCell(new Phrase(label(lang, "Fee"), LABEL_FONT)));
					allocations.addCell(new PdfPCell(new Phrase(label(lang, "Description"), LABEL_FONT)));
					allocations.addCell(amountCell(label(lang, "Amount"), LABEL_FONT));
					for (PaymentReceipt.Allocation allocation : receipt.getAllocations()) {
						allocations.addCell(new PdfPCell(new Phrase(allocation.getFeeID(), TEXT_FONT)));
						allocations.addCell(new PdfPCell(new Phrase(allocation.getDescription(), TEXT_FONT)));
						allocations.addCell(amountCell(allocation.getAmount(), TEXT_FONT));
					}
					document.add(allocations);
				}
			}
		} finally {
			// Closing an open document finishes the PDF. The check skips this when the failure
			// happened before open().
			if (document.isOpen()) {
				document.close();
			}
			out.close();
			logger.debug(" - createPdf() end...");
		}
	}

	private static String label(AltLang lang, String key) {
		return lang.getString(key, null, key);
	}

	private static void addRow(PdfPTable table, String label, String value) {
		PdfPCell labelCell = new PdfPCell(new Phrase(label, LABEL_FONT));
		labelCell.setBorder(PdfPCell.NO_BORDER);
		table.addCell(labelCell);
		PdfPCell valueCell = new PdfPCell(new Phrase(value, TEXT_FONT));
		valueCell.setBorder(PdfPCell.NO_BORDER);
		table.addCell(valueCell);
	}

	/**
	 * Right-aligned so that the Amount header lines up with the figures beneath it.
	 */
	private static PdfPCell amountCell(String text, Font font) {
		PdfPCell cell = new PdfPCell(new Phrase(text, font));
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		return cell;
	}
}
