/*
 * Turns an XML document fetched from a URL into the body of a remision PDF. fillDocument makes two
 * passes over the remision elements. The first pass sums quantity times price into a total and
 * splits it into a subtotal and tax. The second pass adds one four-cell row per item. The fixed
 * heading, the Nota fields and the totals box are nested into a header row and a footer row of one
 * four-column table, which repeats them on each page before the table goes into the caller's open
 * document. Private helpers parse decimals and format amounts as dollar strings.
 */
package belnovio;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class RemisionPdfBuilder {

	/**
	 * Returns 0 for any text Float cannot parse, so "abc" or "" give 0 while "2.5" gives 2.5.
	 * Callers swap a comma for a dot first, so "2,5" also gives 2.5.
	 */
	private static float parseDecimal(String value) {
		float decimal = 0;
		try {
			decimal = new Float(value);
		} catch (NumberFormatException e) {
			decimal = 0;
		}
		return decimal;
	}// end parseDecimal

	/**
	 * Concatenates the text with itself, so "#" becomes "##"; empty input gives an empty string.
	 */
	private static String repeatTwice(String cadena) {
		final StringBuilder cadenaFormat = new StringBuilder("");
		if (cadena.length() > 0) {
			for (int i = 1; i <= 2; i++) {
				cadenaFormat.append(cadena);
			}
		}// end if
		return cadenaFormat.toString();

	}// end

	/**
	 * The pattern built here is "###,###.##", which groups by thousands and keeps at most two
	 * fraction digits without trailing zeros. With es-MX symbols, 1234.5 becomes "$1,234.5" and 0
	 * becomes "$0".
	 */
	private static String formatMoney(double importeDecimal) {
		final String format = new StringBuilder("###,###").append(
				new StringBuilder(".").append(repeatTwice("#")).toString()).toString();

		final DecimalFormat df = new DecimalFormat(format, DecimalFormatSymbols
				.getInstance(new Locale("es", "MX")));
		return new StringBuilder("$").append(df.format(importeDecimal)).toString();
	}// end formatMoney

	/**
	 * Returns formatMoney's result, or "$0" if formatting throws NumberFormatException.
	 */
	private static String formatMoneyOrZero(float importeDecimal) {
		String importe = "$0";
		try {
			importe = formatMoney(importeDecimal);
		} catch (NumberFormatException e) {
		}
		return importe;
	}// end

	/**
	 * Unparsable text prints as "$0". A decimal comma counts as a dot, as in the sums, so a price
	 * "12,5" shows "$12.5".
	 */
	private static String formatMoneyString(String importeDecimal) {
		String importe = "$0";
		float importeFloat = 0;
		try {
			importeFloat = new Float(importeDecimal.trim().replace(",", "."));
			importe = formatMoney(importeFloat);
		} catch (NumberFormatException e) {
		}
		return importe;
	}// end

	/**
	 * Any exception here (missing tag, bad URL, parse error) ends the method without adding the
	 * table and goes on to the caller.
	 */
	public static void fillDocument(Document document, String url) throws Exception {
		try {
			// All fonts are bold and black. The size is the second argument and does not follow
			// the name's suffix; fuenteArialBlack25, for instance, is 23 points.
			final Font fuenteArialBlack5 = FontFactory.getFont(
					FontFactory.COURIER, 5, Font.BOLD, Color.BLACK);
			final Font fuenteArialBlack25 = FontFactory.getFont(
					FontFactory.TIMES_ITALIC, 23, Font.BOLD, Color.BLACK);
			final Font fuenteArialBlack12 = FontFactory.getFont(
					FontFactory.COURIER, 15, Font.BOLD, Color.BLACK);
			final Font fuenteArialBlack8 = FontFactory.getFont(FontFactory.COURIER,
					7, Font.BOLD, Color.BLACK);
			final Font fuenteArialBlack10 = FontFactory.getFont(FontFactory.COURIER,
					9, Font.BOLD, Color.BLACK);

			final Font fuenteAriialBlack11 = FontFactory.getFont(
					FontFactory.COURIER, 10, Font.BOLD, Color.BLACK);

			final Font fuenteArialBlack13 = FontFactory.getFont(
					FontFactory.COURIER, 9, Font.BOLD, Color.BLACK);
			final Font fuenteArialBlack14 = FontFactory.getFont(
					FontFactory.COURIER, 9, Font.BOLD, Color.BLACK);
			final Font fuenteArialBlack15 = FontFactory.getFont(
					FontFactory.COURIER, 9, Font.BOLD, Color.BLACK);

			final Font fuenteArialBlack16 = FontFactory.getFont(
					FontFactory.TIMES_ITALIC, 12, Font.BOLD, Color.BLACK);

			final Font fuenteArialBlack17 = FontFactory.getFont(
					FontFactory.TIMES_BOLDITALIC, 10, Font.BOLD, Color.BLACK);
			final Font fuenteArialBlack18 = FontFactory.getFont(
					FontFactory.COURIER, 9, Font.BOLD, Color.BLACK);

			// These running sums are filled by the first pass. With no remision elements they stay
			// 0, and the totals box shows "$0" three times.
			float total = 0;
			float subTotal = 0;
			float iva = 0;
			// The divisor that turns the gross total into the subtotal, parsed from "1.16".
			final float factorIva = parseDecimal("1.16");

			// ===============================================================================
			URL urlObj = new URL(url);
			URLConnection urlConnection = urlObj.openConnection();
			// The response body is read directly by the DOM parser below. A failed connection
			// throws here and ends the method.
			InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

			// ===============================================================================
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// Sin entidades externas ni DTD remotas
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			documentBuilderFactory.setExpandEntityReferences(false);

			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

			org.w3c.dom.Document doc = documentBuilder.parse(inputStream);
			// Merges adjacent text nodes across the whole tree before any values are read.
			doc.getDocumentElement().normalize();

			// ===============================================================================
			// LECTURA DE NODOS CON PROGRAMACION XML
			NodeList listaRemisiones = doc.getElementsByTagName("remision");
			Element elementoRemision = null;
			// ===============================================================================
			if (listaRemisiones.getLength() > 0) {
				for (int s = 0; s < listaRemisiones.getLength(); s++) {
					Node nodeRemision = listaRemisiones.item(s);
					if (nodeRemision.getNodeType() == Node.ELEMENT_NODE) {
						elementoRemision = (Element) nodeRemision;
						// Only the first cantidad and first precio below each remision are read.
						// Each goes through the same trim and comma-to-dot step before parsing.
						float cantidad = parseDecimal(elementoRemision
								.getElementsByTagName("cantidad").item(0)
								.getTextContent().toString().trim().replace(",", "."));
						float precio = parseDecimal(elementoRemision
								.getElementsByTagName("precio").item(0)
								.getTextContent().toString().trim().replace(",", "."));
						total += cantidad * precio;

					}// end if
				}// end for
				// Example: items 2 × 29 and 1 × 58 give a total of 116, a subtotal of 116 / 1.16 =
				// 100 and a tax of 16. This is float arithmetic, and formatting to two decimals
				// hides tiny errors.
				subTotal = total / factorIva;
				iva = total - subTotal;
			}// end if

			// ===============================================================================

			Element notaElement = (Element) doc.getElementsByTagName("Nota").item(0);

			// Values come from the first Nota element, searching anywhere below it, and are used
			// as read without trimming.
			String folio = notaElement.getElementsByTagName("Folio").item(0)
					.getTextContent();
			String fecha = notaElement.getElementsByTagName("Fecha").item(0)
					.getTextContent();
			String observaciones = notaElement.getElementsByTagName("Observaciones")
					.item(0).getTextContent();

			// Tabla Principal
			float[] widths = { 7f, 2f };
			// Widths 7:2 give the left column about 78% of the width. tabla and tabla3 both use
			// this array.
			PdfPTable tabla = new PdfPTable(widths);
			tabla.setWidthPercentage(100f);

			// FILA 1 RAZON SOCIAL Y LOGO
			// Columna Izquierda
			PdfPCell columna = new PdfPCell();
			columna.setPadding(0f);
			columna.setBorder(0);

			// NOMBRE DE LA SUCURSAL

			PdfPTable tabla2 = new PdfPTable(new float[] { 1f });
			tabla2.setWidthPercentage(100f);

			PdfPCell celda = new PdfPCell(new Paragraph("Esencias y Perfumes", fuenteArialBlack25));
			celda.setBorder(0);
			celda.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			tabla2.addCell(celda);

			celda = new PdfPCell(new Paragraph("Ana Perez", fuenteArialBlack12));
			celda.setBorder(0);
			celda.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			tabla2.addCell(celda);

			columna.addElement(tabla2);

			// LOGO
			PdfPCell celda2 = new PdfPCell();
			celda2.setBorder(0);
			Image imagenLogo = null;
			try {
				// The logo comes from a fixed URL. If it is malformed, not found or rejected as an
				// image, the cell stays empty and the document is still built. Other I/O errors
				// reach the caller.
				imagenLogo = Image
						.getInstance(new URL("https://datos.example/NotasDeRemision/DatosNotaRemision/logo.jpg"));
				imagenLogo.setAlignment(Image.ALIGN_CENTER);
				celda2.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
				celda2.addElement(imagenLogo);
			} catch (final MalformedURLException le) {
			} catch (final FileNotFoundException k) {
			} catch (DocumentException e) {
			}
			// These two cells fill both columns of tabla's single row.
			tabla.addCell(columna);
			tabla.addCell(celda2);

			// FILA 2 DOMICILIO, FECHA Y FOLIO
			PdfPTable tabla3 = new PdfPTable(widths);
			tabla3.setWidthPercentage(100f);

			PdfPCell columna2 = new PdfPCell();
			columna2.setPadding(0f);
			columna2.setBorder(0);

			PdfPTable tablat1 = new PdfPTable(new float[] { 1f });
			tablat1.setWidthPercentage(100f);

			String[] domicilio = { "Calle Ejemplo 100",
					"Colonia Centro", "Delegacion Ejemplo" };
			Paragraph[] p = new Paragraph[domicilio.length];
			celda = new PdfPCell();
			celda.setBorder(0);
			celda.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);

			// Each address line is its own 5-point paragraph, so each centres on its own line.
			for (int i = 0; i < domicilio.length; i++) {
				p[i] = new Paragraph(domicilio[i], fuenteArialBlack5);
				p[i].setAlignment(Paragraph.ALIGN_CENTER);
				celda.addElement(p[i]);
			}
			
			// The date text follows "Fecha " exactly as it appears in the XML.
			celda2 = new PdfPCell(new Paragraph("Fecha " + fecha, fuenteArialBlack13));
			celda2.setBorder(0);
			celda2.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);

			tablat1.addCell(celda);
			tablat1.addCell(celda2);
			columna2.addElement(tablat1);
			
			PdfPCell columna3 = new PdfPCell();
			columna3.setBorder(0);
			
			PdfPTable tablat2 = new PdfPTable(new float[] { 1f });
			tablat2.setWidthPercentage(100f);
			
			celda = new PdfPCell(new Paragraph("NOTA DE REMISION", fuenteAriialBlack11));
			celda.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			
			// The title and folio cells keep their default borders, so they appear boxed, unlike
			// the borderless left column.
			celda2 = new PdfPCell(new Paragraph(folio, fuenteArialBlack16));
			celda2.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			
			tablat2.addCell(celda);
			tablat2.addCell(celda2);
			
			columna3.addElement(tablat2);
			
			tabla3.addCell(columna2);
			tabla3.addCell(columna3);

			//TABLA DE DETALLE
			float[] widthsd = { 1f, 5f, 2f, 2f };
			// Four detail columns in the ratio 1:5:2:2 (Cantidad, Articulo, Precio, Importe). The
			// final table reuses this array, so item rows line up under these headings.
			PdfPTable tabla4 = new PdfPTable(widthsd);
			tabla4.setWidthPercentage(100f);
			
			celda = new PdfPCell(new Paragraph("Cantidad", fuenteArialBlack17));
			celda.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			tabla4.addCell(celda);
			celda = new PdfPCell(new Paragraph("Articulo", fuenteArialBlack17));
			celda.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			tabla4.addCell(celda);
			celda = new PdfPCell(new Paragraph("Precio", fuenteArialBlack17));
			celda.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			tabla4.addCell(celda);
			celda = new PdfPCell(new Paragraph("Importe", fuenteArialBlack17));
			celda.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			tabla4.addCell(celda);

			float[] widthsdo = { 1f };
			PdfPTable tablaHeader = new PdfPTable(widthsdo);
			tablaHeader.setWidthPercentage(100f);

			// Contenedor General
			PdfPCell contenedor = new PdfPCell();
			contenedor.setBorder(0);
			contenedor.setPadding(0f);

			PdfPCell columna2o = new PdfPCell();
			columna2o.setBorder(0);
			columna2o.setPaddingTop(10f);
			columna2o.setPaddingLeft(0f);
			columna2o.setPaddingBottom(10f);
			columna2o.setPaddingRight(0f);

			columna2 = new PdfPCell();
			columna2.setBorder(0);
			columna2.setPadding(0f);

			PdfPCell columna2oo = new PdfPCell();
			columna2oo.setBorder(0);
			columna2oo.setPaddingTop(10f);
			columna2oo.setPaddingLeft(0f);
			columna2oo.setPaddingBottom(10f);
			columna2oo.setPaddingRight(0f);

			// The container stacks the logo row, the address and folio row, and the column-heading
			// row.
			contenedor.addElement(tabla);
			contenedor.addElement(tabla3);
			contenedor.addElement(tabla4);

			// tablaHeader has one column, so each cell is its own row. The padded empty cells and
			// the unpadded one above the container only add vertical space.
			tablaHeader.addCell(columna2oo);
			tablaHeader.addCell(columna2);
			tablaHeader.addCell(columna2o);
			tablaHeader.addCell(contenedor);

			// --------------------------------------

			// SECCION TOTAl NOTAS OBSERVACIONES
			float[] widthst = { widthsd[0] + widthsd[1], widthsd[2] + widthsd[3] };
			PdfPTable tablat = new PdfPTable(widthst);
			tablat.setWidthPercentage(100F);
			columna2 = new PdfPCell(new Paragraph(observaciones, fuenteArialBlack10));
			columna2.setBorder(0);
			tablat.addCell(columna2);

			//Sub-Total
			// Precios
			columna2 = new PdfPCell();
			columna2.setPadding(0f);
			columna2.setBorder(0);
			// {2, 2} splits the totals area into label and amount columns that line up with Precio
			// and Importe.
			float[] wt = { widthsd[2], widthsd[3] };
			PdfPTable tablat1p = new PdfPTable(wt);
			tablat1p.setWidthPercentage(100F);
			PdfPCell columna2p = new PdfPCell(new Paragraph("SUB-TOTAL", fuenteArialBlack14));
			columna2p.setBorder(0);
			columna2p.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			
			// A subtotal of 100, for example, prints "$100".
			celda2 = new PdfPCell(new Paragraph(formatMoneyOrZero(subTotal), fuenteArialBlack15));
			celda2.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			
			tablat1p.addCell(columna2p);
			tablat1p.addCell(celda2);
			
			// I.V.A

			columna2p = new PdfPCell(new Paragraph("I.V.A", fuenteArialBlack14));
			columna2p.setBorder(0);
			columna2p.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			
			celda2 = new PdfPCell(new Paragraph(formatMoneyOrZero(iva), fuenteArialBlack15));
			celda2.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			tablat1p.addCell(columna2p);
			tablat1p.addCell(celda2);

			//TOTAL
			columna2p = new PdfPCell(new Paragraph("Total", fuenteArialBlack14));
			columna2p.setBorder(0);
			columna2p.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			celda2 = new PdfPCell(new Paragraph(formatMoneyOrZero(total), fuenteArialBlack15));
			celda2.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
			tablat1p.addCell(columna2p);
			tablat1p.addCell(celda2);

			columna2.addElement(tablat1p);

			tablat.addCell(columna2);

			// ------------------------------- Siguiente tabla

			//Footer

			float[] widthfooter = { 1f };
			PdfPTable tablaFooter = new PdfPTable(widthfooter);
			tablaFooter.setWidthPercentage(100f);

			columna2 = new PdfPCell();
			// This cell keeps its default border, which boxes the observations and the totals
			// together.
			columna2.addElement(tablat);
			columna2.setPadding(0f);

			PdfPCell columna2io = new PdfPCell();
			columna2io.setBorder(0);

			columna2p = new PdfPCell();

			columna2p.addElement(new Paragraph("Perfumes", fuenteArialBlack8));

			columna2p.addElement(new Paragraph("Flores", fuenteArialBlack8));

			columna2p.addElement(new Paragraph("Regalos", fuenteArialBlack8));

			tablaFooter.addCell(columna2);
			// The borderless empty cell separates the totals box from the fixed list below it.
			tablaFooter.addCell(columna2io);
			tablaFooter.addCell(columna2p);

			//Final

			final PdfPTable foot = new PdfPTable(widthsd);
			foot.setWidthPercentage(100f);
			// Footer rows are counted within the header rows. The first row, tablaHeader, repeats
			// at the top of each page and the second, tablaFooter, at the bottom. Only the rows
			// added after them are items.
			foot.setHeaderRows(2);
			foot.setFooterRows(1);

			celda2 = new PdfPCell();
			celda2.setBorder(0);
			// A colspan of 4 lets each nested table fill a whole row of the four-column table.
			celda2.setColspan(4);
			celda2.setPadding(0f);
			celda2.addElement(tablaHeader);
			foot.addCell(celda2);

			celda2 = new PdfPCell();
			celda2.setBorder(0);
			celda2.setColspan(4);
			celda2.setPadding(0f);
			celda2.addElement(tablaFooter);
			foot.addCell(celda2);

			if (listaRemisiones.getLength() > 0) {
				// Second pass: four cells per remision, in heading order, so every row is
				// complete.
				for (int s = 0; s < listaRemisiones.getLength(); s++) {
					Node nodeRemision = listaRemisiones.item(s);
					if (nodeRemision.getNodeType() == Node.ELEMENT_NODE) {
						elementoRemision = (Element) nodeRemision;
						// Quantity and description are printed as raw XML text; only the price and
						// amount go through the money formatters.
						celda = new PdfPCell(new Paragraph(elementoRemision
								.getElementsByTagName("cantidad").item(0)
								.getTextContent(), fuenteArialBlack18));
						celda.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
						foot.addCell(celda);

						celda = new PdfPCell(new Paragraph(elementoRemision
								.getElementsByTagName("descripcion").item(0)
								.getTextContent(), fuenteArialBlack18));
						foot.addCell(celda);

						celda = new PdfPCell(new Paragraph(formatMoneyString(
								elementoRemision.getElementsByTagName("precio").item(0)
										.getTextContent()), fuenteArialBlack18));
						celda.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
						foot.addCell(celda);

						float cantidad = parseDecimal(elementoRemision
								.getElementsByTagName("cantidad").item(0)
								.getTextContent().toString().trim().replace(",", "."));
						float precio = parseDecimal(elementoRemision
								.getElementsByTagName("precio").item(0)
								.getTextContent().toString().trim().replace(",", "."));

						// The amount is recomputed with the same parsing as the first pass, so
						// each row matches what went into the total. For example, cantidad "3" and
						// precio "12,5" print "$12.5" and "$37.5".
						float importe = cantidad * precio;
						celda = new PdfPCell(new Paragraph(formatMoneyOrZero(importe),
								fuenteArialBlack18));
						celda.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
						foot.addCell(celda);
					}
				}// end for

			}// end if numero de remisiones > 0

			// A new page is requested before the table is added. The table then flows across as
			// many pages as its item rows need.
			document.newPage();
			document.add(foot);

		} catch (Exception e) {
			throw e;
		}

	}// end fillDocument
}// end RemisionPdfBuilder
