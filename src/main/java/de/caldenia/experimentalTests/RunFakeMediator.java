/*
 * Starts four threads that each, 400 times, fill a fresh DefaultNetwork with a
 * RandomGraphGenerator built with (500, 0.1, false) and run BackboneLayout on it with layout
 * turned off. Each thread prints its progress, and no network is shared between threads.
 */
package de.caldenia.experimentalTests;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.generators.RandomGraphGenerator;
import de.caldenia.visualization.layout.backbone.BackboneLayout;

public class RunFakeMediator {
	public static void main(String[] args) {
		int threadCount =4;
		int networks = 400;
		for (int i = 0; i< threadCount;i++){
			// Copied into a final local so the anonymous Thread subclass can use the loop index.
			final int myThread = i;
			
			Thread workthread = new Thread(){
				@Override
				public void run() {
					for (int jj = 0 ; jj < networks;jj++){
				    	System.out.println("Thread: \t"+myThread+"\t\tNetwork: \t"+jj);
		
				    	// generate graph
					    	RandomGraphGenerator rgg = new RandomGraphGenerator(500, 0.1d, false);
					    	DefaultNetwork n = new DefaultNetwork();
					        // The finally block fires the post event even if generate throws, so
					        // the pre/post pair always matches.
					        n.fireNetworkModificationPreEvent("");
					        try {
					            rgg.generate(n);
					        } finally {
					            n.fireNetworkModificationPostEvent("");
					        }
					        BackboneLayout bl = new BackboneLayout();
							bl.setDoLayout(false);
					        bl.doLayout(n);

					  
				    }
					
				}
				
			};
			// main returns right after starting the threads; the JVM keeps running until these
			// non-daemon threads finish.
			workthread.start();
		}
		
	}
}
