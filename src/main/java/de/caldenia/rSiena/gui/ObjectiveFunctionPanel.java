/*
 * Panel with three check boxes, each switching one view of an ObjectiveFunctionVisualizer on or
 * off: the objective function values, their changes, and the tie fit. When the visualizer rejects
 * a request with an IllegalArgumentException, the box is unchecked again so its state matches what
 * is shown.
 */
package de.caldenia.rSiena.gui;

import de.caldenia.rSiena.modelfit.ObjectiveFunctionVisualizer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ObjectiveFunctionPanel extends JPanel{

  private final ObjectiveFunctionVisualizer ofVis;

  /**
   * Creates a new ObjectiveFunctionPanel.
   *
   * Its check boxes switch the visualizations of an
   * ObjectiveFunctionVisualizer on and off.
   *
   */
  public ObjectiveFunctionPanel() {
    super();
    // The GUI is built before ofVis is assigned. This works because the listeners read the field
    // only when a box is clicked, which happens after the constructor has finished.
    createObjectiveFunctionPanel();
    ofVis = new ObjectiveFunctionVisualizer();
  }

  /**
   *
   * Creates the GUI of the Panel including the check boxes.
   *
   */
  private void createObjectiveFunctionPanel() {
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.setAlignmentX(Component.LEFT_ALIGNMENT);

    // An unbounded maximum size lets an enclosing box layout stretch this panel.
    this.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

    JCheckBox objectiveButton = new JCheckBox(
        "show objective function values (OBVs)");
    objectiveButton.addActionListener(new ActionListener(){

      public void actionPerformed(ActionEvent event) {
        try {
          ofVis.objectiveAction(objectiveButton.isSelected());
        } catch (IllegalArgumentException e) {
          objectiveButton.setSelected(false);
        }
      }
    });

    JCheckBox changeButton = new JCheckBox(
        "show changes of the OBVs");
    changeButton.addActionListener(new ActionListener(){

      public void actionPerformed(ActionEvent event) {
        try {
          ofVis.changeAction(changeButton.isSelected());
        } catch (IllegalArgumentException e) {
          changeButton.setSelected(false);
        }
      }
    });

    JCheckBox tieFitButton = new JCheckBox(
        "show the tie fit with regard to the OBVs");
    tieFitButton.addActionListener(new ActionListener(){

      public void actionPerformed(ActionEvent event) {
        try {
          ofVis.tieFitAction(tieFitButton.isSelected());
        } catch (IllegalArgumentException e) {
          tieFitButton.setSelected(false);
        }
      }
    });

    this.setBorder(BorderFactory
        .createTitledBorder("Visualize the Objective Function"));

    // In this vertical layout the 5 by 0 rigid areas add no height between the boxes; they only
    // set a minimum width of 5.
    this.add(Box.createRigidArea(new Dimension(5, 0)));
    this.add(objectiveButton);
    this.add(Box.createRigidArea(new Dimension(5, 0)));
    this.add(changeButton);
    this.add(Box.createRigidArea(new Dimension(5, 0)));
    this.add(tieFitButton);
    this.add(Box.createRigidArea(new Dimension(5, 0)));
    this.add(Box.createHorizontalGlue());

  }

}
