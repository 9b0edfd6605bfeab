/*
 * Offers the random layouter as a module with parallel-edge layout turned off. Each run first
 * limits the random placement to the visible rectangle, then runs the inherited module logic.
 */
package de.caldenia.visualization.layout;

import de.caldenia.util.Lang;

import org.calderio.graphml.H.RandomLayouter;

/**
 * Layouter module for the random layout.
 */
public class RandomLayouterModule extends CaldeniaLayoutModule {
       private final RandomLayouter randomLayouter = new RandomLayouter();

       public RandomLayouterModule()
       {
          super(Lang.getString("layoutAlgo.random.name"),
               "caldenia", Lang.getString("layoutAlgo.random.name"));

          randomLayouter.setParallelEdgeLayouterEnabled(false);

          setLayouter(randomLayouter);
       }

       @Override
       protected void mainrun()
       {
           randomLayouter.setLayoutBounds(visibleRect);

           super.mainrun();
       }
}
