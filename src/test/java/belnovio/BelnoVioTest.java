package belnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window as main builds it: sets the fields, presses "Generar" and reads the dialogs.
 */
public class BelnoVioTest {

    private static final String DEFAULT_URL = "https://datos.example/NotasDeRemision/DatosNotaRemision/nota6.xml";

    private static final DialogCloser dialogs = new DialogCloser();

    private static JFrame window;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() {
        window = open();
    }

    /** Runs main and returns the frame it made. */
    private static JFrame open() {
        int before = Frame.getFrames().length;
        BelnoVio.main(new String[0]);
        return (JFrame) Frame.getFrames()[before];
    }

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
    static List<String> generate(String url, String path) throws Exception {
        List<JTextField> fields = find(window.getContentPane(), JTextField.class, new ArrayList<>());
        JButton button = find(window.getContentPane(), JButton.class, new ArrayList<>()).get(0);
        dialogs.messages.clear();
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText(url);
            fields.get(1).setText(path);
            button.doClick();
        });
        return new ArrayList<>(dialogs.messages);
    }

    @Test
    public void startShowsBothFieldsAndTheButton() throws Exception {
        JFrame frame = open();
        SwingUtilities.invokeAndWait(() -> { });
        List<JTextField> fields = find(frame.getContentPane(), JTextField.class, new ArrayList<>());
        assertEquals(DEFAULT_URL, fields.get(0).getText());
        assertEquals("C:\\NotaRemision\\BelnoVio.pdf", fields.get(1).getText());
        assertTrue(fields.get(1).isShowing() && fields.get(1).getWidth() > 0);
        JButton button = find(frame.getContentPane(), JButton.class, new ArrayList<>()).get(0);
        assertEquals("Generar", button.getText());
        assertTrue(button.isShowing() && button.getWidth() > 0 && button.getHeight() > 0);
    }

    @Test
    public void refusesEmptyPathEmptyUrlAndPathWithoutPdf() throws Exception {
        String pdf = new File(folder.getRoot(), "nota.pdf").getPath();
        String[][] refused = { { DEFAULT_URL, "" }, { "", pdf }, { DEFAULT_URL, pdf.replace(".pdf", ".txt") } };
        for (String[] input : refused) {
            List<String> shown = generate(input[0], input[1]);
            assertEquals(1, shown.size());
            assertTrue(shown.get(0), shown.get(0).startsWith("Error\nIngresa la URL"));
        }
        assertEquals(0, folder.getRoot().list().length);
    }
}// end BelnoVioTest
