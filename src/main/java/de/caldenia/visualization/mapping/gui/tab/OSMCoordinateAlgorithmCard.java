/*
 * Builds the settings card for the OSM coordinate visualization. It offers longitude and latitude
 * node attributes, a bounding rectangle, a tile server, a zoom level and an aspect ratio, and its
 * value-change listeners enable or disable the items that depend on each other. Changing either
 * attribute box makes updateBBox scan every node for a bounding box and zoom, which are then
 * written into the rectangle item. Edits to the rectangle go back through parseRectangle and
 * recompute the zoom. The four bound fields are shared by these paths and read by setParameters,
 * which hands all choices to the algorithm; initializePanel must run first because it creates
 * every item.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.gui.tabs.option.xml.LimitedUniverseDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.visualization.mapping.osm.OSMCoordinateVisualization;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;

public class OSMCoordinateAlgorithmCard extends
		AbstractVisualizationAlgorithmCard<Node, OSMCoordinateVisualization> {

	/**
	 * When useMap is false, setParameters only remaps nodes (setOnlyRemap(true)) and ignores the
	 * rectangle and tile settings; useAttribute decides whether nodes are placed from the
	 * attribute boxes.
	 */
	private BooleanOptionItem useAttribute;
	private BooleanOptionItem useCustomRectangle;
	private BooleanOptionItem useMap;
	private BooleanOptionItem useCustomRatio;


	private AttributeStructureComboBox<AttributeInterface<Node>> longAttributeBox;
	private AttributeStructureComboBox<AttributeInterface<Node>> latAttributeBox;


	private IntegerOptionItem zoomValue;

	private RectangleOptionItem rectangleInput; //input custom bounding box

	private TextOptionItem customRatio;

	private DropdownOptionItem<TilesProvider> tilesProvider;
	private TextOptionItem tilesProviderServer;


	/**
	 * Current bounds in degrees, written by updateBBox and parseRectangle and read by
	 * setParameters; leftLong is greater than rightLong when the box crosses the date line.
	 */
	private double leftLong;
	private double topLat;
	private double rightLong;
	private double bottomLat;


	private static final Logger logger = Logger
			.getLogger(OSMCoordinateAlgorithmCard.class);

	/**
	 * The 2520 in the zoom helpers equals this count times 360 degrees.
	 */
	private static final int numberOptimalXTiles = 7; //number of tiles visible in map in x direction

	public OSMCoordinateAlgorithmCard(String title, Mediator med, OSMCoordinateVisualization osmcv) {
		super(title, med, AttributeStructure.AttributeScope.NODE, osmcv);
	}

	@Override
	public void initializePanel() {
		// Hide default attribute chooser
		this.attributeBox.setVisible(false);

		this.longAttributeBox = CollectionComboBoxFactory.getComboBoxForAttributeScope(
				AttributeStructure.AttributeScope.NODE, false, this.getRequiredAttributeCategory());
		this.latAttributeBox = CollectionComboBoxFactory.getComboBoxForAttributeScope(
					AttributeStructure.AttributeScope.NODE, false, this.getRequiredAttributeCategory());

		this.rectangleInput = new RectangleOptionItem();
		// The array order is left long, right long, top lat, bottom lat, the same indices
		// parseRectangle reads.
		this.rectangleInput.setValue(new Double[] { 8.9,9.8,47.9,47.4});
		this.rectangleInput.setEnabled(false);

		tilesProvider = new DropdownOptionItem<TilesProvider>(TilesProvider.values());


		tilesProviderServer = new TextOptionItem();
		tilesProvider.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged(boolean isAdjusting) {
				// A provider without a built-in URL (OTHER) needs a typed server, so the server
				// field is enabled only then, and runnability is re-evaluated only when that
				// enabled state actually flips.
				String URL = tilesProvider.getValue().getURL();
				boolean tilesProviderServerWasActive = tilesProviderServer.isActive();
				tilesProviderServer.setEnabled((URL == null));
				if ((URL == null) != tilesProviderServerWasActive) {
				runnabilityStatusChanged(!isAdjusting); //tile server URL is only enabled for the 'other' provider
				}
			}
		});
		// Listeners fire only on later changes, so the initial enabled state of the server field
		// is set here by hand.
		tilesProviderServer.setEnabled(tilesProvider.getValue().getURL() == null);


		useCustomRectangle = new BooleanOptionItem();
		useCustomRectangle.setValue(false);
		useCustomRectangle.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged(boolean isAdjusting) {
				rectangleInput.setEnabled(useCustomRectangle.getValue());
				// Recomputes the bounds fields and zoom from the attributes when possible; the
				// rectangle text itself is not rewritten here.
				updateBBox();
			}
		});

		customRatio = new TextOptionItem();
		customRatio.setValue("1:0.618");
		customRatio.setEnabled(false);
		useCustomRatio = new BooleanOptionItem();
		useCustomRatio.setValue(false);
		useCustomRatio.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged(boolean isAdjusting) {
				customRatio.setEnabled(useCustomRatio.getValue());
			}
		});


		this.useAttribute = new BooleanOptionItem();
		useAttribute.setValue(true);
		useAttribute.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged(boolean adjusting) {
				longAttributeBox.setEnabled(useAttribute.getValue());
				latAttributeBox.setEnabled(useAttribute.getValue());
				useCustomRectangle.setEnabled(useAttribute.getValue());
				if (!useCustomRectangle.getValue()) { //without a custom rectangle, the rectangle is only editable when nodes are not mapped
					rectangleInput.setEnabled(!useAttribute.getValue());
				}
				// Toggling node mapping changes which inputs setParameters needs, so the tab
				// re-checks whether the algorithm can run.
				getTabComponent().runnabilityStatusChanged(true);

			}
		});
		this.zoomValue=new IntegerOptionItem(10,0,18,0,18,1);
		tilesProvider.addValueChangeListener(new ValueChangeListener() {
			
			@Override
			public void valueChanged(boolean arg0) {
			}
		});
		
		longAttributeBox.addValueChangeListener(new ValueChangeListener() {
			
			@Override
			public void valueChanged(boolean adjusting) {
				// Bounds are recomputed only once the selection settles; the rectangle is
				// overwritten only if updateBBox found a non-degenerate box, otherwise the
				// previous text stays.
				if (!adjusting) {
					if (updateBBox()) {
						 rectangleInput.setValue(new Double[] { leftLong,rightLong,topLat,bottomLat});
					}
				}
			}
		});
		latAttributeBox.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged(boolean adjusting) {
				if (!adjusting) {
					if (updateBBox()) {
						 rectangleInput.setValue(new Double[] { leftLong,rightLong,topLat,bottomLat});
						}
				}

			}
		});


		rectangleInput.addValueChangeListener(new ValueChangeListener() {
			@Override
			public void valueChanged(boolean adjusting) {
				// If parseRectangle rejects the input, the zoom is computed from the previous
				// bounds.
				if (!adjusting) {
					parseRectangle();
					zoomValue.setValue(getOptimalZoom(leftLong, rightLong));
				}
			}
		});

		this.useMap = new BooleanOptionItem();
		useMap.setValue(true);
		useMap.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged(boolean adjusting) {
				// Everything is first switched to the useMap state; the block below then restores
				// the narrower rules that depend on useAttribute, useCustomRectangle and
				// useCustomRatio.
				boolean enabled = useMap.getValue();
				useAttribute.setEnabled(enabled);
				longAttributeBox.setEnabled(enabled);
				latAttributeBox.setEnabled(enabled);
				useCustomRectangle.setEnabled(enabled);
				rectangleInput.setEnabled(enabled);

				tilesProvider.setEnabled(enabled);
				tilesProviderServer.setEnabled(enabled && (tilesProvider.getValue().getURL() == null) );

				useCustomRatio.setEnabled(enabled);

				if(enabled) {
					if (!useAttribute.getValue()) {
						longAttributeBox.setEnabled(false);
						latAttributeBox.setEnabled(false);
						useCustomRectangle.setEnabled(false);
						rectangleInput.setEnabled(true);
					} else	if (!useCustomRectangle.getValue()){ //the rectangle is computed from the attributes
						rectangleInput.setEnabled(false);
					}

					if (useCustomRatio.getValue()) {
						customRatio.setEnabled(true);
					}
				} else {
					// In remap-only mode setParameters still reads both attribute boxes, so they
					// stay enabled even though the map controls are off.
					longAttributeBox.setEnabled(true);
					latAttributeBox.setEnabled(true);
				}
				getTabComponent().runnabilityStatusChanged(true);
			}

		});



		this.addOptionItem(this.useAttribute, "map nodes");
		this.addOptionItem(this.longAttributeBox, "longitude");
		this.addOptionItem(this.latAttributeBox, "latitude");
		this.addOptionItem(this.useCustomRectangle, "modify map area");
		this.addOptionItem(this.rectangleInput, "rectangle");
		this.addHeading("");
		this.addOptionItem(this.useMap, "update map");
		this.addOptionItem(this.tilesProvider, "map style");
		this.addOptionItem(this.tilesProviderServer, "tile server URL");
		this.addOptionItem(this.zoomValue, "level of detail");
		this.addOptionItem(this.useCustomRatio, "change map ratio");

		this.addOptionItem(this.customRatio, "aspect ratio");
	}

	/**
	 * Returns false and leaves the bounds untouched if there is no active network, either
	 * attribute is unselected, there are no nodes, or the extent has no area. Positive and
	 * non-positive longitudes are tracked separately so the box can be chosen to span either the
	 * prime meridian or the date line; as a side effect the zoom item is updated.
	 */
	private boolean updateBBox() {
		if (mediator.getActiveNetwork() == null  || longAttributeBox.getValue() == null || latAttributeBox.getValue() == null) {
			return false;
		}
		Network net = mediator.getActiveNetwork();
		AttributeInterface<Node> Longattr = this.longAttributeBox.getValue().getAttribute(net);
		AttributeInterface<Node> Latattr = this.latAttributeBox.getValue().getAttribute(net);
		// Nodes are taken from the longitude attribute, and the latitude attribute is read for
		// those same nodes.
		List<Node> nodes = Longattr.getAllItems();
		if (nodes.size()==0) {
			return false;
		}
		
		// Sentinels lie just outside each half's range (181 and -1 for positive longitudes, 1 and
		// -181 for non-positive ones), so the first real value in each half replaces them.
		double minLong1 = 181;
		double maxlong1 = -1;
		double minLong2 = 1;
		double maxLong2 = -181;
		double minLat = 90;
		double maxLat = -90;
		boolean onlyWestBB = true; //only non-positive values
		boolean onlyEastBB = true; //only positive values
		for (Node n: nodes) {
			double currLong = Longattr.getDouble(n);
			double currLat = Latattr.getDouble(n);
			if (currLong > 0) {
				onlyWestBB = false;
				if (currLong < minLong1) {
					minLong1 = currLong;
				}
				if (currLong > maxlong1) {
					maxlong1 = currLong;
				}
			} else {
				onlyEastBB = false;
				if (currLong < minLong2) {
					minLong2 = currLong;
				}
				if (currLong > maxLong2) {
					maxLong2 = currLong;
				}
			}
			if (currLat < minLat) {
				minLat = currLat;
			}
			if (currLat > maxLat) {
				maxLat = currLat;
			}
		}

		double tolerance = 0.000001d; //min difference between values that is considered a size difference (not the same point)
		// When both signs occur, the longitude extent is not tested for zero width, because the
		// two halves always differ.
		if (Math.abs(maxLat - minLat) < tolerance 
				|| (onlyEastBB && (Math.abs(maxlong1 - minLong1) < tolerance)) 
				|| (onlyWestBB && (Math.abs(maxLong2 - minLong2) < tolerance)) ) { //points at the same longitude or the same latitude have no area that can be shown on the map
			return false;
		}

		this.topLat=maxLat;
		this.bottomLat=minLat;
		if (onlyEastBB) {
			this.leftLong = minLong1;
			this.rightLong = maxlong1;
			zoomValue.setValue(getOptimalZoom(leftLong, rightLong));
		} else if (onlyWestBB) {
			this.leftLong=minLong2;
			this.rightLong=maxLong2;
			zoomValue.setValue(getOptimalZoom(leftLong, rightLong));
		}
		else if (minLong1-maxLong2 < 360+minLong2-maxlong1){ //narrower box spans the prime meridian
			this.leftLong=minLong2;
			this.rightLong=maxlong1;
			// For 10 and -10 the call is getOptimalZoom(10,10,-10,-10): 340<20 fails, so
			// getZoomNoSignChange(10,-10) gives 2520/20=126, log2≈6.98, and the zoom is 7.
			zoomValue.setValue(getOptimalZoom(maxlong1, minLong1, maxLong2, minLong2));
		} else {//narrower box crosses the date line
			this.leftLong=minLong1;
			this.rightLong=maxLong2;
			zoomValue.setValue(getOptimalZoom(maxlong1, minLong1, maxLong2, minLong2));

		}
		return true;

	}


	/**
	 * All four entries, latitudes included, must lie within -180..180; otherwise the fields keep
	 * their previous bounds.
	 */
	private void parseRectangle() {
		Double[] rect = rectangleInput.getValue();
		// The -181 that RectangleOptionItem.getValue puts in the first slot on a parse error fails
		// the first test, so the remaining slots, which may be null, are never unboxed.
		if ((rect[0] < -180) || (rect[0] > 180) || (rect[1] < -180) || (rect[1] > 180) || (rect[2] < -180) || (rect[2] > 180) || (rect[3] < -180) || (rect[3] > 180)) {
			//value out of range; keep previous bounds
			return;
		}
		leftLong = rect[0].doubleValue();
		rightLong = rect[1].doubleValue();
		topLat = rect[2].doubleValue();
		bottomLat = rect[3].doubleValue();
	}


	@Override
	protected void setParameters(Network n) {

		// Remap-only mode still needs both attribute boxes to hold a value, since getAttribute is
		// called on each.
		if (!useMap.getValue()) {
			algorithm.setOnlyRemap(true);
			algorithm.setLatAtt(latAttributeBox.getValue().getAttribute(n));
			algorithm.setLongAtt(longAttributeBox.getValue().getAttribute(n));
		} else {
			algorithm.setOnlyRemap(false);
			// A user-entered rectangle is re-read here because its text may have changed without a
			// completed edit event.
			if(useCustomRectangle.getValue() || !useAttribute.getValue()) {
				parseRectangle();
			}
			algorithm.setNodeMapping(useAttribute.getValue());
			if (useAttribute.getValue()) {
				algorithm.setLatAtt(latAttributeBox.getValue().getAttribute(n));
				algorithm.setLongAtt(longAttributeBox.getValue().getAttribute(n));
			}
			String url = tilesProvider.getValue().getURL();
			// Only OTHER returns a null URL, so the typed server address is used then.
			if (url == null) {
				url = tilesProviderServer.getValue();
			}
			algorithm.setTilesServer(url);

		}

		if (useCustomRatio.getValue()) {
			try {
				// The ratio is "width:height", as in the default "1:0.618"; parts beyond the
				// second are ignored, and a non-numeric part throws and leaves the algorithm's
				// ratio unchanged.
				String[] ratioStr = customRatio.getValue().split(":");
				if (ratioStr != null && ratioStr.length > 1) {
					double width = Double.parseDouble(ratioStr[0]);
					double height = Double.parseDouble(ratioStr[1]);
					OSMCoordinateVisualization.CustomRatio ratio = algorithm.new CustomRatio(width, height);
					ratio.normalize();
					// After normalizing, a height ratio outside 0.1..10 is silently discarded.
					if (!(ratio.getHeightRatio() > 10 || ratio.getHeightRatio() < 0.1)) {
						algorithm.setCustomRatio(ratio);
					}
				}
			} catch (NumberFormatException e) {
				//invalid ratio is ignored
			}
			}

		// Bounds and zoom are passed in every mode, so in remap-only mode the algorithm gets
		// whatever bounds were computed or parsed last.
		algorithm.setLeftupper(new Point2D.Double(leftLong, topLat));
		algorithm.setLowerright(new Point2D.Double(rightLong, bottomLat));

		algorithm.setZoom(this.zoomValue.getValue());

		algorithm.setGraph(n.getGraph2D());

	}

	public static enum TilesProvider {
		//default Servers from tile.openstreetmap.org and cartodb.com
		OSMMAPNIK, OSMLIGHT, OSMLIGHTNOLABELS, OTHER;

		public String getURL(){
			// The switch has no default, so Java needs the throw after it before the method can
			// end without a return.
			switch (this) {

			case OSMMAPNIK:
				return "http://tile.openstreetmap.org/";
			case OSMLIGHTNOLABELS:
				return "http://a.basemaps.cartocdn.com/light_nolabels/";
			case OSMLIGHT:
				return "http://a.basemaps.cartocdn.com/light_all/";
			case OTHER:
				return null;
			}
			throw new IllegalArgumentException( "http://a.tile.openstreetmap.org/"); //catches other wrong arguments
		}

		@Override
		public String toString() {

			// These strings are the labels shown for each choice in the map-style dropdown.
			switch (this) {
			case OSMMAPNIK:
				return "OSM Standard tile layer";
			case OSMLIGHTNOLABELS:
				return "OSM CartoDB no labels";
			case OSMLIGHT:
				return "OSM CartoDB";
			case OTHER:
				return "other tile server";
			}

			throw new IllegalArgumentException(
					"This case is not implemented yet.");
		}

	}

	/**
	 * @param minLong west border of the viewing area
	 * @param maxLong east border of the viewing area
	 * @return Returns optimal zoom level for viewing area from minLong to maxLong.
	 */
	public static int getOptimalZoom(double minLong, double maxLong) {
		int zoom;
		// A west border greater than the east border means the range wraps across the date line;
		// 170 to -170 goes to getZoomSignChange and yields zoom 7.
		if (minLong>maxLong) { //crossing date line
			zoom= getZoomSignChange(minLong, maxLong);
		} else {
			zoom = getZoomNoSignChange(minLong, maxLong);
		}
		return zoom;
	}

	/**
	 * Returns the zoom level for a bounding box with points on both sides of the prime meridian,
	 * using whichever of the two possible boxes is narrower.
	 */
	public static int getOptimalZoom(double minLong1, double maxLong1, double minLong2, double maxLong2) {
		// The first term is the width when the box wraps through the date line, the second the
		// width across the prime meridian; for (170,170,-170,-170) it is 20 vs 340, so the wrapped
		// form is used.
		if (360 - minLong1 + maxLong2 < maxLong1 - minLong2) {
			return getZoomSignChange(maxLong1, minLong2);
		}
		return getZoomNoSignChange(minLong1, maxLong2);
	}

	/**
	 * @param longa one border of the longitude range
	 * @param longb the other border of the longitude range
	 * @return Zoom level at which about numberOptimalXTiles tiles cover the longitude range.
	 */ 
	public static int getZoomNoSignChange(double longa, double longb) {
		// At zoom z, 2^z tiles span 360 degrees, so a range of w degrees covers w*2^z/360 tiles;
		// setting that to 7 gives 2^z = 2520/w, and the log base 2 is rounded to the nearest
		// level. For w=0.9, 2520/0.9=2800 and log2≈11.45, so the zoom is 11.
		double zx = 2520/(Math.abs(longb-longa));
		return (int) Math.round(Math.log10(zx)/Math.log10(2)); 
	}

	/**
	 * @param longa west border of a range crossing the date line
	 * @param longb east border of a range crossing the date line
	 * @return Zoom level at which about numberOptimalXTiles tiles cover the longitude range.
	 */
	public static int getZoomSignChange(double longa, double longb) {
		// The wrapped width is 360 minus the gap between the borders: from 170 to -170 it is
		// 360-170-170=20 degrees, giving 126 and zoom 7.
		double zx = 2520/(360+longb-longa);
		return (int) Math.round(Math.log10(zx)/Math.log10(2)); 
	}

	/**
	 * Edits four coordinates in a two-row grid and exchanges them as a Double[] in the order left
	 * long, right long, top lat, bottom lat. Pressing Enter in any field or moving focus out of it
	 * fires a non-adjusting value change, which the card's rectangle listener turns into
	 * parseRectangle and a new zoom.
	 */
	private static final class RectangleOptionItem extends AbstractCaldeniaOptionItem<Double[]> {
		

		//input fields top left right bottom


		private final JPanel panel;
		private final JTextField tleftlong;
		private final JTextField trightlong;
		private final JTextField ttoplat;
		private final JTextField tbottomlat;
		private final Dimension textFieldSize = new Dimension(80, 30);

		private RectangleOptionItem() {

			this.panel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			c.insets = new Insets(0, 3, 0, 3);
			c.fill = GridBagConstraints.BOTH;

			// first line
			c.gridx = 0;
			c.gridy = 0;

			this.panel.add(new JLabel("left long"), c);

			c.gridx = 1;
			this.tleftlong = new JTextField();
			this.tleftlong.setPreferredSize(this.textFieldSize);
			this.panel.add(this.tleftlong, c);

			c.gridx = 2;
			this.panel.add(new JLabel("right long"), c);
			c.gridx = 3;
			this.trightlong = new JTextField();
			this.trightlong.setPreferredSize(this.textFieldSize);
			this.panel.add(this.trightlong, c);

			// second line
			c.gridx = 0;
			c.gridy = 1;

			this.panel.add(new JLabel("top lat"), c);

			c.gridx = 1;
			this.ttoplat = new JTextField();
			this.ttoplat.setPreferredSize(this.textFieldSize);
			this.panel.add(this.ttoplat, c);

			c.gridx = 2;
			this.panel.add(new JLabel("bottom lat"), c);
			c.gridx = 3;
			this.tbottomlat = new JTextField();
			this.tbottomlat.setPreferredSize(this.textFieldSize);
			this.panel.add(this.tbottomlat, c);
			
			// Enter triggers the same change event as losing focus, so either way of finishing an
			// edit reaches the card.
			tleftlong.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					fireListenersValueChanged(false);
				}
			});
			
			trightlong.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					fireListenersValueChanged(false);

				}
			});
			
			ttoplat.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					fireListenersValueChanged(false);

				}
			});
			
			tbottomlat.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					fireListenersValueChanged(false);

				}
			});
			
			tleftlong.addFocusListener(new FocusListener() {
				
				@Override
				public void focusLost(FocusEvent arg0) {
					fireListenersValueChanged(false);

				}
				
				@Override
				public void focusGained(FocusEvent arg0) {
					
				}
			});
			trightlong.addFocusListener(new FocusListener() {
				
				@Override
				public void focusLost(FocusEvent arg0) {
					fireListenersValueChanged(false);

				}
				
				@Override
				public void focusGained(FocusEvent arg0) {
					
				}
			});
			ttoplat.addFocusListener(new FocusListener() {
				
				@Override
				public void focusLost(FocusEvent arg0) {
					fireListenersValueChanged(false);

				}
				
				@Override
				public void focusGained(FocusEvent arg0) {
					
				}
			});
			
			tbottomlat.addFocusListener(new FocusListener() {
				
				@Override
				public void focusLost(FocusEvent arg0) {
					fireListenersValueChanged(false);

				}
				
				@Override
				public void focusGained(FocusEvent arg0) {
					
				}
			});
			
		}

		@Override
		public JComponent getComponent() {
			return this.panel;
		}

		/**
		 * The rectangle does not depend on the network set, so there is nothing to update here.
		 */
		@Override
		public void setActiveNetworkSet(NetworkSet s) {

		}

		@Override
		public Double[] getValue() {
			Double[] ret = new Double[4];
			try {
				ret[0] = Double.parseDouble(tleftlong.getText());
				ret[1] = Double.parseDouble(trightlong.getText());
				ret[2] = Double.parseDouble(ttoplat.getText());
				ret[3] = Double.parseDouble(tbottomlat.getText());
			 } catch (NumberFormatException e) {
					logger.error("could not parse custom rectangle");
					ret[0] = Double.valueOf(-181);
				}
			return ret;
		}

		@Override
		public boolean setValue(Double[] value) {
			// Shorter arrays are rejected without touching the fields. The "#.###" pattern keeps
			// at most three decimals, so 8.91234 is shown as 8.912 and reading it back yields the
			// rounded value.
			if (value.length < 4) {
				return false;
			}
			DecimalFormat df = new DecimalFormat("#.###");
			tleftlong.setText(df.format(value[0]));
			trightlong.setText(df.format(value[1]));
			ttoplat.setText(df.format(value[2]));
			tbottomlat.setText(df.format(value[3]));
			return true;
		}

		@Override
		public CaldeniaOptionItemDeSerializer<Double[]> getDeSerializer() {
			// On a parse error every entry becomes 0 instead of -181, so the deserializer always
			// receives a fully filled array.
			Double[] value = new Double[4];
			try {
				value[0] = Double.parseDouble(tleftlong.getText());
				value[1] = Double.parseDouble(trightlong.getText());
				value[2] = Double.parseDouble(ttoplat.getText());
				value[3] = Double.parseDouble(tbottomlat.getText());
			 } catch (NumberFormatException e) {
					logger.error("could not parse custom rectangle");
					for (int i = 0;i<4; i++) {
						value[i]=(double) 0;
					}
				}


			final Double[] valuePair = value;

			// The set of values the deserializer will accept is limited to this one rectangle
			// snapshot taken when getDeSerializer was called.
			return new LimitedUniverseDeSerializer<Double[]>() {

				@Override
				protected Iterable<Double[]> getAllPossibleValues(String key) {
					LinkedList<Double[]> ret = new LinkedList<Double[]>();
					ret.add(valuePair);
					return ret;
				}
			};
		}

	}


	@Override
	public String getURL() {
		return "Geographic_Mapping";
	}

	@Override
	public String getHelpText() {
		return "osm world earth globe maps google";
	}

}
