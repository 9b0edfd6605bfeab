/*
 * Builds a non-modal dialog that lists third-party libraries on the left and shows the selected
 * library's license text on the right. The list is filled once, from a bundled text resource and,
 * when a bundled JDK is reported, from the runtime's legal directory, which is merged into one
 * extra entry. A selection listener copies the chosen entry's text into the read-only text area.
 * The constructor's order matters: it selects the first entry, measures both components and only
 * then enables line wrap.
 */
package de.caldenia.gui;

import de.caldenia.base.Mediator;
import de.caldenia.util.Lang;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog to display the information from the THIRDPARTYLICENSES.txt file in a usable manner.
 *
 */
public class LicenseInformationDialog extends JDialog {

  private static final long serialVersionUID = -2374792356379368732L;
  /**
   * Both view fields are assigned by the create methods, which the constructor calls before it
   * uses them.
   */
  private JList<Library> libList;
  private JTextArea licenseBox;

  /**
   * One list entry; several entries share the same licenseText when a section of the resource
   * names more than one library.
   */
  private static class Library {
    public final String libName;
    public final String licenseText;

    public Library(final String libName, final String licenseText) {
      super();
      this.libName = libName;
      this.licenseText = licenseText;
    }


    /**
     * JList renders entries through toString, so this name is what appears in the list.
     */
    @Override
    public String toString() {
      return libName;
    }

  }

  /**
   * Create a new dialog.
   * @param mainFrame The parent window.
   */
  public LicenseInformationDialog(final Dialog mainFrame) {
    super(mainFrame);
    setTitle(Lang.getString("help.license.name"));
    final JPanel pane = new JPanel(new BorderLayout(10, 10));
    setContentPane(pane);
    // add description
    pane.add(new JLabel(Lang.getString("help.license.desc")), BorderLayout.PAGE_START);
    // add panel with selectable list
    pane.add(createSelection(), BorderLayout.WEST);
    // add panel with license text
    pane.add(createLicenseBox(), BorderLayout.CENTER);
    // add buttons
    pane.add(createButton(), BorderLayout.PAGE_END);

    // Order matters from here on: selecting index 0 fills licenseBox through the list listener
    // (nothing happens on an empty list), the preferred width is then taken while wrap is still
    // off, so it covers the longest unwrapped line, and wrap is turned on only afterwards.
    pane.setBorder(AbstractDialog.getOuterBorder());
    // select the first library in the list to display its license text
    libList.setSelectedIndex(0);
    // set the preferred size to the size of the components contained here
    setPreferredSize(new Dimension(libList.getPreferredSize().width + licenseBox.getPreferredSize().width + 80,
        libList.getPreferredSize().height));
    // turn line wrap on in the license box
    licenseBox.setLineWrap(true);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // Non-modal, so the parent dialog stays usable while this one is open.
    setModal(false);
    pack();
  }


  private JComponent createSelection() {
    // JList displaying all available licenses to choose from
    final DefaultListModel<Library> model = new DefaultListModel<>();
    libList = new JList<>(model);
    libList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    populate(model);
    libList.addListSelectionListener(new ListSelectionListener() {

      @Override
      public void valueChanged(final ListSelectionEvent e) {
        final Library l = libList.getSelectedValue();
        // The value is null when the selection is cleared, and the box then keeps its previous
        // text.
        if (l != null) {
          licenseBox.setText(l.licenseText);
          // Moves the caret back so the view starts at the top of the new text.
          licenseBox.setCaretPosition(0);
        }
      }
    });

    final JScrollPane pane = new JScrollPane(libList);
    pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    return pane;
  }

  private JComponent createLicenseBox() {
    // JTextArea to display the license text
    licenseBox = new JTextArea();
    licenseBox.setEditable(false);
    // Wrap starts off on purpose; the constructor enables it only after the preferred width has
    // been measured.
    licenseBox.setLineWrap(false);

    final JScrollPane pane = new JScrollPane(licenseBox);
    pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    return pane;
  }

  private JComponent createButton() {
    // close button
    final JButton close = new JButton(Lang.getString("button.close"));
    // The mnemonic key must translate to a non-empty string, since charAt(0) throws otherwise.
    close.setMnemonic(Lang.getString("button.close.mnemonic").charAt(0));
    close.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent e) {
        dispose();
      }
    });
    // Enter anywhere in the dialog triggers Close.
    getRootPane().setDefaultButton(close);

    final JPanel pane = new JPanel();
    pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS));
    pane.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
    pane.add(Box.createHorizontalGlue());
    pane.add(close);
    return pane;
  }

  /**
   * Expected resource format: a header ended by a line of six or more '=' characters, then
   * sections of comma-separated names over one or more lines, the last name line ending in ':',
   * followed by the license text and another separator line. For example, the lines "a, b", "c:",
   * "", "MIT text", "======" produce three entries a, b and c, each with the text "MIT text\n".
   */
  private void populate(final DefaultListModel<Library> model) {
    // read from resources
    try (InputStream is = LicenseInformationDialog.class
        .getResourceAsStream("/de/caldenia/resources/text/THIRDPARTYLICENSES.txt")) {
      try (Reader r = new InputStreamReader(is); BufferedReader br = new BufferedReader(r)) {
        // skip header
        String line = null;
        while ((line = br.readLine()) != null && !line.matches("======+"));

        // A null line means no separator was found, so nothing from the resource is listed.
        if (line != null) {
          List<String> names = new ArrayList<>();
          // inside the license text: are we currently reading text
          boolean text = false;
          StringBuilder licenseText = null;

          while ((line = br.readLine()) != null) {
            if (!text) {
              // parse library names
              line = line.trim();
              if (!line.isEmpty()) {
                // A trailing colon marks the last name line, and the colon is cut off before the
                // names are split.
                if (line.charAt(line.length() - 1) == ':') {
                  // end of long list of names: text follows
                  line = line.substring(0, line.length() - 1);
                  licenseText = new StringBuilder();
                  text = true;
                }
                // Empty pieces, such as those after a trailing comma, are dropped.
                for (String name : line.split(",\\s*")) {
                  if (!name.isEmpty()) {
                    names.add(name);
                  }
                }

              }
            } else if (line.matches("======+")) {
              // end of section: push data to the model and reset state fields
              String text2 = licenseText.toString();
              // Each name gets its own entry with the same text, and names is then replaced so the
              // next section starts with an empty list.
              for (String name : names) {
                model.addElement(new Library(name, text2));
              }
              names = new ArrayList<>();
              text = false;
            } else {
              // append license text, skipping leading empty lines
              if (!line.isEmpty() || licenseText.length() > 0) {
                // Empty lines are kept once text has started, so paragraph breaks survive while
                // blank lines directly after the names are skipped.
                licenseText.append(line);
                licenseText.append('\n');
              }
            }
          }
          // add final library
          if (text) {
            // The last section has no closing separator, so it is flushed here, and unlike earlier
            // sections its text is trimmed.
            String text2 = licenseText.toString().trim();
            for (String name : names) {
              model.addElement(new Library(name, text2));
            }
          }
        }
      }
    } catch (IOException e) {
      // A read failure only prints the trace, and entries added before it stay in the model.
      e.printStackTrace();
    }

    if (Mediator.hasBundledJDK()) {
      // read JDK license files
      String jdkLegalDir = System.getProperty("java.home") + File.separator + "legal";
      // listFiles returns null when the legal directory is missing, which leaves jdkInfo empty and
      // adds no JDK entry.
      File[] dirs = new File(jdkLegalDir).listFiles();
      StringBuilder jdkInfo = new StringBuilder();

      if (dirs != null) {
        // Sorting directories and, below, files by name keeps the combined text in a stable order.
        Arrays.sort(dirs, Comparator.comparing(File::getName));
        String licenseFile, additionalInfoFile, exceptionFile;
        StringBuilder unmergedFiles;
        for (File dir : dirs) {
          // This is null for entries that are plain files, so those are skipped.
          File[] files = dir.listFiles();
          licenseFile = additionalInfoFile = exceptionFile = null;
          unmergedFiles = new StringBuilder();

          if (files != null) {
            Arrays.sort(files, Comparator.comparing(File::getName));
            for (File file : files) {
              try {
                String content = Files.readAllLines(file.toPath()).stream().collect(Collectors.joining("\n"));

                // Upper-casing makes the three known names match regardless of case.
                switch (file.getName().toUpperCase()) {
                  case "LICENSE":
                    licenseFile = content;
                    break;

                  case "ADDITIONAL_LICENSE_INFO":
                    additionalInfoFile = content;
                    break;

                  case "ASSEMBLY_EXCEPTION":
                    exceptionFile = content;
                    break;

                  default:
                    // Any other file is appended after a dashed line and its own name, and all
                    // such files follow the three known ones.
                    unmergedFiles.append("---------------------------------\n");
                    unmergedFiles.append(file.getName());
                    unmergedFiles.append("\n");
                    unmergedFiles.append(content);
                    unmergedFiles.append("\n\n");
                    break;
                }
              } catch (IOException e) {
                // An unreadable file is skipped, and the rest of the directory is still processed.
                e.printStackTrace();
              }
            }

            // Each directory's block lists License, Additional information and Assembly exception
            // in that fixed order, each only if present, then the remaining files.
            jdkInfo.append("=======================================================\n");
            jdkInfo.append(dir.getName());
            jdkInfo.append("\n\n");

            if (licenseFile != null) {
              jdkInfo.append("License:\n");
              jdkInfo.append(licenseFile);
              jdkInfo.append("\n\n");
            }

            if (additionalInfoFile != null) {
              jdkInfo.append("Additional information:\n");
              jdkInfo.append(additionalInfoFile);
              jdkInfo.append("\n\n");
            }

            if (exceptionFile != null) {
              jdkInfo.append("Assembly exception:\n");
              jdkInfo.append(exceptionFile);
              jdkInfo.append("\n\n");
            }

            jdkInfo.append(unmergedFiles);
          }
        }
      }

      // Only the directories that hold files add text, so the entry appears only if at least one
      // produced some.
      if (jdkInfo.length() > 0) {
        model.addElement(new Library("Bundled JDK runtime", jdkInfo.toString()));
      }
    }
  }
}
