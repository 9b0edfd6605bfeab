/*
 * Opens a window where spirals can be added by right-clicking and their tangent angle changed from
 * the keyboard. Two spirals are placed at start, both given the same 1000 by 1000 area of a panel
 * that has no layout manager. Key presses act on whatever spiral Spiral.selectedSpiral holds at
 * that moment.
 */
package de.caldenia.visualization.layout.edgebundling.spiral;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class DraggableComponentShower {

  /**
   * Shows the DraggableComponents
   */
  public static void main(String[] args) {
    JFrame frame = new JFrame();

    frame.addKeyListener(new KeyListener() {

      public void keyTyped(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
      }

      public void keyPressed(KeyEvent e) {

        // Keys do nothing until some spiral has been stored in Spiral.selectedSpiral.
        if (Spiral.selectedSpiral == null) {
          return;
        }
        Spiral s = Spiral.selectedSpiral;

        // 'e' raises and 'q' lowers the tangent angle by 0.01 per press; any other key only
        // triggers the repaint.
        if (e.getKeyChar() == 'e') {
          s.setTangentAngle(s.getTangentAngle() + 0.01);
        }

        else if (e.getKeyChar() == 'q') {
          s.setTangentAngle(s.getTangentAngle() - 0.01);
        }

        s.repaint();
      }

    });
    final JPanel panel = new JPanel();

    frame.addMouseListener(new MouseListener() {

      public void mouseReleased(MouseEvent e) {
      }

      public void mousePressed(MouseEvent e) {
      }

      public void mouseExited(MouseEvent e) {
      }

      public void mouseEntered(MouseEvent e) {
      }

      public void mouseClicked(MouseEvent e) {
        
        System.out.println(e);
        
          // Only the right button (BUTTON3) adds a spiral, built from the click coordinates.
          if(e.getButton()==MouseEvent.BUTTON3){
            Spiral s = new Spiral(e.getX(), e.getY(), e.getX(), e.getX()+100, Math.tan(Math.PI/3));
            panel.add(s);
            s.repaint();
            // The panel's layout is null, so without explicit bounds the new component would have
            // zero size and show nothing.
            s.setBounds(0, 0, 1000, 1000);
          }
        

      }
    });
    frame.setContentPane(panel);
    frame.setVisible(true);
    panel.setLayout(null);
    frame.setBounds(50, 50, 1000, 800);

    double centerX = 400, centerY = 300, noX = 100, noY = 100;

    Spiral spiral = new Spiral(centerX, centerY, noX, noY, Math.tan(Math.PI / 3));

    // The second spiral gets (200, 100) here and a center shifted to (500, 400).
    noX += 100;
    Spiral spiral2 = new Spiral(centerX + 100, centerY + 100, noX, noY, Math.tan(Math.PI / 3));

    panel.setVisible(true);
    panel.add(spiral);
    spiral2.setPreferredSize(new Dimension(2000, 2000));
    panel.add(spiral2);

    spiral.setBounds(0, 0, 1000, 1000);
    spiral2.setBounds(0, 0, 1000, 1000);

    spiral.setVisible(true);
    spiral.repaint();

  }
}
