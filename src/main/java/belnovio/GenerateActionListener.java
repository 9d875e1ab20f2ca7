/*
 * A Swing button listener that, on each click, passes the two text fields it was built with to
 * BelnoVio.generatePdf, so PDF generation runs on the event dispatch thread.
 */
package belnovio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

final class GenerateActionListener implements ActionListener {
    private JTextField pathField;
    
    private JTextField urlField;

    public GenerateActionListener(JTextField pathField, JTextField urlField) {
        this.pathField = pathField;
        this.urlField = urlField;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        BelnoVio.generatePdf(this.pathField, this.urlField);
        }// end actionPerformed
}
