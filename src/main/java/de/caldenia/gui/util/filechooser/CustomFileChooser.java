/*
 * A JFileChooser whose extra behaviour is switched by a bit mask of flags given to the
 * constructor. With SHOW_ALL_BUTTON, an accessory toggle flips every NewExtensionFileFilter
 * between filtering and showing all files, then rescans the directory. On approval of non-open
 * dialogs it can append the active filter's extension to the chosen file and ask before
 * overwriting an existing file, then hands on to the standard approval. Both filter setters drop
 * null and the Synth look and feel's internal glob filter.
 */
package de.caldenia.gui.util.filechooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * a custom swing file chooser with various additional options.
 */
public class CustomFileChooser extends JFileChooser{
  private static final Logger logger = Logger.getLogger(CustomFileChooser.class);

  /**
   * Bit mask of the constants below; they are distinct powers of two, so they combine, e.g. 5
   * means show-all button plus overwrite confirmation.
   */
  private int flags;
  /** show a toggle button with "show all files | filtered files" */
  public static final int SHOW_ALL_BUTTON = 1;
  /** allow application logic to adjust the file extension upon approval */
  public static final int ADJUST_EXTENSION_BEFORE_APPROVAL = 2;
  /** ask user for confirmation in case of overwiting */
  public static final int CONFIRM_OVERWRITING = 4;

  /**
   * Static, so one accessory panel is shared by every chooser instance; addShowAllButton empties
   * it before adding its own toggle.
   */
  protected static JPanel panelShowAllFiles = new JPanel(new BorderLayout(0, 0));


	private static final String SHOW_ALL_FILES = "show all";
	private static final String SHOW_FILTER_FILES = "filter";

	/**
	 * Toggle button whose preferred size fits the wider and taller of its two labels, so its size
	 * does not change when the label switches.
	 */
	private static class ChooserToggleButton extends JToggleButton{
		
		private static final long serialVersionUID = 8151148824688086795L;
		private String selectedText;
		private String unselectedText;
		private String tempText;
		
		public ChooserToggleButton(final String selected, final String unselected){
			this.selectedText = selected;
			this.unselectedText = unselected;
			this.setText(unselectedText);
			// Deselected shows the "filter" label and selected shows "show all".
			this.addItemListener(e -> {
				if(!isSelected()){
					this.setText(SHOW_FILTER_FILES);
				} else{
					this.setText(SHOW_ALL_FILES);
				}
			});
		}
		
		/**
		 * While tempText is set, the look and feel measures that text, so getPreferredSize can
		 * size the other label without changing the button's real text.
		 */
		@Override
		public String getText() {
			if(tempText != null){
				return tempText;
			}
			return super.getText();
		}
		@Override
		public Dimension getPreferredSize() {
			Dimension prefSize = super.getPreferredSize();
			// super.getText() bypasses tempText to read the label actually shown.
			String text = super.getText();
			double maxWidth = prefSize.getWidth();
			double maxHeight = prefSize.getHeight();
			try{
				// Each label not currently shown is measured in turn, and the maximum width and
				// height across all of them is kept.
				if(!selectedText.equals(text)){
					
					tempText = selectedText;
					
					Dimension testDim = super.getPreferredSize();
					maxWidth = Math.max(maxWidth, testDim.getWidth());
					maxHeight = Math.max(maxHeight, testDim.getHeight());
				}
				if(!unselectedText.equals(text)){
					tempText = unselectedText;
					Dimension testDim = super.getPreferredSize();
					maxWidth = Math.max(maxWidth, testDim.getWidth());
					maxHeight = Math.max(maxHeight, testDim.getHeight());
				}
				prefSize.setSize(maxWidth, maxHeight);
			} finally{
				tempText = null;
			}
			return prefSize;
		}
		
	}
  
	/** generated "serialVersionUID"  */
	private static final long serialVersionUID = -2806002978560583564L;

  /**
   * create JFileChooser with the option of showing all files or only those corresponding to currently selected filter and confirmation before overwriting.
   * @param currentDirectory
   */
  public CustomFileChooser(File currentDirectory, int flags) {
    super(currentDirectory);
    this.flags = flags;
    // Only the show-all flag acts at construction; the other flags are read in approveSelection.
    if ((flags & SHOW_ALL_BUTTON) != 0) addShowAllButton();
  }

  /**
   * creates the show all toggle button
   */
  private void addShowAllButton() {
    // Drops the toggle left by any earlier chooser, since the panel is static.
    panelShowAllFiles.removeAll();

    final JToggleButton showAllFiles = new ChooserToggleButton(SHOW_ALL_FILES, SHOW_FILTER_FILES);
    
    showAllFiles.getInsets().set(0, 0, 0, 0);
    panelShowAllFiles.add(showAllFiles, BorderLayout.SOUTH);
    // Set before the listener below is attached, so no rescan runs yet. The button's own listener
    // switches its label to "show all" while the filters stay filtering, because the listener
    // passes !isSelected to each filter.
    showAllFiles.setSelected(true);
    showAllFiles.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        // Only NewExtensionFileFilter instances carry the switch; the accept-all filter and any
        // others are left as they are, and rescanning makes the view apply the changed accept
        // results.
        for (FileFilter f : getChoosableFileFilters()) {
          if (f instanceof NewExtensionFileFilter) {
            ((NewExtensionFileFilter) f).setShowAllFiles(!showAllFiles.isSelected());
          }
        }
        rescanCurrentDirectory();
      }
    });
    setAccessory(panelShowAllFiles);
  }

  @Override
  public void setFileFilter(FileFilter filter) {
    // Null and the internal glob filter, matched by class name because that class lies in a
    // non-public sun package, are ignored, so the current filter stays in place.
    if(filter == null || filter.getClass().getName().equals("sun.swing.plaf.synth.SynthFileChooserUI$GlobFilter")) {
      return;
    }
    super.setFileFilter(filter);
  }

  @Override
  public void addChoosableFileFilter(FileFilter filter) {
    if(filter == null || filter.getClass().getName().equals("sun.swing.plaf.synth.SynthFileChooserUI$GlobFilter")) {
      return;
    }
    super.addChoosableFileFilter(filter);
  }

  @Override
  public void approveSelection() {
    // Open dialogs skip adjustment and confirmation and are approved straight away.
    if(getDialogType() != JFileChooser.OPEN_DIALOG) {
      File file = getSelectedFile();
      if (file != null && (flags & ADJUST_EXTENSION_BEFORE_APPROVAL) != 0) {
    	  if(!isMultiSelectionEnabled()){
	    	  FileFilter filter = getFileFilter();
	    	  // With no specific filter chosen, the one NewExtensionFileFilter is used if it is
	    	  // the only one; with zero or several the file is left unchanged.
	    	  if(filter == null || filter == getAcceptAllFileFilter()){
	    		  NewExtensionFileFilter[] filters = Arrays.stream(getChoosableFileFilters()).filter(f -> f instanceof NewExtensionFileFilter).toArray(NewExtensionFileFilter[]::new);
	    		  if(filters.length == 1){
	    			  filter = filters[0];  
	    		  }
	    	  }
	    	  if (filter instanceof NewExtensionFileFilter) {
	    		  // The call may return a new File object, and the identity check further down
	    		  // relies on that to detect a changed name.
	    		  file = ((NewExtensionFileFilter) filter).addExtension(file);
	    	  } 
      	  }
      }
      // Checks the possibly extended file, so "report" becoming "report.csv" asks about
      // report.csv; refusing returns without approving and leaves the dialog open.
      if (file != null && file.exists() && (flags & CONFIRM_OVERWRITING) != 0 && !ChooserUtilities.confirmOverwriteMessage(this, file.getName())) {
        return;
      }

      // Identity comparison: only a File replaced by extension adjustment is written back before
      // the standard approval reads it.
      if (file != getSelectedFile()) {
        setSelectedFile(file);
      }
    }

    super.approveSelection();
  }
}
