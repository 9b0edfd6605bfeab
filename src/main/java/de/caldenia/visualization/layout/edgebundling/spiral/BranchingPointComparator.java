package de.caldenia.visualization.layout.edgebundling.spiral;

import java.awt.geom.Point2D;
import java.util.Comparator;

import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;

/**
 * Orders edges by the spirals of their SpiralEdgeRealizer; if either edge has another realizer,
 * the pair compares equal.
 */
public class BranchingPointComparator implements Comparator<Edge> {

	@Override
	public int compare(Edge one, Edge edgeS2){
		
		int result=0;

		// The realizer of both edges is looked up through the graph of the first one.
		Graph2D fuck = (Graph2D)one.getGraph();

		EdgeRealizer oneRealizer= fuck.getRealizer(one);
		EdgeRealizer twoRealizer = fuck.getRealizer(edgeS2);

		one.target();
		edgeS2.target();

		if(!(oneRealizer instanceof SpiralEdgeRealizer && twoRealizer instanceof SpiralEdgeRealizer)){
			return 0;
		}

		SpiralEdgeRealizer _edgeS1=((SpiralEdgeRealizer)oneRealizer);
		SpiralEdgeRealizer _edgeS2=((SpiralEdgeRealizer)twoRealizer);

		Spiral edgeS1 = _edgeS1.getSpiral();
		Spiral edgeS2Spiral = _edgeS2.getSpiral();


		//the same spiral compares equal
		if(edgeS1 == edgeS2Spiral)
			return 0;

		//walk both spirals up towards their lowest common ancestor
		Spiral t1Spiral=null;Spiral t2Spiral=null;
		Spiral t1=edgeS1; Spiral t2=edgeS2Spiral;
		// Climbs the deeper chain one target spiral at a time, moving t1 on ties, until both
		// chains meet. t1Spiral and t2Spiral keep the last spiral passed on each side.
		while(t1!=t2){
			System.out.println("T1: "+t1+"\t +"+"T2: "+t2);
			if((t1!=null &&t2==null) ||(t1!=null&&t1.getDepth()>t2.getDepth())){
				t1Spiral=t1;
				t1=  t1.getTargetSpiral();
			}else if((t2!=null &&t1==null) || (t2!=null&&t2.getDepth()>t1.getDepth())){
				t2Spiral=t2;
				t2 = t2.getTargetSpiral();
			}else{
				t1Spiral=t1;
				t1=  t1.getTargetSpiral();
			}

		}
		// One side never moved, so that spiral lies on the other's path to the root; the branch is
		// tested for the side it leaves on.
		if(t1Spiral==null || t2Spiral==null){//one is completly drawn over the other
			Spiral left;Spiral right;
			if(t1Spiral==null){
				left=t1;right=t2Spiral;
			}else{
				left=t2;right=t1Spiral;
			}

			return isLeftOf(right, left);
		}

		//so you got the lowest common ancestor
		if(t1Spiral.getDepth() == t2Spiral.getDepth()){//same level
			
			
			//compute branching angles

			double branchingAngle1=t1Spiral.getSpiralAngle();
			t1Spiral.getEdgeRealizer().getEdge();
			t2Spiral.getEdgeRealizer().getEdge();

			double branchingAngle2=t2Spiral.getSpiralAngle();
			
			// Opposite branching directions decide at once: a negative angle sorts first.
			if(branchingAngle1<0 && branchingAngle2>0){
				return -1;
			}else if(branchingAngle1>0 && branchingAngle2<0){
				return 1;
			}
		
			//both clockwise or counterclockwise, could still be drawn on the same spiral arm

			System.out.println("RealAngle: "+t1Spiral.getTargetSpiral().getSpiralAngle());

			double angle=t1Spiral.getSpiralAngle();
			//compute position of branching on the rootspiral
			double sampePosition=t1Spiral.getTargetSpiralPosition();
			double sampePosition2=t2Spiral.getTargetSpiralPosition();

			// Same direction: order by where each branch leaves the common spiral, reversed for
			// clockwise. Example: positions 0.2 and 0.5 give -1 when counterclockwise and 1 when
			// clockwise.
			if(angle<0){//both counterclockwise
				if(sampePosition<sampePosition2){
					result = -1;//spiral one is drawn on the outside
				}else if(sampePosition2<sampePosition){//the target is behind edgeS2 on the outgoing spiral
					result = 1;
				}
				else{// both are drawn on the same position, this should not happen
					//this would mean it is the same spiral
					
					System.out.println("sampePosition: "+"this should not happen here");
					// Equal positions fall back to angle size, with the smaller bend sorting
					// after. Example: -0.3 against -0.5 gives c = -0.2, so 1.
					double c =Math.abs(branchingAngle1)-Math.abs(branchingAngle2);
					if(c<0)result= 1;//less bend
					else if(c>0)result=-1;
					else
						result=0;
					
				}
			}else if (angle>0){//both clockwise
				if(sampePosition<sampePosition2){
					result = 1;//spiral one is drawn on the outside
				}else if(sampePosition2<sampePosition){//the target is behind edgeS2 on the outgoing spiral
					result = -1;
				}
				else{// both are drawn on the same position, this should not happen

					//this would mean it is the same spiral
					System.out.println("sampePosition: "+"this should not happen here");
					double c =Math.abs(branchingAngle1)-Math.abs(branchingAngle2);
					if(c<0)result= 1;//less bend
					else if(c>0)result=-1;
					else
						result=0;
					
				}

			}else{//both should be straight
				// A zero angle falls back to Spiral's own ordering.
				return t1Spiral.compareTo(t2Spiral);
				
			}

		}
		else if(t1Spiral.getDepth()>t2Spiral.getDepth()){//one is on the "outside"
			// Different depths: the deeper branch is tested against the shallower one.
			return isLeftOf(t1Spiral,t2Spiral);
		}else{
			return isLeftOf(t2Spiral,t1Spiral);
		}



		// Reached only from the same-depth branch with a nonzero angle.
		return result;
	}

	
	 
	/**
	 * 
	 * is s1 left of s2 
	 * more technical: is the target of s1 left of s2 if you follow the tangent of s1 at 
	 * the position of s2
	 * 
	 * 
	 * @param s1 
	 * @param s2
	 * @return the negated orientation of the target of s1, the nearest point on s2 and the sample point on s1
	 * 
	 */
	private int isLeftOf(Spiral s1,Spiral s2){
		System.out.println("branchingEdge: "+s1.getEdgeRealizer().getEdge());
		Point2D.Double s1Target = s1.getTarget();
		double samplePoint = 0.1;
		Point2D.Double left=s1.getPointWithAngle(samplePoint);
		
		Point2D.Double right=s2.getPointWithAngle(
				s1.getTargetSpiralPosition()+
				0.18000000000000002);
		
		int left9 = Spiral.counterclockwise(s1Target, s2.getNearestPoint(left.x,left.y), left);
		System.out.println("Result:"+new Integer(-left9));
		
		// Negates the orientation of target, nearest point on s2 and sample point 0.1 on s1.
		return -left9;
	}
}
