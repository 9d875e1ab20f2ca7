/*
 * Exercises the Swing window that BelnoVio.main builds. One shared frame is opened before any
 * test, and generate fills its two text fields and clicks its button on the event thread. It
 * returns the messages that DialogCloser recorded from the dialogs it closed. Generated PDFs are
 * read back with PdfReader, and pages adds the text drawn by each page's form XObjects so the
 * footer's page numbering can be checked. Every lookup relies on component order: the first
 * JTextField is the URL, the second is the path, and the first JButton is the one pressed.
 */
package belnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.lowagie.text.pdf.parser.SimpleTextExtractingPdfContentStreamProcessor;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window as main builds it: sets the fields, presses "Generar" and reads the dialogs.
 */
public class BelnoVioTest {

    /**
     * The URL the window shows at start. The missing-note case derives its URL from this by
     * replacing nota6.
     */
    private static final String DEFAULT_URL = "https://datos.example/NotasDeRemision/DatosNotaRemision/nota6.xml";

    /**
     * The sentence every failure message must end with, checked by
     * reportsAPathThatCantBeWrittenAndANoteThatIsMissing.
     */
    private static final String CLOSE_THE_PDF = "Cierra el Archivo PDF si lo Tienes abierto e Intenta de Nuevo";

    /**
     * Static, so its AWT listener is registered when the class loads. That is before start opens a
     * window, so dialogs raised by any test are closed and recorded.
     */
    private static final DialogCloser dialogs = new DialogCloser();

    /**
     * Shared by every test that calls generate. Its field texts carry over between tests, but
     * generate overwrites both before each click.
     */
    private static JFrame window;

    /**
     * A new folder for each test, removed afterwards; the refusal test relies on it starting
     * empty.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() {
        window = open();
    }

    /** Runs main and returns the frame it made. */
    private static JFrame open() {
        // The frame main makes is found at the index just past this count. That only holds if main
        // has created it by the time it returns.
        int before = Frame.getFrames().length;
        BelnoVio.main(new String[0]);
        return (JFrame) Frame.getFrames()[before];
    }

    /**
     * Depth-first and in layout order. A matching component is not searched further inside. The
     * passed list is filled and returned, so callers can hand in a new ArrayList.
     */
    private static <T> List<T> find(Container container, Class<T> type, List<T> found) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            else if (c instanceof Container)
                find((Container) c, type, found);
        }
        return found;
    }

    /** Fills the URL and path fields, presses "Generar" and returns the dialogs' messages. */
    private static List<String> generate(String url, String path) throws Exception {
        List<JTextField> fields = find(window.getContentPane(), JTextField.class, new ArrayList<>());
        JButton button = find(window.getContentPane(), JButton.class, new ArrayList<>()).get(0);
        // Cleared first so only the dialogs raised by this click are returned.
        dialogs.messages.clear();
        // doClick runs the button's listeners right away on the event thread. A modal dialog it
        // shows keeps dispatching events, so DialogCloser's queued dispose can close it. Once
        // invokeAndWait returns, the click has been fully handled.
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText(url);
            fields.get(1).setText(path);
            button.doClick();
        });
        // A copy, so the next generate call's clear does not empty a list a test still holds.
        return new ArrayList<>(dialogs.messages);
    }

    /** Each page's text, then the text of the forms it draws: the footer's page total. */
    private static List<String> pages(PdfReader reader) throws IOException {
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        List<String> pages = new ArrayList<>();
        for (int n = 1; n <= reader.getNumberOfPages(); n++) {
            StringBuilder text = new StringBuilder(extractor.getTextFromPage(n));
            PdfDictionary xobjects = reader.getPageN(n).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            for (Object name : xobjects.getKeys()) {
                // Entries may be indirect references; resolving them gives the stream. Image
                // XObjects are skipped by the subtype check below.
                PRStream form = (PRStream) PdfReader.getPdfObject(xobjects.get((PdfName) name));
                if (PdfName.FORM.equals(form.get(PdfName.SUBTYPE))) {
                    SimpleTextExtractingPdfContentStreamProcessor processor = new SimpleTextExtractingPdfContentStreamProcessor();
                    // The form's own resources supply the fonts its text is decoded with.
                    processor.processContent(PdfReader.getStreamBytes(form), form.getAsDict(PdfName.RESOURCES));
                    text.append(' ').append(processor.getResultantText());
                }
            }
            pages.add(text.toString());
        }
        return pages;
    }

    @Test
    public void startShowsBothFieldsAndTheButton() throws Exception {
        JFrame frame = open();
        // An empty task queued behind main's work, so the frame is laid out before sizes are read.
        SwingUtilities.invokeAndWait(() -> { });
        List<JTextField> fields = find(frame.getContentPane(), JTextField.class, new ArrayList<>());
        assertEquals(DEFAULT_URL, fields.get(0).getText());
        assertEquals("C:\\NotaRemision\\BelnoVio.pdf", fields.get(1).getText());
        // Checks the field is visible with a real size, not just present in the tree.
        assertTrue(fields.get(1).isShowing() && fields.get(1).getWidth() > 0);
        JButton button = find(frame.getContentPane(), JButton.class, new ArrayList<>()).get(0);
        assertEquals("Generar", button.getText());
        assertTrue(button.isShowing() && button.getWidth() > 0 && button.getHeight() > 0);
    }

    @Test
    public void refusesEmptyPathEmptyUrlAndPathWithoutPdf() throws Exception {
        String pdf = new File(folder.getRoot(), "nota.pdf").getPath();
        // Three rejected inputs, in order: an empty path, an empty URL, and a path ending in .txt
        // instead of .pdf.
        String[][] refused = { { DEFAULT_URL, "" }, { "", pdf }, { DEFAULT_URL, pdf.replace(".pdf", ".txt") } };
        for (String[] input : refused) {
            List<String> shown = generate(input[0], input[1]);
            assertEquals(1, shown.size());
            assertTrue(shown.get(0), shown.get(0).startsWith("Error\nIngresa la URL"));
        }
        // None of the refused inputs may leave a file behind.
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void generatesTheNoteFromTheDefaultUrl() throws Exception {
        String pdf = new File(folder.getRoot(), "nota.pdf").getPath();
        assertEquals(List.of("Puedes Comprar la Aplicacion Java ó Android"), generate(DEFAULT_URL, pdf));
        PdfReader reader = new PdfReader(pdf);
        assertEquals("Reporte", reader.getInfo().get("Title"));
        // iText 2.1.4's text extractor can't decode "ó": read the footer's string in Courier's encoding.
        assertTrue(new String(reader.getPageContent(1), "Cp1252").contains("(Puedes Comprar la aplicacion Java ó Android)"));
        List<String> pages = pages(reader);
        // Four items fit on one page, so the footer must read 1 / 1.
        assertEquals(1, pages.size());
        // The prices include IVA: 1490 / 1.16 = 1284.48, and 1490 - 1284.48 = 205.52.
        for (String expected : new String[] { "NOTA DE REMISION", "A-0006", "Fecha 17/12/2026",
                "2 Perfume floral 100 ml $450 $900", "1,5 Esencia de lavanda (litro) $320 $480",
                "2 Vela aromatica $12.5 $25", "1 Caja de regalo $85 $85", "Entrega a domicilio",
                "SUB-TOTAL $1,284.48", "I.V.A $205.52", "Total $1,490", "1 / 1" })
            assertTrue(expected + " in " + pages.get(0), pages.get(0).contains(expected));
    }

    @Test
    public void numbersEveryPageOfALongNoteAndSkipsACantidadThatIsNoNumber() throws Exception {
        // The first item's cantidad is the word dos. The expected total of 79 × 1 × $10 = $790
        // shows its $100 line adds nothing.
        StringBuilder xml = new StringBuilder("<Nota><Folio>L-1</Folio><Fecha>2/1/2027</Fecha><Observaciones>-</Observaciones>"
                + "<remision><cantidad>dos</cantidad><descripcion>Sin cantidad</descripcion><precio>100</precio></remision>");
        for (int i = 1; i < 80; i++)
            xml.append("<remision><cantidad>1</cantidad><descripcion>Linea " + i + "</descripcion><precio>10</precio></remision>");
        File note = folder.newFile("larga.xml");
        Files.writeString(note.toPath(), xml.append("</Nota>"));
        String pdf = new File(folder.getRoot(), "larga.pdf").getPath();
        // A file: URI, so the note is read from the temporary folder; the dialog messages are not
        // checked here.
        generate(note.toURI().toString(), pdf);
        List<String> pages = pages(new PdfReader(pdf));
        assertTrue(pages.size() > 1);
        // Page n of, say, 3 must show n / 3.
        for (int n = 1; n <= pages.size(); n++)
            assertTrue(pages.get(n - 1), pages.get(n - 1).contains(n + " / " + pages.size()));
        assertTrue(pages.get(0), pages.get(0).contains("Total $790"));
    }

    @Test
    public void reportsAPathThatCantBeWrittenAndANoteThatIsMissing() throws Exception {
        String pdf = new File(folder.getRoot(), "nota.pdf").getPath();
        // The third element is the text the error must name: the unwritable path, or the missing
        // note's file name.
        for (String[] input : new String[][] { { DEFAULT_URL, new File(folder.getRoot(), "no/nota.pdf").getPath(), "no/nota.pdf" },
                { DEFAULT_URL.replace("nota6", "no-existe"), pdf, "no-existe.xml" } }) {
            List<String> shown = generate(input[0], input[1]);
            // Only the error, naming what failed.
            assertEquals(1, shown.size());
            // The message must name what failed and end with CLOSE_THE_PDF.
            assertTrue(shown.toString(), shown.get(0).contains(input[2]) && shown.get(0).endsWith(CLOSE_THE_PDF));
        }
        // The file that the missing note left is no longer held open.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertNotEquals(new File(pdf).getCanonicalPath(), fd.getCanonicalPath());
    }
}// end BelnoVioTest
