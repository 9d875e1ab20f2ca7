/*
 * Decorates every page of the PDF. When the document opens, it creates a small template, and each
 * footer reuses that template as an image. When each page ends, it draws a two-column header, a
 * footer line with the page number and the template, and a rotated watermark beneath the page
 * content. When the document closes, it writes the total page count into the template, so every
 * footer shows the same final value. It must be registered on the writer before the document
 * opens.
 */
package belnovio;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;

final class PageFooterEvents extends PdfPageEventHelper {

    /**
     * Written only in onCloseDocument; it is shared by all pages.
     */
    private PdfTemplate template;

    private Image templateImage;

    public final void onOpenDocument(PdfWriter writer, Document document) {
        this.template = writer.getDirectContent().createTemplate(30.0F, 16.0F);
        try {
            // As an image the template can sit in a table cell, and content written into it later
            // still shows on every page that placed it.
            this.templateImage = Image.getInstance(this.template);
        } catch (DocumentException ie) {
            throw new ExceptionConverter(ie);
        }
    }

    public final void onEndPage(PdfWriter writer, Document document) {
        final Font darkRedFont = FontFactory.getFont(FontFactory.COURIER,
                11, Font.BOLD, new Color(139, 0, 0));// DARK RED
        final Font navyFont = FontFactory.getFont(FontFactory.COURIER,
                11, Font.BOLD, new Color(0, 0, 128));// NAVY

        PdfPTable headerTable = new PdfPTable(new float[] { 1, 1 });

        // An absolute width is needed because the table is drawn directly rather than added to the
        // document flow. On a 612-point letter page the width is 562.
        headerTable.setTotalWidth(writer.getPageSize().getWidth() - 50);

        PdfPCell cell = new PdfPCell(new Paragraph(
                "https://notas.example",
                darkRedFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);

        cell.setBorder(0);

        headerTable.addCell(cell);
        cell = new PdfPCell(new Paragraph(
                "Demo Nota de Remision 6 - Xml",
                navyFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(0);
        headerTable.addCell(cell);

        // Rows 0 to -1 means all rows. The top-left corner goes at x=34, 15 points below the top
        // edge.
        headerTable.writeSelectedRows(0, -1, 34, writer.getPageSize().getHeight() - 15, writer.getDirectContent());

        this.drawFooterTable(writer);

        // The watermark goes in the under layer at the page centre, rotated 45 degrees. It is red
        // on even page numbers and blue on odd ones.
        if (writer.getPageNumber() % 2 == 0) {
            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_CENTER, new Phrase(
                            "Demostracion - Compra la Aplicacion",
                            FontFactory.getFont(FontFactory.COURIER_BOLD, 30,
                                    Font.BOLD, new Color(255, 0,
                                            0))), document
                            .getPageSize().getWidth() / 2, document
                            .getPageSize().getHeight() / 2, 45);

        } else {
            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_CENTER, new Phrase(
                            "Demostracion - Compra la Aplicacion",
                            FontFactory.getFont(FontFactory.COURIER_BOLD, 30,
                                    Font.BOLD, new Color(0, 0,
                                            255))), document
                            .getPageSize().getWidth() / 2, document
                            .getPageSize().getHeight() / 2, 45);
        }

    }

    private void drawFooterTable(PdfWriter writer) {
        PdfPTable table = new PdfPTable(3);
        try {
            // Widths in points sum to 534, and locking makes that the table's absolute width.
            int[] widths = new int[] { 408, 88, 38 };
            int headerwidths = 0;
            for (int i = 0; i < 3; ++i) {
                headerwidths += widths[i];
            }
            table.setWidths(widths);
            table.setTotalWidth(headerwidths);
            table.setLockedWidth(true);
            table.getDefaultCell().setBorder(0);

            Font f = FontFactory.getFont(FontFactory.COURIER, 12, Font.BOLD,
                    new Color(0, 0, 0));
            table.addCell(new Phrase(
                    "Puedes Comprar la aplicacion Java ó Android", f));
            // Right alignment, applied to the page-number cell added next so the
            // number sits against the template.
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            // Page 3, for example, yields " 3 /", followed by the cell that shows the total from
            // the template.
            table.addCell(new Phrase(String.format(" %d /", writer
                    .getPageNumber()), f));
            PdfPCell cell = new PdfPCell(this.templateImage);
            cell.setBorder(0);
            cell.setPaddingTop(4);
            cell.setPaddingLeft(6);
            table.addCell(cell);
            PdfContentByte b = writer.getDirectContent();
            PdfName marker = PdfName.ABSOLUTECALORIMETRIC;
            b.beginMarkedContentSequence(marker);
            // Writes rows 0 up to 30 (only one exists) with the top-left corner at x=30, 30 points
            // above the bottom edge.
            table.writeSelectedRows(0, 30, 30, 30, b);
            b.endMarkedContentSequence();
        } catch (DocumentException de) {
            throw new ExceptionConverter(de);
        }
    }

    public final void onCloseDocument(PdfWriter writer, Document document) {
        // The x position is four points per digit of the writer's page number, so 12 gives 8; the
        // baseline sits 6 points up. The printed value is that page number less one, so 12 prints
        // "11".
        int i = String.valueOf(writer.getPageNumber()).length() << 2;
        ColumnText.showTextAligned(this.template, Element.ALIGN_CENTER,
                new Phrase(String.valueOf(writer.getPageNumber() - 1)), i, 6, 0);
    }
}
