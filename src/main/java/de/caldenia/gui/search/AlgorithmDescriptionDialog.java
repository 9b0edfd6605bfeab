/*
 * A modeless window that shows the given description component in the centre and a close button at
 * the bottom. It is sized 640 by 480, centred on the owner and shown by the constructor itself.
 * Closing it through the button or the window frame disposes it.
 */
package de.caldenia.gui.search;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A free-standing window showing the description of an algorithm card; it opens when created.
 */
public class AlgorithmDescriptionDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public static final String TITLE = "algorithm description";

    public AlgorithmDescriptionDialog(AlgorithmDescription description, Window owner) {
        super(owner, TITLE, ModalityType.MODELESS);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(description, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton close = new JButton("close");
        close.addActionListener(e -> dispose());
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        // The preferred size is set before pack, so pack uses 640 by 480 and not the content's own
        // size.
        setPreferredSize(new Dimension(640, 480));
        pack();
        setLocationRelativeTo(owner);
        // Callers need not call setVisible. The dialog appears at its final size and place because
        // pack and positioning come first.
        setVisible(true);
    }

}
