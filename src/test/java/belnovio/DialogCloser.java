package belnovio;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Closes each JOptionPane dialog as soon as it opens and keeps its message, so the program's
 * modal dialogs don't wait for a user.
 */
final class DialogCloser implements AWTEventListener {

    final List<String> messages = new ArrayList<>();

    DialogCloser() {
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.WINDOW_EVENT_MASK);
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog) {
            JDialog dialog = (JDialog) event.getSource();
            messages.add(String.valueOf(((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage()));
            SwingUtilities.invokeLater(dialog::dispose);
        }
    }
}// end DialogCloser
