/*
 * Builds a small Swing window with a field for the XML data URL, a field for the target PDF path,
 * and a button. Pressing the button calls generatePdf. That method checks both fields and opens a
 * letter-size PDF writer on the path, with a page-event handler for header, footer and watermark.
 * It then lets RemisionPdfBuilder fill the document from the URL and closes it. Any exception is
 * caught and shown in a message dialog instead of being rethrown.
 */
package belnovio;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BelnoVio {

	public static void main(String[] args) {

		final JFrame jframe = new JFrame(
				"https://notas.example  - \"Demostracion Nota de Remision 6 Origen de Datos Xml\"");
		jframe.setSize(900, 150);

		jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Three rows in one column, filled in the order added below: the URL panel, then the path
		// panel, then the button.
		jframe.setLayout(new GridLayout(3, 1));

		final JTextField pathField = new JTextField(60);
		pathField.setText("C:\\NotaRemision\\BelnoVio.pdf");
		pathField.setToolTipText("La extension del archivo tiene que ser .pdf");
		JPanel pathPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pathPanel.add(new JLabel("Ruta Creacion del PDF:"));
		pathPanel.add(pathField);

		final JTextField urlField = new JTextField(60);
		urlField
				.setText("https://datos.example/NotasDeRemision/DatosNotaRemision/nota6.xml");
		JPanel urlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		urlPanel.add(new JLabel("URL Archivo XML:"));
		urlPanel.add(urlField);

		jframe.add(urlPanel);
		jframe.add(pathPanel);

		// The listener keeps the field objects and reads their text only when clicked, so edits
		// made after startup are used.
		final GenerateActionListener generateActionListener = new GenerateActionListener(pathField,
				urlField);

		JButton boton = new JButton("Generar");
		jframe.add(boton);

		boton.addActionListener(generateActionListener);
		jframe.setVisible(true);

	}// end main

	public static void generatePdf(JTextField pathField, JTextField urlField) {
		// Refuses an empty path, an empty URL or a path not ending in ".pdf". The suffix check is
		// case-sensitive, so "nota.PDF" is refused. One combined message is shown and no file is
		// touched.
		if (pathField.getText().length() <= 0
				|| urlField.getText().length() <= 0
				|| !pathField.getText().endsWith(".pdf")) {
			JOptionPane.showMessageDialog(null,
					"Error\nIngresa la URL del Archivo que contiene los Datos\nEspecifica la Ruta y el nombre del archivo pdf");
			return;
		}

		FileOutputStream pdfOut = null;
		try {
			Document document = new Document(PageSize.LETTER);
			// Margins in points are 10 left and right and 30 top and bottom. Mirroring swaps the
			// side margins on alternate pages.
			document.setMargins(10, 10, 30, 30);
			document.setMarginMirroring(true);
			PdfWriter.getInstance(document, new ByteArrayOutputStream());
			String path = pathField.getText();
			String url = urlField.getText();

			// The file is created or truncated here. If it cannot be opened, for example because
			// another program has it locked, the constructor throws and the catch shows the hint
			// to close it.
			pdfOut = new FileOutputStream(path);
			final PdfWriter writer = PdfWriter.getInstance(document, pdfOut);
			writer.setFullCompression();
			String keywords = "";
			String subject = "";
			String title = "Reporte";
			String author = "https://notas.example";
			if (author.trim().length() > 0)
				document.addAuthor(author);
			document.addCreator("https://blog.notas.example");
			if (subject.trim().length() > 0)
				document.addSubject(subject);
			if (title.trim().length() > 0)
				document.addTitle(title);
			if (keywords.trim().length() > 0)
				document.addKeywords(keywords);

			// The event must be set before open() so that its onOpenDocument builds the page-count
			// template before any page ends.
			writer.setPageEvent(new PageFooterEvents());

			document.open();

			writer.getDirectContent().getRootOutline();

			RemisionPdfBuilder.fillDocument(document, url);

			JOptionPane.showMessageDialog(null, "Puedes Comprar la Aplicacion Java ó Android");

			// Closing runs onCloseDocument, which fills in the total page count, and then closes
			// the output stream.
			document.close();

		} catch (Exception e) {
			// A step that fails leaves the document unclosed, so the file is let go here.
			if (pdfOut != null)
				try {
					pdfOut.close();
				} catch (IOException ignored) {
				}
			JOptionPane.showMessageDialog(null, e.getMessage()
					+ "\n\nCierra el Archivo PDF si lo Tienes abierto e Intenta de Nuevo");
		}
	}
}// end class BelnoVio
