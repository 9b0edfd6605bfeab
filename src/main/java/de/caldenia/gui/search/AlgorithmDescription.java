package de.caldenia.gui.search;

import de.caldenia.gui.htmlPopup.HTMLEditorKitCaldenia;
import de.caldenia.gui.tabs.AbstractTabCard;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.apache.hc.core5.http.ContentType;

/**
 * This scrollpane displays descriptions from the algorithms.
 * This is done asynchronously from the caldenia-wiki.
 */
public class AlgorithmDescription extends JScrollPane {
    private static final long serialVersionUID = -1101139411503877660L;

    /**
     * TEXT_NO_PATH and TEXT_NO_PATH_END are joined around a card name or the caller's url to form
     * one placeholder message.
     */
    private final static String TEXT_LOADING = "<html>loading content...<html>";
    private final static String TEXT_NO_DESC = "<html>no description linked,<br>please see <a href=\"http://docs.example/wiki\">http://docs.example/wiki</a> for general info<html>";
    private final static String TEXT_NOT_FOUND = "<html>page could not be loaded (no internet connection)</html>";
    private final static String TEXT_NO_PATH = "<html> no help is linked for: ";
    private final static String TEXT_NO_PATH_END = "<br>but might be available in the caldenia wiki <a href=\"http://docs.example/wiki\">http://docs.example/wiki</a><html>";

    /**
     * jep and htmlKit are shared with WikiPageLoader: the loader builds its document with htmlKit,
     * and done() puts the result into jep.
     */
    private final JEditorPane jep;
    private final HTMLEditorKitCaldenia htmlKit;
    /**
     * Holds only the most recent loader, so showDescription can cancel it before starting the
     * next.
     */
    private WikiPageLoader pageLoader;
    /**
     * URL of the latest request; WikiPageLoader.done() compares its own url against it.
     */
    private String lastURL;

    /**
     * Initialize with given card and display its description.
     * 
     * @param card
     */
    public AlgorithmDescription(AbstractTabCard card) {
        this();
        showDescription(card);
    }

    /**
     * Initialize without description.
     */
    public AlgorithmDescription() {
        super();
        jep = new JEditorPane();

        htmlKit = new HTMLEditorKitCaldenia();
        jep.setEditorKit(htmlKit);
        jep.setEditable(false);
        setViewportView(jep);
        setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // Only ACTIVATED events (clicks) are handled; entering or leaving a link does nothing.
        jep.addHyperlinkListener(new HyperlinkListener() {

            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    String url = "";
                    URI uri = null;
                    try {
                        // The render parameter is stripped before the browser opens the link, e.g.
                        // a link ending in title=Foo&action=render is opened as title=Foo.
                        url = e.getURL().toURI().toString().replace("&action=render", "");
                        uri = new URI(url);

                    } catch (URISyntaxException e2) {
                        e2.printStackTrace();
                    }

                    if (java.awt.Desktop.isDesktopSupported()) {
                        try {
                            java.awt.Desktop.getDesktop().browse(uri);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        JOptionPane.showMessageDialog(null, "<html>no browser found, copied link to clipboard</html>", "browser not found", JOptionPane.ERROR_MESSAGE);
                        // The clipboard receives e.getURL() unchanged, not the trimmed string
                        // built above.
                        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(e.getURL().toString()), null);
                    }
                }
            }
        });

        setMinimumSize(new Dimension(600, 200));

    }

    /**
     * 
     * Shows description of the card.
     * 
     * @param card
     * @return true if description is linked correctly.
     */
    public boolean showDescription(AbstractTabCard card) {
        // A null url makes the placeholder show the card name.
        return showDescription(card, null);
    }

    /**
     * A plain page name such as Foo becomes the wiki index URL with title=Foo and &action=render
     * appended.
     */
    public String getWikiURL(String url) {
        return "http://docs.example/wiki/index.php?title=" + url + "&action=render";
    }

    /**
     * Shows description of the card c. If url is not null, it is shown as the name in the
     * placeholder text instead of the card name.
     * 
     * @param c
     *            card of which the description should be shown.
     * @param url
     *            if not null, this text is shown instead of the card name.
     * @return true if description is linked correctly.
     */
    public boolean showDescription(AbstractTabCard c, String url) {
        // A fresh document is created for every call, so the placeholder never writes into a
        // document that an earlier loader handed to the pane.
        jep.setDocument(jep.getEditorKit().createDefaultDocument());
        if (c == null) {
            jep.setText(TEXT_NO_DESC);
            return false;
        }
        // The placeholder stays visible whenever this method returns false below, since no loader
        // then replaces it.
        if (url != null && !url.isEmpty()) {
            jep.setText(TEXT_NO_PATH + url + TEXT_NO_PATH_END);
        } else {
            jep.setText(TEXT_NO_PATH + c.getCardName() + TEXT_NO_PATH_END);
        }
        // The parameter is reused: from here on url holds the card's own URL, not the display
        // name.
        url = c.getURL();

        if (url == null) {
            return false;
        }

        if (!url.startsWith("http://") && !url.equals("")) {
            url = getWikiURL(url);
        }

        // lastURL is set before the loader starts, so any loader still running for an earlier
        // request finds a mismatch in done().
        lastURL = url;

        if (url == null) {
            return false;
        }

        if (url.startsWith("http://")) {
            jep.setText(TEXT_LOADING);
            if (pageLoader != null) {
                // cancel(true) may interrupt the old worker; its done() can still run, but the
                // lastURL check keeps it from replacing the new content.
                pageLoader.cancel(true);
            }
            pageLoader = new WikiPageLoader(url, htmlKit);
            pageLoader.execute();
        } else {
            return false;
        }

        return true;
    }

    /**
     * This SwingWorker loads a page in background
     */
    private class WikiPageLoader extends SwingWorker<Document, Object> {
        private Document result;
        private final String url;
        private final EditorKit kit;
        /**
         * Separates network failures from BadLocationException: only an IOException leads done()
         * to show TEXT_NOT_FOUND, while other failures leave the loading text in place.
         */
        private boolean ioError = false;

        /**
         * 
         * @param url
         *            URL of the page to be loaded
         * @param kit
         *            the kit to be used
         */
        public WikiPageLoader(String url, EditorKit kit) {
            this.url = url;
            this.kit = kit;
        }

        @Override
        protected Document doInBackground() {
            try {
                URL u = new URL(url);
                Document doc = kit.createDefaultDocument();
                URLConnection conn = null;
                // Runs five rounds, each opening a new connection to the current u; a 3xx response
                // moves u to the Location header, taken as absolute if it begins with "http" and
                // resolved against u otherwise. conn afterwards belongs to the last round.
                for (int i = 0; i < 5; i++) {
                    conn = u.openConnection();
                    if (conn instanceof HttpURLConnection) {
                        HttpURLConnection huc = (HttpURLConnection) conn;
                        // redirects are followed manually
                        huc.setInstanceFollowRedirects(false);
                        // getResponseCode sends the request; with automatic redirects off, a 3xx
                        // status arrives here instead of being followed.
                        int response = huc.getResponseCode();
                        if (response >= 300 && response <= 399) {
                            String redirectUrl = conn.getHeaderField("Location");
                            if (redirectUrl.startsWith("http", 0)) {
                                u = new URL(redirectUrl);
                            } else {
                                // url is relative
                                u = new URL(u, redirectUrl);

                            }
                        }
                    }
                }

                if (conn != null) {
                    ContentType contentType;

                    String type = conn.getContentType();
                    Charset charset = null;

                    // The charset comes from the Content-Type header, e.g. "text/html;
                    // charset=UTF-8" gives UTF-8; without one, the reader uses the platform
                    // default charset.
                    if (type != null) {
                        doc.putProperty("content-type", type);
                        contentType = ContentType.parseLenient(type);
                        charset = contentType != null ? contentType.getCharset() : null;
                    }
                    String enc = conn.getContentEncoding();
                    if (enc != null) {
                        doc.putProperty("content-encoding", enc);
                    }

                    try (InputStream in = conn.getInputStream();
                            Reader r = charset != null ? new InputStreamReader(in, charset) : new InputStreamReader(in);) {
                        // The kit parses the whole stream into doc starting at offset 0.
                        kit.read(r, doc, 0);
                    }
                }

                // The root element's children are searched for BODY, and a link to the requested
                // url is then inserted at the start of the body.
                Element[] els = doc.getRootElements();
                Element body = null;

                // get the root element for the HTML-Element
                for (int i = 0; i < els[0].getElementCount(); i++) {
                    Element elem = els[0].getElement(i);

                    if (elem.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
                        body = elem;
                        break;
                    }
                }

                // add the URL
                ((HTMLDocument) doc).insertAfterStart(body, "<a href=\"" + url + "\">" + url + "</a>");

                // Kept in a field so done() can read it directly without calling get().
                result = doc;
                return result;
            } catch (IOException e) {
                ioError = true;

                e.printStackTrace();
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
            // Reached only after a caught exception, leaving result null.
            return null;
        }

        @Override
        protected void done() {
            // done() runs on the Swing event thread; only the loader whose url matches lastURL may
            // change the pane, and when the result is null without an IO error, the loading text
            // stays.
            if (url.equals(lastURL)) {
                if (result != null) {
                    jep.setDocument(result);
                } else if (ioError) {
                    jep.setText(TEXT_NOT_FOUND);
                }
            }
        }

    }

}
