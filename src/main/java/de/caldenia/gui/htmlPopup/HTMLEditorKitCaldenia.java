/*
 * When the reader meets an IMG tag, its style attribute is parsed and each width or height given
 * in ex is copied into a "-caldenia-" attribute. createDefaultDocument builds a document whose
 * reader does this before the element is built. getViewFactory hands out one factory per kit,
 * which decides the views for that document's elements.
 */
package de.caldenia.gui.htmlPopup;

import java.io.IOException;

import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.DocumentHandler;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.SACMediaList;
import org.w3c.css.sac.SelectorList;

/**
 * Adds support for image width and height given in ex units (supplied by the
 * CSS style attribute) to {@link HTMLEditorKit}. The style declaration of an
 * image is parsed with the batik CSS parser and the width and height are
 * stored as "-caldenia-width" and "-caldenia-height" attributes of the image.
 */
public class HTMLEditorKitCaldenia extends HTMLEditorKit {
	private static final long serialVersionUID = 2655875792773332627L;

	/**
	 * Created once per kit and returned by getViewFactory in place of the superclass factory, so
	 * every document shown by this kit gets its views from it.
	 */
	HTMLEditorKit.HTMLFactory defaultFactory = new HTMLFactoryCaldenia();

	public HTMLEditorKitCaldenia() {
		super();
	}

	public ViewFactory getViewFactory() {
		return defaultFactory;
	}

	public Document createDefaultDocument() {
		StyleSheet styles = getStyleSheet();
		StyleSheet ss = new StyleSheet();

		// The document gets its own sheet that links the kit's sheet, so rules added to one
		// document do not land in the kit's shared sheet.
		ss.addStyleSheet(styles);

		HTMLDocument doc = new HTMLDocument(ss) {
			private static final long serialVersionUID = -293062803377000264L;

			public ParserCallback getReader(int pos) {
				super.getReader(pos);
				return new HTMLReader(pos) {
					public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
						// Tags without a style attribute, and any tag other than IMG, skip the CSS
						// parsing and go straight to the normal handling below.
						if (a.isDefined(HTML.Attribute.STYLE)) {
							if (t == HTML.Tag.IMG) {
								org.apache.batik.css.parser.Parser parser = new org.apache.batik.css.parser.Parser();
								parser.setDocumentHandler(new DocumentHandler() {

									public void startDocument(InputSource source) {
									}

									public void startSelector(SelectorList selectors) {
									}

									public void startPage(String name, String pseudo_page) {
									}

									public void startMedia(SACMediaList media) {
									}

									public void startFontFace() {
									}

									public void property(String property, LexicalUnit unit, boolean bool)
											throws CSSException {
										if (property != null) {
											// Only ex lengths are copied; a style such as "width:
											// 40px" leaves the attributes as they were.
											int type = unit.getLexicalUnitType();
											if (type == org.w3c.css.sac.LexicalUnit.SAC_EX) {
												// Every other property in the declaration is
												// ignored.
												switch (property) {
												case "width":
													// For example, "width: 2.5ex" stores "-caldenia-width"
													// as "2.5ex".
													a.addAttribute("-caldenia-" + property, unit.getFloatValue() + "ex");
													break;
												// For example, "height: 3ex" stores
												// "-caldenia-height" as "3.0ex", because the float
												// value is turned into a string before "ex" is
												// appended.
												case "height":
													a.addAttribute("-caldenia-" + property, unit.getFloatValue() + "ex");
													break;
												}
											}
										}
									}

									public void namespaceDeclaration(String prefix, String uri) {
									}

									public void importStyle(String uri, org.w3c.css.sac.SACMediaList media,
											String defaultNamespaceURI) {
									}

									public void ignorableAtRule(String atRule) {
									}

									public void endSelector(org.w3c.css.sac.SelectorList selectors) {
									}

									public void endPage(String name, String pseudo_page) {
									}

									public void endMedia(org.w3c.css.sac.SACMediaList media) {
									}

									public void endFontFace() {
									}

									public void endDocument(org.w3c.css.sac.InputSource source) {
									}

									public void comment(String text) {
									}
								});
								// A declaration that fails to parse is dropped silently, so the
								// image is still added, with any attributes stored before the
								// error.
								try {
									parser.parseStyleDeclaration(a.getAttribute(HTML.Attribute.STYLE).toString());
								} catch (CSSException | IOException e) {

								}
							}
						}
						// Must run after parsing so the added "-caldenia-" attributes are on the
						// element that is created.
						super.handleSimpleTag(t, a, pos);
					}
				};
			}
		};

		// Gives the document the kit's parser, which it needs to parse HTML inserted after
		// loading.
		doc.setParser(getParser());
		// A priority of 4 makes loading run asynchronously. The threshold buffers about 100 tokens
		// before the element structure is updated.
		doc.setAsynchronousLoadPriority(4);
		doc.setTokenThreshold(100);

		return doc;
	}
}
