/*
 * Draws one spiral from a fixed center to a movable target, plus a second spiral that branches off
 * the first. paint rebuilds both spirals on every repaint from the public fields angle, targetX
 * and targetY. The key handler in main changes those fields and requests a repaint, so the drawing
 * follows the keys.
 */
package de.caldenia.visualization.layout.edgebundling.spiral;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class DrawSpiralTest extends JComponent {
	
	public double angle=Math.PI/3;
	public int targetX=100;
	public int targetY=100;
	

	   public void paint(Graphics g) {
		      super.paint(g);
		      Graphics2D g2 = (Graphics2D) g;
		     
		      g.setColor(Color.red);
		      
		      double centerX=400,centerY=300,noX,noY;

		      noX = targetX;
		      noY = targetY;

		      Spiral spiral2 =new Spiral(centerX, centerY, noX, noY, angle);
		      		      
		      
		      
		      // Each 6 by 6 oval is shifted by 3 so that it is centered on the marked point.
		      g2.drawOval((int) (centerX)-3, (int) (centerY)-3, 6, 6);
		      g2.drawOval((int) (noX)-3, (int) (noY)-3, 6, 6);

		      double secondCenterX=350;
		      double secondCenterY=100;
		      
		      //second spiral, branching off the first one
		      
		      Point2D.Double intersectionPoint2 = spiral2.getSinglePoint(0.4);
		      System.out.println("Target2: "+intersectionPoint2.x+"\t "+intersectionPoint2.y);
		      
		      g2.drawOval((int) (intersectionPoint2.x)-3, (int) (intersectionPoint2.y)-3, 6, 6);
		      
		      
		      g2.drawOval((int) (secondCenterX)-3, (int) (secondCenterY)-3, 6, 6);
		      
		      // The angle from Spiral.computeAngle is negated when the cross product of the
		      // vectors from the branch point to the second and to the first center is negative.
		      double angle2Rad = Spiral.computeAngle(centerX, centerY, intersectionPoint2.x, intersectionPoint2.y, secondCenterX, secondCenterY);
		      //new target is on the right side of the original spiral1
		      if(0> Spiral. crossProduct(secondCenterX-intersectionPoint2.x, secondCenterY-intersectionPoint2.y, centerX-intersectionPoint2.x, centerY-intersectionPoint2.y)){
					  angle2Rad=-angle2Rad;
				  }
		      
		      // The branch spiral's angle is the first angle minus that signed angle; for example,
		      // π/3 ≈ 1.047 minus 0.3 gives 0.747.
		      double newAngle = (angle-angle2Rad);
		      
		      // The branch point on the first spiral goes where the first spiral takes its target,
		      // so the second spiral ends on the first.
		      Spiral spiral =new Spiral(secondCenterX, secondCenterY, intersectionPoint2.x,intersectionPoint2.y, newAngle);
		      
		      
		     
		      g2.draw(spiral2);
		      g2.draw(spiral);

		   }
	   
	   public static void main(String[] args){
		   JFrame frame = new JFrame();
		    final DrawSpiralTest drawer = new DrawSpiralTest();
		   frame.getContentPane().add(drawer);
		   frame.setVisible(true);
		   frame.setBounds(50, 50, 1000, 800);
		   
		   frame.addKeyListener(new KeyListener() {
				
				@Override
				public void keyTyped(KeyEvent e) {
				}
				
				@Override
				public void keyReleased(KeyEvent e) {
				}
				
				@Override
				public void keyPressed(KeyEvent e) {

					// 'e' and 'q' change angle by 0.01, 'a' and 'd' move targetX by 5, and 'w' and
					// 's' move targetY by 5; 'w' lowers y, which moves the target up on screen.
					if(e.getKeyChar()=='e'){
						drawer.angle+=0.01;
					}

					else if (e.getKeyChar()=='q'){
						drawer.angle-=0.01;
					}

					else if (e.getKeyChar()=='a'){
						drawer.targetX-=5;
					}

					else if (e.getKeyChar()=='d'){
						drawer.targetX+=5;
					}
					else if (e.getKeyChar()=='w'){
						drawer.targetY-=5;
					}
					else if (e.getKeyChar()=='s'){
						drawer.targetY+=5;
					}
					
					drawer.repaint();
				}

			});
	   }
	   
}
