/*
 * Modal dialog that asks the user to pick one of several file filters, with one button per filter
 * sorted by description ignoring case, plus a cancel button. A button stores its filter, or null
 * for cancel, and disposes the dialog. Being modal, setVisible returns only then, and
 * showSelectionDialog reads the stored choice. showSelectionDialog runs on the Swing event thread,
 * blocking a caller on another thread until the user has decided.
 */
package de.caldenia.gui.util.filechooser;

import de.caldenia.util.Lang;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class FilterSelectionDialog extends JDialog {

	private static final long serialVersionUID = 6021495768313976766L;
	
	/**
	 * Also stays null when the window is closed without pressing a button.
	 */
	private NewExtensionFileFilter selectedFilter = null; // null means canceled
	
	private FilterSelectionDialog(Window parent, List<NewExtensionFileFilter> filters, NewExtensionFileFilter preselectedFilter) {
		super(parent);
		setModal(true);
		setTitle("data format selection");
		Box box = new Box(BoxLayout.PAGE_AXIS);
		box.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(box);
		JLabel label = new JLabel("please specify the data format:");
		label.setAlignmentX(Component.CENTER_ALIGNMENT);
		box.add(label);
		box.add(Box.createRigidArea(new Dimension(0, 5)));
		String[] descriptions = filters.stream().map(f -> f.getDescription()).toArray(String[]::new);
		// Indices are sorted rather than filters so each filter keeps its own description; e.g.
		// descriptions "b", "A", "c" order the filters A, b, c, and the stable sort keeps equal
		// descriptions in input order.
		NewExtensionFileFilter[] filtersSorted = IntStream.range(0, descriptions.length).boxed().sorted(Comparator.comparing(i -> descriptions[i], String.CASE_INSENSITIVE_ORDER)).map(i -> filters.get(i)).toArray(NewExtensionFileFilter[]::new);
		JButton focusBtn = null;
		for (NewExtensionFileFilter f : filtersSorted) {
			JButton button = new JButton(f.getDescription());
			button.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
			button.setAlignmentX(Component.CENTER_ALIGNMENT);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					selectedFilter = f;
					dispose();
				}
			});
			box.add(button);
			box.add(Box.createRigidArea(new Dimension(0, 5)));
			// Focus defaults to the first button in sorted order and moves to the preselected
			// filter's button, matched by identity, when present.
			if (focusBtn == null || f == preselectedFilter)
				focusBtn = button;
		}
		JButton button = new JButton(Lang.getString("button.cancel"));
		button.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		button.setAlignmentX(Component.CENTER_ALIGNMENT);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectedFilter = null;
				dispose();
			}
		});
		box.add(button);

		pack();
		// Null centres the dialog on the screen rather than on the parent.
		setLocationRelativeTo(null);
		if (focusBtn != null) {
			final JButton focusBtn2 = focusBtn;
			// Focus is requested once the window opens, because a component can take focus only in
			// a visible, displayable window.
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					focusBtn2.requestFocusInWindow();
				}
			});
		}
	}
	
	public NewExtensionFileFilter getSelectedFilter() {
		return selectedFilter;
	}
	
	/** opens a select dialog; returns selected file filter or null if canceled */
	public static NewExtensionFileFilter showSelectionDialog(Window parent, List<NewExtensionFileFilter> filters, NewExtensionFileFilter preselectedFilter) {
		// One-element array lets the lambda hand its result out, since captured locals must be
		// effectively final.
		NewExtensionFileFilter[] returnWrapper = new NewExtensionFileFilter[1];
		Runnable createAndShow = () -> {
			FilterSelectionDialog dlg = new FilterSelectionDialog(parent, filters, preselectedFilter);
			dlg.setVisible(true);
			returnWrapper[0] = dlg.getSelectedFilter();
		};
		// On the event thread the dialog runs directly, because invokeAndWait called there throws
		// an Error.
		if (SwingUtilities.isEventDispatchThread()) {
			createAndShow.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(createAndShow);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return returnWrapper[0];
	}
	
}
