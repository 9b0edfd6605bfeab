/*
 * Keeps one of three interaction modes active on the current graph view, swapping the matching
 * ViewMode objects in and out and installing a navigation mode after each. Toolbar toggle buttons,
 * menu radio items and the canvas cursor are kept in step with the active mode.
 * addToolBarButtonsTo and addMenuItemsTo must run before a non-null view is set, because
 * setViewModes uses their buttons and items without checks. Network collection events and view
 * changes re-check whether insertion is available.
 */
package de.caldenia.gui.window;

import de.teltadex.algo.external.JButtonGroup;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.collections.NetworkCollectionAdapter;
import de.caldenia.collections.NetworkCollectionManager;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.view.AnalysisMode;
import de.caldenia.gui.view.InsertionMode;
import de.caldenia.gui.view.NavigationMode;
import de.caldenia.gui.view.stressmode.StressMode;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.ViewMode;

/**
 * manages the modes of the active network view.
 *
 *
 */
public class ViewModeHandler {

  public enum ViewModeType {
    ANALYSIS, INSERTION, STRESS;
  }

  /**
   * Matches the INSERTION_CURSOR assigned in the constructor; changing one means changing the
   * other.
   */
  private static final ViewModeType START_VIEW_MODE = ViewModeType.INSERTION;

  /**
   * Also used for stress mode; only insertion shows the hand cursor.
   */
  private static final Cursor ANALYSIS_CURSOR = Cursor.getDefaultCursor();
  private static final Cursor INSERTION_CURSOR = new Cursor(Cursor.HAND_CURSOR);

  private ViewModeType activeViewMode;
  private Graph2DView activeView;

  private final CaldeniaWindow window;

  private final ViewMode insertionMode;
  private final ViewMode analysisMode;
  private final StressMode stressMode;
  /**
   * Installed alongside whichever mode is active, always after it.
   */
  private final ViewMode dragMode;

  private ArrayList<AbstractButton> toolBarButtons;
  private ArrayList<JMenuItem> menuItems;

  private final ArrayList<Action> actions;

  private JButtonGroup toolBarGroup;
  private JButtonGroup menuItemGroup;

  private Cursor currentCursor;

  private final Action insertModeAction;
  private final NetworkCollectionManager networkCollectionManager;
  private final Action analysisModeAction;
  private final Action stressModeAction;
  private JToggleButton insertionModeButton;
  private JToggleButton analysisModeButton;
  private JToggleButton stressModeButton;
  private JButton stressOptionButton;

  public ViewModeHandler(final CaldeniaWindow window) {
    this.window = window;

    activeViewMode = START_VIEW_MODE;
    insertionMode = new InsertionMode(window);
    analysisMode = new AnalysisMode(window);
    stressMode = new StressMode(window);
    dragMode = new NavigationMode(window);

    currentCursor = INSERTION_CURSOR;

    actions = new ArrayList<Action>();
    insertModeAction = window.actionMap.get("doModeInsert"); 
    analysisModeAction = window.actionMap.get("doModeSelect");
    stressModeAction = window.actionMap.get("doModeStress");
    // Same order as ViewModeType, whose ordinal picks the menu item in setViewModes.
    actions.add(analysisModeAction);
    actions.add(insertModeAction);
    actions.add(stressModeAction);
    
    networkCollectionManager = window.getMediator().getNetworkCollectionManager();
    // Any network added to or removed from a collection re-runs the insertion check for that
    // network.
    networkCollectionManager.addNetworkCollectionListener(new NetworkCollectionAdapter() {
			@Override
			public void networkRemoved(NetworkSet set, Network network) {
				checkInsertModeDisabled(network);
			}
			
			@Override
			public void networkAdded(NetworkSet set, Network network) {
				checkInsertModeDisabled(network);
			}
		});
  }

  public void setActiveView(final NetworkBundle b) {

    // Runs before the field is replaced, because removeViewModes works on the current activeView.
    removeViewModes();

    if (b == null) {
      activeView = null;
    } else {
      activeView = b.getView();
    }

    if (activeView != null) {
      setViewModes();

      // The listener reads the activeView field when the event fires, so it sets the cursor of
      // whichever view is active then and does nothing once the view is cleared.
      activeView.getCanvasComponent().addMouseListener(new MouseAdapter() {
        public void mouseEntered(final MouseEvent e) {
          if (activeView != null) {
            activeView.setViewCursor(currentCursor);
          }
        }

        public void mouseExited(final MouseEvent e) {
          if (activeView != null) {
            activeView.setViewCursor(Cursor.getDefaultCursor());
          }
        }
      });
    }
    
    if (b != null) {
    	checkInsertModeDisabled(b.getNetwork());
    } else {
    	checkInsertModeDisabled(null);
    }

  }
  
  /**
   * When insertion is unavailable for the network and insertion mode is active, the handler
   * switches to analysis; otherwise the analysis action is enabled.
   */
  private void checkInsertModeDisabled(final Network n) {
  	if (isInsertModeDisabled(n)) {
  		analysisModeAction.setEnabled(false);
  		//switch to analysis mode if necessary
  		if (activeViewMode == ViewModeType.INSERTION) {
  			setActiveMode(ViewModeType.ANALYSIS);
  		}
  	} else {
  		analysisModeAction.setEnabled(true);
  	}
  }

  /**
   * Returns false for every network, null included.
   */
  public boolean isInsertModeDisabled(Network n) {
		return false;
	}

public void setActiveMode(final ViewModeType activeViewMode) {
	// The status line changes only on a real mode change, but the modes below are re-installed
	// even when the same mode is chosen again.
	if (!activeViewMode.equals(this.activeViewMode)) {
		String mode = "";
		switch (activeViewMode) {
		case ANALYSIS: mode="analysis"; break;
		case INSERTION: mode="insertion"; break;
		case STRESS: mode="stress"; break;
		}
		window.getMediator().setStatus("set active mode: "+mode);
	}
    // Without a view only the choice is stored; setActiveView applies it through setViewModes once
    // a view arrives.
    if (activeView == null) {
      this.activeViewMode = activeViewMode;
    } else {
      // Removal must use the old mode, so it runs before the field is overwritten.
      removeViewModes();

      this.activeViewMode = activeViewMode;

      setViewModes();
    }
  }

  private void removeViewModes() {
    if (activeView == null) {
      return;
    }

    final ViewMode vm = getViewMode(activeViewMode);
    // Editing is cancelled first so no half-finished edit stays on the view being left.
    vm.cancelEditing();
    activeView.removeViewMode(vm);
    activeView.removeViewMode(dragMode);
    vm.setActiveView(null);

    switch (activeViewMode) {
      default:
    }
  }

  /**
   * Precondition: activeView is non-null and both addToolBarButtonsTo and addMenuItemsTo have run.
   */
  private void setViewModes() {
    activeView.addViewMode(getViewMode(activeViewMode));

    getViewMode(activeViewMode).setActiveView(activeView);

    switch (activeViewMode) {
      case ANALYSIS:
        insertionModeButton.setSelected(false);
        analysisModeButton.setSelected(true);
        stressModeButton.setSelected(false);
        // The options button is enabled only in stress mode.
        stressOptionButton.setEnabled(false);
        currentCursor = ANALYSIS_CURSOR;
        break;

      case INSERTION:
        insertionModeButton.setSelected(true);
        analysisModeButton.setSelected(false);
        stressModeButton.setSelected(false);
        stressOptionButton.setEnabled(false);
        currentCursor = INSERTION_CURSOR;
        break;

      case STRESS:
        insertionModeButton.setSelected(false);
        analysisModeButton.setSelected(false);
        stressModeButton.setSelected(true);
        stressOptionButton.setEnabled(true);
        currentCursor = ANALYSIS_CURSOR;
        break;
    }

    // Drag mode is re-added after the active mode on every switch, so the order of the two stays
    // the same.
    activeView.addViewMode(dragMode);
    activeView.setViewCursor(currentCursor);

    // For example STRESS has ordinal 2 and its action was added third, so the third radio item
    // gets selected.
    menuItems.get(activeViewMode.ordinal()).setSelected(true);
  }

  public void addToolBarButtonsTo(final JToolBar toolBar) {
    toolBarGroup = new JButtonGroup();
    toolBarButtons = new ArrayList<AbstractButton>();

    insertionModeButton = new JToggleButton(insertModeAction);
    // Text is cleared so toolbar buttons show only the action's icon.
    insertionModeButton.setText(null);
    toolBarButtons.add(insertionModeButton);
 
    analysisModeButton = new JToggleButton(analysisModeAction);
    analysisModeButton.setText(null);
    toolBarButtons.add(analysisModeButton);

    stressModeButton = new JToggleButton(stressModeAction);
    stressModeButton.setText(null);
    toolBarButtons.add(stressModeButton);

    stressOptionButton = new JButton();
    stressOptionButton.setText(null);

    stressOptionButton.setIcon(new ImageIcon(StandardToolBar.class.getResource("resources/img/dropdown.gif")));
    stressOptionButton.setToolTipText("stress mode options");
    toolBarButtons.add(stressOptionButton);

    // create button group
    toolBarGroup.add(analysisModeButton);
    // The toolbar order is analysis, insertion, stress, options, the order of actions.
    toolBar.add(analysisModeButton);
    
    toolBarGroup.add(insertionModeButton);
    toolBar.add(insertionModeButton);

    toolBarGroup.add(stressModeButton);
    toolBar.add(stressModeButton);

    toolBarGroup.add(stressOptionButton);
    toolBar.add(stressOptionButton);

    // Opens stress mode's options; setViewModes enables this button only while stress mode is
    // active.
    stressOptionButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        stressMode.showOptions();
      }
    });
  }

  public void addMenuItemsTo(final JMenu menu) {
    menuItemGroup = new JButtonGroup();

    menuItems = new ArrayList<JMenuItem>();

    for (final Action a : actions) {
      // Radio items use the same actions as the toolbar toggles, with icons removed so the menu
      // shows text only.
      final JRadioButtonMenuItem ri = new JRadioButtonMenuItem(a);   
      ri.setIcon(null);
      // The item returned by menu.add is kept so setViewModes can select it by index.
      final JMenuItem mi = menu.add(ri);
      menuItemGroup.add(mi);
      menuItems.add(mi);
    }
  }

  private ViewMode getViewMode(final ViewModeType t) {
    switch (t) {
      case ANALYSIS:
        return analysisMode;

      case INSERTION:
        return insertionMode;

      case STRESS:
      	return stressMode;
        
      // Unreachable for the three current constants; a new constant without a case here gets null.
      default:

        return null;
    }
  }

  private Action getViewModeAction(final ViewModeType t) {
    switch (t) {
      case ANALYSIS:
        return analysisModeAction;

      case INSERTION:
        return insertModeAction;

      case STRESS:
      	return stressModeAction;
        
      default:

        return null;
    }
  }

  public ViewModeType getActiveViewMode() {
    return activeViewMode;
  }

}
