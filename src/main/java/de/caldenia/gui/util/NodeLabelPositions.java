package de.caldenia.gui.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.calderio.graphml.P.NodeLabel;

/**
 * Maps node label position and label model bytes to language-file keys. Each byte array runs
 * parallel to its key array by index, and every lookup is a linear scan.
 */
public class NodeLabelPositions {
	//all possible label positions for nodes
	public static final byte [] NODE_POSITIONS = {101,
												 119,
												 120, 
												 100,
												 115,
												 116,
												 102,
												 117,
												 118,
												 108,
												 109,
												 110,
												 111,
												 104,
												 105,
												 107,
												 106,
												 114};
	//their String keys, referring to language file
	public static final String [] NODE_KEYS = {"position.internal.bottom",
											   "position.internal.bottomLeft",
											   "position.internal.bottomRight",
											   "position.internal.center",
											   "position.internal.left",
											   "position.internal.right",
											   "position.internal.top",
											   "position.internal.topLeft",
											   "position.internal.topRight",
											   "position.external.north",
											   "position.external.south",
											   "position.external.east",
											   "position.external.west",
											   "position.external.northwest",
											   "position.external.northeast",
											   "position.external.southwest",
											   "position.external.southeast",
											   "position.anywhere"};
	
	//all possible labelModels for nodes
	public static final byte [] LABEL_MODEL = {1,5,3,0,2,4};
	//their String key, referring to langugage file
	public static final String [] MODEL_KEYS = {"property.labelModel.internal","property.labelModel.8Pos","property.labelModel.sides","property.labelModel.corners","property.labelModel.sandwich"};
	//the possible label positions for every possible model
	private static final String [] SANDWICH_KEYS={"position.external.north","position.external.south"};
	private static final String [] FREE_KEYS={"position.anywhere"};
	private static final String [] INTERNAL_KEYS={"position.internal.center","position.internal.top","position.internal.topRight","position.internal.right","position.internal.bottomRight","position.internal.bottom","position.internal.bottomLeft","position.internal.left","position.internal.topLeft"};
	private static final String [] SIDES_KEYS={"position.external.north","position.external.east","position.external.south","position.external.west"};
	private static final String [] EIGHT_POS_KEYS={"position.external.north","position.external.northeast","position.external.east","position.external.southeast","position.external.south","position.external.southwest","position.external.west","position.external.northwest"};
	private static final String [] CORNERS_KEYS={"position.external.northwest","position.external.northeast","position.external.southeast","position.external.southwest"};
	/**
	 * Rows line up by index with LABEL_MODEL, not by model byte. For example, model byte 5 sits at
	 * index 1, so it gets EIGHT_POS_KEYS. An unknown model falls back to row 0, INTERNAL_KEYS.
	 */
	private static final String [][] MODEL_POS_KEYS = {INTERNAL_KEYS,EIGHT_POS_KEYS,SIDES_KEYS,CORNERS_KEYS,SANDWICH_KEYS,FREE_KEYS};
	
	/**
	 * returns number of possible label positions
	 * @return number of possible label positions
	 */
	public static int getNumberOfPositions(){return NODE_POSITIONS.length;}
	/**
	 * returns the index for the label position
	 * @param b, the label position for which the index is requested
	 * @return index of b, 0 if it is not found
	 */
	public static int getIndex(byte b){
		for(int i = 0; i < NODE_POSITIONS.length;i++){
			if (NODE_POSITIONS[i]==b)return i;
		}
		// An unknown byte falls back to index 0, so it reads as "position.internal.bottom".
		return 0;
	}
	/**
	 * returns the index for the labelModel
	 * @param b, the label model for which the index is requested
	 * @return index of b, 0 if it is not found
	 */
	public static int getModelIndex(byte b){
		for(int i = 0; i < LABEL_MODEL.length;i++){
			if (LABEL_MODEL[i]==b)return i;
		}
		return 0;
	}
	/**
	 * returns the label position for the specified index
	 * @param i the index
	 * @return the value of the labelPosition for index i
	 */
	public static byte getByte(int i){
		return NODE_POSITIONS[i];
	}
	/**
	 * return the labelModel for the specified index
	 * @param i the index
	 * @return the labelModel for index i
	 */
	public static byte getModelByte(int i){
		return LABEL_MODEL[i];
	}
	/**
	 * returns the label position for the index i in MODEL_POS_KEYS[index of b in LABEL_MODEL]
	 * @param b the label model
	 * @param i the index
	 * @return the labelPosition corresponding to the index i and the labelmodel
	 */
	public static byte getByte(byte b, int i){
		// Goes model row, then key, then index in NODE_KEYS, then byte. For example, (5, 1) gives
		// "position.external.northeast", which is index 14, which is 105. An i past the row's
		// length throws.
		return getByte(MODEL_POS_KEYS[getModelIndex(b)][i]);
	}
	/**
	 * returns the label position for a specified key
	 * @param key the name for the label position
	 * @return the label position
	 */
	public static byte getByte(String key){
		// A key not in NODE_KEYS yields NODE_POSITIONS[0].
		return getByte(getIndex(key));
	}
	/**
	 * 
	 * @param b the labelPosition for which the language key is requested
	 * @return the String at the position of b in NODE_POSITIONS regarding the language locally specified
	 */
	public static String getName(byte b){
		return getName(getIndex(b));
	}
	/**
	 * 
	 * @param key the String for which the index in NODE_KEYS is requested
	 * @return the index of key in NODE_KEYS
	 */
	public static int getIndex(String key){
		for(int i = 0; i < NODE_KEYS.length;i++){
			if (NODE_KEYS[i].equals(key))return i;
		}
		// A missing key returns 0, which makes it indistinguishable from the first key.
		return 0;
	}
	public static String getName(int i){
		return NODE_KEYS[i];
	}
	/**
	 * Returns the table's own array, so callers must not write into it.
	 */
	public static String[] getKeys(byte b){
		return MODEL_POS_KEYS[getModelIndex(b)];
	}
	public static String [] getKeys(int index){
		return MODEL_POS_KEYS[index];
	}
	/**
	 * Inverts the map from bK. If two model bytes share one string, whichever is iterated last
	 * wins.
	 */
	public static Map<String, Byte> StringToModelMap(){
		Map<String, Byte> stringToByte= new HashMap<String, Byte>();
		Map<Byte, String> byteToString= NodeLabel.modelToStringMap();
		Set<Byte> keys=byteToString.keySet();
		for(Byte key: keys){
			stringToByte.put(byteToString.get(key), key);
		}
		return stringToByte;
	}
	/**
	 * Inverts the map from bK. If two position bytes share one string, whichever is iterated last
	 * wins.
	 */
	public static Map<String, Byte> StringToPositionMap(){
		Map<String, Byte> stringToByte= new HashMap<String, Byte>();
		Map<Byte, String> byteToString= NodeLabel.positionToStringMap();
		Set<Byte> keys=byteToString.keySet();
		for(Byte key: keys){
			stringToByte.put(byteToString.get(key), key);
		}
		return stringToByte;
	}
			
}
