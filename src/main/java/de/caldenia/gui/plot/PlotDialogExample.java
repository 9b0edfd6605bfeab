/*
 * Demonstrates the plot dialog on 100 samples of t² for t from -5 to 4.9, with the marker starting
 * at the lowest value and a button that returns it there. The button repaints by hand because
 * DoubleModel.setMarker notifies no listeners.
 */
package de.caldenia.gui.plot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;

public class PlotDialogExample {

	public static void main(String[] arg0) {
		ArrayList<Double> al = new ArrayList<Double>();
		for (int i = 0; i<100; i++) {
			double t = -5+i*0.1;
			al.add(t*t);
		}
		
		final DoubleModel m = new DoubleModel(al);
		m.setMarker(m.getMinIndex());
		
		final PlotDialog dialog = new PlotDialog();
	

		final JButton button = new JButton("minimal value");
		button.setText("minimal value");
		button.setEnabled(true);
		button.setVisible(true);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.getModel().setMarker(m.getMinIndex());
				dialog.repaint();
				}
			}
		);
		
		dialog.setXYModel(m);
		dialog.setControlComponent(button);
		dialog.pack();
		dialog.setVisible(true);
	}

}
