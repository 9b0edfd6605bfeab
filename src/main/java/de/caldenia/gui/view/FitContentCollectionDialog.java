/*
 * Presents a dialog that lists each network collection as a checkbox. On apply, it zooms the views
 * of the checked collections so that each view shows the combined area of all networks in its
 * collection. createDialogComponent builds the checkbox list once. A collection-manager listener
 * rebuilds the list through updateScrollPane whenever a collection is added or removed.
 * checkboxList and collections are filled in the same order, so doApply pairs the i-th checkbox
 * with the i-th collection by index. The zoomer's active view is saved before zooming and restored
 * afterwards.
 */
package de.caldenia.gui.view;

import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkCollectionManagerListener;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.util.Lang;

import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import org.calderio.graphml.P.Graph2DView;

/**
 * Dialog to choose network collections whose views are zoomed to fit the
 * contents of all networks of the collection.
 */
public class FitContentCollectionDialog extends AbstractDialog {

    private JPanel panel;
    private final CaldeniaWindow window;
    private ArrayList<Checkbox> checkboxList;
    private List<NetworkCollection> collections;
    private JPanel innerPanel;
    private JScrollPane scrollpane;
    private final String headerText = "choose collections to fit";

    /**
     * Creates the dialog and keeps its list of collections up to date.
     */
    public FitContentCollectionDialog(String title, String sidebarComponentTitle, CaldeniaWindow windowX) {
        super(title, sidebarComponentTitle, windowX);
        this.window = windowX;
        // Both add and remove rebuild the whole checkbox list with new Checkbox objects, so ticks
        // set before a collection change are not kept.
        window.getMediator().getNetworkCollectionManager().addNetworkCollectionManagerListener(new NetworkCollectionManagerListener()
        {  

			@Override
			public void collectionAdded(NetworkSet addedCollection) {
				updateScrollPane();		
			}

			@Override
			public void collectionRemoved(NetworkSet removedCollection) {
				updateScrollPane();
			}
        });
        initDialog();

    }

    @Override
    protected JComponent createDialogComponent() {
    	checkboxList = new ArrayList<Checkbox>();
		// collections has to be read before createCheckBoxes, because that method creates one
		// checkbox per entry of this list.
		collections = window.getMediator()
				.getNetworkCollectionManager().getNetworkCollections();
		innerPanel = new JPanel();
    	createCheckBoxes(innerPanel);

    	
    	scrollpane = new JScrollPane(innerPanel);
		scrollpane.setMaximumSize(new Dimension(150,250));
        panel = new JPanel();
        panel.setPreferredSize(new Dimension(400,400));
        panel.setLayout(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,10));

        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0; gc.gridy = 0; gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.FIRST_LINE_START;
        panel.add(new JLabel(headerText), gc);
        
        GridBagConstraints dc = new GridBagConstraints();
        // The scroll pane takes all spare space through weight 1.0 and BOTH fill, while the header
        // label keeps its natural size in the top-left cell.
        dc.gridx = 0; dc.gridy = 1; dc.weightx = 1.0; dc.weighty = 1.0;
        dc.fill = GridBagConstraints.BOTH;
        dc.anchor = GridBagConstraints.CENTER;
        panel.add(scrollpane, dc);
        return panel;
    }

    @Override
    protected JComponent createButtonComponent() {
        JPanel panel = new JPanel();
        JButton button = new JButton();
        JPanel sub = new JPanel();
        sub.setLayout(new BoxLayout(sub, BoxLayout.X_AXIS));
        sub.setBorder(BorderFactory.createEmptyBorder(5,5,5,10));
        
        button.setText(Lang.getString("button.close"));
        button.setMnemonic(Lang.getString("button.close.mnemonic").charAt(0));

        sub.add(Box.createGlue());
        sub.add(button);

        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FitContentCollectionDialog.this.setVisible(false);
            }
        });
        // Apply zooms and then hides the dialog through doApply; close only hides it.
        JButton applyButton = new JButton("apply");
        applyButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				doApply();
			}
        });
        panel.add(applyButton);
        panel.add(sub);
        return panel;
    } 
  
    /**
     * Needs innerPanel, scrollpane and panel from createDialogComponent; the revalidate calls make
     * the layout pick up the rebuilt rows.
     */
    public void updateScrollPane() {
		innerPanel.removeAll();
		collections = window.getMediator()
				.getNetworkCollectionManager().getNetworkCollections();
		createCheckBoxes(innerPanel);
		scrollpane.revalidate();
		panel.revalidate();
	}
    @Override
	protected void doApply() {
		// Index i addresses both checkboxList and collections, which relies on createCheckBoxes
		// having added one checkbox per collection in list order.
		for (int i = 0; i < checkboxList.size(); i++) {
			if (checkboxList.get(i).getState()) {
				double border = 50;
				Graph2DView view = this.window.getActiveView();
				// This starts as an empty rectangle, so the union holds only the networks' boxes.
				Rectangle r = new Rectangle(-1, -1);
				// r grows to the union of the bounding boxes of every network in the collection.
				for (Network n : collections.get(i).getNetworks()) {
					r.add(n.getGraph2D().getBoundingBox());
				}
				for (Network n : collections.get(i).getNetworks()) {
					window.getZoomer().setActiveView(window.getMediator().getBundle(n).getView());
					// Every network of the collection gets the same area, so their views line up;
					// e.g. a union spanning x 100..300 and y 50..150 with border 50 zooms to x 50,
					// y 0, width 300, height 200.
					window.getZoomer().doZoomToArea(r.getMinX()-border,r.getMinY()-border,r.getWidth()+2*border,r.getHeight()+2*border);	
				}
				// Puts back the view that was active before the zoom loop switched it per network.
				window.getZoomer().setActiveView(view);
			}
		}
		setVisible(false);
	}

	@Override
	protected void doReset() {
	}

	private void createCheckBoxes(JPanel inpanel) {

		// A fresh list per call keeps it aligned with the collections just read.
		checkboxList = new ArrayList<Checkbox>();
		
		inpanel.setLayout(
				new GridBagLayout());
		
		GridBagConstraints dc = new GridBagConstraints();
		// gridy starts at -1 so the first increment places the first checkbox in row 0.
		dc.gridx = 0; dc.gridy = -1; dc.weightx = 1.0; 	

		for (NetworkCollection collection : collections) {
			dc.gridy++;
			// Only the last row gets weighty 1.0 and absorbs spare height, which keeps the
			// checkboxes packed at the top; with 3 collections that is row 2. An empty list adds
			// no rows.
			if(dc.gridy == (collections.size()-1)) {
				dc.weighty = 1.0; 
			}

			dc.anchor = GridBagConstraints.FIRST_LINE_START;
			Checkbox item = new Checkbox(collection.getName());
			inpanel.add(item, dc);
			checkboxList.add(item);
		}
	}

}
