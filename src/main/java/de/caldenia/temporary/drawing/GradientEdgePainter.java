package de.caldenia.temporary.drawing;

import de.caldenia.base.Mediator;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Map;

import org.calderio.graphml.P.O;
import org.calderio.graphml.P.S;
import org.calderio.graphml.P.T;
import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.calderio.graphml.i.m;

public class GradientEdgePainter extends S {

	@Override
	protected void renderPath(O realizer, Graphics2D g, GeneralPath orig_path, boolean close) {
		Color c = g.getColor();

		d edge = realizer.getEdge();
		p sourceNode = edge.c();
		p targetNode = edge.d();
		V graph = (V) sourceNode.e();
		m p1 = graph.getCenter(sourceNode);
		m p2 = graph.getCenter(targetNode);

		double edgeMidPointAlpha = 0.5d;

		// calulate midpoint of edge
		double x = p1.getX() + (edgeMidPointAlpha * (p2.getX() - p1.getX()));
		double y = p1.getY() + (edgeMidPointAlpha * (p2.getY() - p1.getY()));

		Color actual = new Color(c.getRed(), c.getGreen(), c.getBlue());
		// The gradient runs from the opaque current colour at the source centre to alpha 20 at the
		// midpoint. Being cyclic, it fades back in towards the target.
		Color fade = new Color(c.getRed(), c.getGreen(), c.getBlue(), 20);

		GradientPaint gp = new GradientPaint((float) p1.getX(), (float) p1.getY(), actual, (float) x,
				(float) y, fade, true);

		g.setPaint(gp);
		g.draw(orig_path);

		// setColor also resets the paint, so the gradient does not carry into later drawing.
		g.setColor(c);
	}

	public static void main() {
		T.f factory = T.getFactory();
		Map map = factory.a();

		map.put(T.k.class, new GradientEdgePainter());
		factory.a("type1", map);

		T nr = new T();
		nr.setConfiguration("type1");

		V graph = Mediator.getInstance().getActiveNetwork().getGraph2D();

		for (d edge : graph.getEdgeArray()) {
			graph.setRealizer(edge, new T(nr));
		}
	}
}
