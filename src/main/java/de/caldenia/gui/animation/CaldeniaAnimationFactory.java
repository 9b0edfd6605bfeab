package de.caldenia.gui.animation;

import java.awt.Color;
import java.util.Iterator;

import org.calderio.graphml.P.AnimationRepaintManager;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.g.AnimationObject;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.ListCell;
import org.calderio.graphml.i.Point;

/**
 * Animation factory for caldenia-specific animations
 *
 */
public class CaldeniaAnimationFactory {
	private final AnimationRepaintManager repaintManager; //the repaintManager from the environment

	/**
	 * Constructs a new AnimationFactory using the specified parameters
	 * @param repaintManager the repaintManager from the environment
	 */
	public CaldeniaAnimationFactory(AnimationRepaintManager repaintManager){
		this.repaintManager = repaintManager;
	}


	/**
	 * Creates a new AnimationObject that animates the change of the color of the specified EdgeRealizer.
	 * @param realizer the realizer for which the color should be changed
	 * @param color the new color for the edge after the animation is finished
	 * @param duration the duration of the animation
	 * @return the AnimationObject that animates the color change
	 */
	public AnimationObject changeColor(EdgeRealizer realizer, Color color, long duration){
		//inform repaintManager
		repaintManager.add(realizer);
		//create the animationObject
		return new ColorChangeAnimationObject(realizer, color, duration);
	}

	/*
	 * An AnimationObject class that animates the color change of an edge.
	 */
	private class ColorChangeAnimationObject implements AnimationObject {
		EdgeRealizer realizer; //the realizer of the edge, which the color should be changed
		Color sourceColor; //the source color of the edge
		Color targetColor; //the target color of the edge
		long duration; //the preferred duration of the animation

		//Constructs a new ColorChangeAnimationObject with specified parameters
		ColorChangeAnimationObject(EdgeRealizer realizer, Color targetColor, long duration){
			this.realizer = realizer;
			// The start color is taken when the object is built, not in initAnimation, so color
			// changes made in between are overwritten by the first frame.
			this.sourceColor = this.realizer.getLineColor();
			this.targetColor = targetColor;
			this.duration = duration;
		}

		@Override
		public void disposeAnimation() {
			//do nothing
		}

		@Override
		public void initAnimation() {
			//do nothing
		}

		//every frame we change the color of the edge with respect to the calculated percentage.
		@Override
		public void calcFrame(double percentage) {
			//get source and target color
			Color colorFrom = sourceColor;
			// Linear blend, truncated to int: red 200 to 100 at 0.5 gives 150. The three-argument
			// Color is opaque, so any alpha is reset.
			Color colorTo = targetColor;

			//check if they are not null
			if (colorFrom != null && colorTo != null) {
				//if not find new color
				Color newColor = new Color(
						(int) ((percentage * (colorTo.getRed() - colorFrom.getRed())) + colorFrom.getRed()),
						(int) ((percentage * (colorTo.getGreen() - colorFrom.getGreen())) + colorFrom.getGreen()),
						(int) ((percentage * (colorTo.getBlue() - colorFrom.getBlue())) + colorFrom.getBlue())
						);
				//set color for realizer
				realizer.setLineColor(newColor);
			}
		}

		@Override
		public long preferredDuration() {
			return this.duration;
		}

	}

	/**
	 * Creates a new AnimationObject that animates the change of the color transparency of the specified EdgeRealizer.
	 * @param realizer the realizer for which the color should be changed
	 * @param opacity the new opacity. value between 0 and 255
	 * @param duration the duration of the animation
	 * @return the AnimationObject that changes the color transparency
	 */
	public AnimationObject changeTransparency(EdgeRealizer realizer, int opacity, long duration){
		//inform repaintManager 
		this.repaintManager.add(realizer);
		//create the AnimationObject
		return new TransparencyChangeAnimationObject(realizer, opacity, duration);
	}

	/*
	 * An AnimationObject class that animates the color transparency change of an edge.
	 */

	private class TransparencyChangeAnimationObject implements AnimationObject {
		EdgeRealizer realizer; //the realizer of the edge, which the color should be changed
		int sourceAlpha; //the source alpha. alpha value between 0 and 255
		int targetAlpha; //the target alpha. alpha value between 0 and 255    
		long duration; //the preferred duration of the animation

		TransparencyChangeAnimationObject(EdgeRealizer realizer, int opacity, long duration){
			this.realizer = realizer;
			this.sourceAlpha = this.realizer.getLineColor().getAlpha();
			this.targetAlpha = opacity;
			this.duration = duration;
		}

		@Override
		public void disposeAnimation() {
			//do nothing

		}

		@Override
		public void initAnimation() {
			//do nothing

		}

		@Override
		public void calcFrame(double percentage) {
			// The current RGB is read every frame, so only alpha is replaced and color changes
			// made elsewhere are kept.
			Color oldColor = realizer.getLineColor();
			// opacity must be 0 to 255, or the Color constructor throws. Going from 255 to 0 at
			// 0.25 gives 191.
			int newAlpha = (int)((percentage * (this.targetAlpha - this.sourceAlpha)) + this.sourceAlpha);
			realizer.setLineColor(new Color(oldColor.getRed(), oldColor.getGreen(), oldColor.getBlue(), newAlpha));
		}

		@Override
		public long preferredDuration() {
			return this.duration;
		}

	}




	/**
	 * Creates a new AnimationObject that animates a change of the shape of the edge represented by the specified EdgeRealizer.
	 * @param graph a reference to the graph containing the edge
	 * @param realizer the realizer for which the shape of the edge should be changed
	 * @param newPointList the new point list, which determines the shape of the edge
	 * @param centerPercentage the weight of the movements of the intermediate bendpoints, a double value between 0 and 1
	 * @param duration the preferred duration of the animation
	 * @return the AnimationObject that animated the shape change of the edge
	 */
	public AnimationObject changeShape(Graph2D graph, EdgeRealizer realizer, ItemList newPointList, double centerPercentage, long duration){
		//inform the repaintmanager
		this.repaintManager.add(realizer);
		//create the AnimationObject
		return new ShapeChangeAnimationObject(graph, realizer, newPointList, centerPercentage, duration);


	}



	/*
	 * An AnimationObject class that animates the shape of an edge
	 */
	private class ShapeChangeAnimationObject implements AnimationObject {

		EdgeRealizer realizer; //the realizer containing the edge, which's shape should change
		long duration; //the preferred duration for the animation
		ItemList sourcePath, targetPath; //source and target path for the edge.
		double distancePercentage; //the factor how much the bendpoints should move from their source to their target location.


		//Constructs a new ShapeChangeAnimationObject from the specified parameters
		ShapeChangeAnimationObject(Graph2D graph, EdgeRealizer realizer, ItemList newPointList, double centerPercentage, long duration) {

			this.realizer = realizer;
			this.duration = duration;
			this.sourcePath = graph.getPathList(realizer.getEdge());
			this.targetPath = new ItemList(newPointList);
			this.distancePercentage = centerPercentage;

			// if the source path list is smaller then the target path list we have to insert dummy points on the line
			//which directly affects the instance variable sourcePath
			if(sourcePath.size() < targetPath.size() ) { 
				// After padding, both lists have the same size, which calcFrame relies on to read
				// them in step. Only the shorter list is padded, and equal lists are left alone.
				insertPoints(sourcePath, targetPath);
			}
			//vice versa
			else if(targetPath.size() < sourcePath.size()) {
				insertPoints(targetPath, sourcePath);
			}
		}

		/*
		 * inserts points on lines from firstPathList to secondPathList
		 * to avoid jumps in the animation of the edges
		 */

		private void insertPoints(ItemList firstPathList, ItemList secondPathList) {

			// Counts exclude the two end points; dist is how many points must be added.
			int size1 = firstPathList.size()-2;
			int size2 = secondPathList.size()-2;

			int dist = size2 - size1;

			double currentDistance;
			double minDistance = Double.POSITIVE_INFINITY;

			ListCell cell1 = firstPathList.firstCell().succ();
			ListCell cell2 = secondPathList.firstCell().succ();
			int lastIndex = 0;



			// Each interior point of the shorter list is matched to the nearest remaining point of
			// the longer one. The search stops at j + dist so that enough longer-list points stay
			// free for the points still to be matched.
			for(int j = 0; j < size1; j++) {

				minDistance = Double.POSITIVE_INFINITY;

				Point point1 = (Point) cell1.getInfo();
				ListCell minCell2 = null;
				ListCell currentCell2;
				int currentIndex2;
				int startIndex = lastIndex;

				currentCell2 = cell2;
				currentIndex2 = lastIndex;
				//we test for every point on the first path list, which point in the second path list have the smallest distance.
				for(int i = lastIndex; i<= j + dist; i++) {
					Point point2 = (Point) currentCell2.getInfo();
					// Squared distance is enough for picking the minimum.
					currentDistance = (point1.x-point2.x)*(point1.x-point2.x) + (point1.y-point2.y)*(point1.y-point2.y);
					if(currentDistance < minDistance) {
						minDistance = currentDistance;
						minCell2 = currentCell2;
						lastIndex = currentIndex2;
					}
					currentCell2 = currentCell2.succ();
					currentIndex2++;
				}

				// The longer-list points skipped before the match are spread evenly on the segment
				// ending at cell1.
				int m = lastIndex - startIndex;
				this.insertPointsOnSegment(firstPathList, cell1, m);
				cell2 = minCell2.succ();
				lastIndex++;
				cell1 = cell1.succ();
			}

			// Unmatched tail points go on the segment ending at the last end point. When the
			// shorter list has no interior points, size1 is 0 and all dist points land there.
			int m = (dist + size1) - (lastIndex);
			this.insertPointsOnSegment(firstPathList, firstPathList.lastCell(), m);
		}

		/*
		 * Inserts a specified number of points on a segment beginning at a specified cell.
		 */
		private void insertPointsOnSegment(ItemList pathList, ListCell sourceCell, int amount) {
			Point source = (Point)sourceCell.prev().getInfo();
			Point target = (Point) sourceCell.getInfo();
			// amount points split the segment into amount + 1 equal steps: 2 points from (0,0) to
			// (30,0) fall at 10 and 20. Inserting each before sourceCell keeps them in ascending
			// order, and amount 0 inserts nothing.
			double xInterval = (target.x-source.x)/((double)amount+1);
			double yInterval = (target.y-source.y)/((double)amount+1);
			Point point;

			for(int i = 1; i <= amount; i++) {
				point = new Point(source.x + (xInterval*i), source.y + (yInterval*i));
				pathList.insertBefore(point, sourceCell);
			}
		}

		@Override
		public void disposeAnimation() {
			// do nothing
		}

		@Override
		public void initAnimation() {
			// do nothing
		}

		//returns the previously set duration of the animation
		@Override
		public long preferredDuration() {
			return this.duration;
		}

		//transforms the edge to the new position
		@Override
		public void calcFrame(double percentage) {
			Point sourcePoint, targetPoint; //the source and target points to use for the interpolation, read from the lists 
			//clear old bendpoints
			realizer.clearBends();
			//iterator to the old source point list 
			Iterator sourceIterator = sourcePath.iterator();
			//iterator to the new target point list
			Iterator targetIterator = targetPath.iterator();
			//skip the first item/point in the list
			sourceIterator.next();
			// The first end point is skipped here, and the loop stops before the last one, so only
			// interior points become bends.
			targetIterator.next();
			//for each intermediate point compute new position using xOld + (xNew - xOld) * percentage * distancePercentage
			for(int i = 0; i < sourcePath.size()-2; i++) {
				//get points
				sourcePoint = (Point) sourceIterator.next();
				targetPoint = (Point) targetIterator.next();
				// The move is scaled by distancePercentage, so with 0.5 the bends stop halfway to
				// their targets at percentage 1.
				this.realizer.appendBend(
						sourcePoint.x + ((targetPoint.x-sourcePoint.x) * percentage * this.distancePercentage),
						sourcePoint.y + ((targetPoint.y-sourcePoint.y) * percentage * this.distancePercentage)
						);
			}
		}

	}


}
