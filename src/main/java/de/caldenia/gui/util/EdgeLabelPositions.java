package de.caldenia.gui.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.calderio.graphml.P.EdgeLabel;

/**
 * Maps edge label position and label model bytes to language-file keys. Each byte array runs
 * parallel to its key array by index, and every lookup is a linear scan.
 */
public class EdgeLabelPositions {
	//all possible label positions for edges
	public static final byte [] EDGE_POSITIONS = {12,17,18,10,11,13,14,16,15,99,24};
	//their String keys, referring to language file
	public static final String [] EDGE_KEYS = {"position.center","position.external.scenter","position.external.tcenter","position.external.head","position.external.tail","position.external.shead","position.external.thead","position.external.ttail","position.external.stail","position.anywhere","position.dynamic"};
	//all posible labelModels for edges	
	public static final byte [] LABEL_MODEL = {2,0,3,1,5,6,4};
	//their String keys, referring to language file
	public static final String [] MODEL_KEYS = {"property.labelModel.6Pos","property.labelModel.2Pos","property.labelModel.3PosCenter", "property.labelModel.centered"};
	//and the possible label positions for every labelModel
	private static final String [] SIX_POS_KEYS = {"position.external.head","position.external.shead","position.external.thead","position.external.tail","position.external.stail","position.external.ttail"};
	private static final String [] TWO_POS_KEYS = {"position.external.head","position.external.tail"};
	private static final String [] THREE_CENTER_KEYS = {"position.center", "position.external.scenter","position.external.tcenter"};
	private static final String [] FREE_KEYS = {"position.anywhere"};
	private static final String [] CENTERED_KEYS = {"position.center"};
	private static final String [] SIDE_SLIDER_KEYS = {"position.dynamic"};
	/**
	 * This is the same array instance as SIDE_SLIDER_KEYS, so both slider models offer the one
	 * position.
	 */
	private static final String [] CENTER_SLIDER_KEYS = SIDE_SLIDER_KEYS;
	/**
	 * Rows line up by index with LABEL_MODEL, not by model byte. For example, model byte 0 sits at
	 * index 1 of LABEL_MODEL, so it gets TWO_POS_KEYS.
	 */
	private static final String [][] MODEL_POS_KEYS = {SIX_POS_KEYS, TWO_POS_KEYS,THREE_CENTER_KEYS,CENTERED_KEYS,
		SIDE_SLIDER_KEYS,CENTER_SLIDER_KEYS,FREE_KEYS};
	/**
	 * returns number of possible label positions
	 * @return number of possible label positions
	 */
	public static int getNumberOfPositions(){return EDGE_POSITIONS.length;}
	/**
	 * returns the index for the label position
	 * @param b, the label position for which the index is requested
	 * @return index of b, 0 if it is not found
	 */
	public static int getIndex(byte b){
		for(int i = 0; i < EDGE_POSITIONS.length;i++){
			if (EDGE_POSITIONS[i]==b)return i;
		}
		// An unknown byte falls back to index 0, which makes it indistinguishable from
		// EDGE_POSITIONS[0].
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
		return EDGE_POSITIONS[i];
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
		// Goes model row, then key, then index in EDGE_KEYS, then byte. For example, (0, 1) gives
		// "position.external.tail", which is index 4, which is 11. An i past the row's length
		// throws.
		return getByte(MODEL_POS_KEYS[getModelIndex(b)][i]);
	}
	/**
	 * @param position
	 * @return index of position in the corresponding MODEL_POS_KEYS array
	 */
	public static int getPositionIndexInModel(byte model, byte position){
		// An unknown position resolves to the index-0 key. This method returns -1 when the key is
		// not in the model's row, unlike the 0 fallback of the other lookups.
		String positionKey=getName(position);
		for(int i=0; i<getKeys(model).length; i++)
			if(getKeys(model)[i].equals(positionKey))
				return i;
		return -1;
	}
	/**
	 * returns the label position for a specified key
	 * @param key the name for the label position
	 * @return the label position
	 */
	public static byte getByte(String key){
		// A key not in EDGE_KEYS yields EDGE_POSITIONS[0].
		return getByte(getIndex(key));
	}
	/**
	 * 
	 * @param b the labelPosition for which the language key is requested
	 * @return the String at the position of b in EDGE_POSITIONS regarding the language locally specified
	 */
	public static String getName(byte b){
		return getName(getIndex(b));
	}
	/**
	 * 
	 * @param key the String for which the index in EDGE_KEYS is requested
	 * @return the index of key in EDGE_KEYS
	 */
	public static int getIndex(String key){
		for(int i = 0; i < EDGE_KEYS.length;i++){
			if (EDGE_KEYS[i].equals(key))return i;
		}
		return 0;
	}
	/**
	 * 
	 * @param i the index for which the key is requested
	 * @return EDGE_KEYS[i]
	 */
	public static String getName(int i){
		return EDGE_KEYS[i];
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
	 * Inverts the map from N. If two model bytes share one string, whichever is iterated last
	 * wins.
	 */
	public static Map<String, Byte> StringToModelMap(){
		Map<String, Byte> stringToByte= new HashMap<String, Byte>();
		Map<Byte, String> byteToString= EdgeLabel.modelToStringMap();
		Set<Byte> keys=byteToString.keySet();
		for(Byte key: keys){
			stringToByte.put(byteToString.get(key), key);
		}
		return stringToByte;
	}
	public static Map<String, Byte> StringToPositionMap(){
		Map<String, Byte> stringToByte= new HashMap<String, Byte>();
		Map<Byte, String> byteToString= EdgeLabel.positionToStringMap();
		Set<Byte> keys=byteToString.keySet();
		for(Byte key: keys){
			stringToByte.put(byteToString.get(key), key);
		}
		return stringToByte;
	}
			
}
