package de.caldenia.rconsole;

import java.util.LinkedList;

/**
 * This Class is to control and save the renamings of nodes and edges by caldenia R->caldenia mapping and
 * renaming of strings in caldenia caldenia->R mapping
 *
 */

class RWarnings
{
	//// fields ////
	private WarningList warnings;
	
	/**
	 * Type codes are keys only; toString prints the categories in its own fixed order, not by
	 * value.
	 */
	public static final int notSupported = 0;
	public static final int noNameAtr = 1;
	public static final int couldNotUseName = 2;
	public static final int specialMeaning = 3;
	public static final int notSupportedEdge = 4;
	public static final int notSupportedNetwork = 5;
	public static final int whiteSpaces = 6;
	public static final int firstChar = 7;
	public static final int invalidChar = 8;
	
	
	//// public methods ////
	
	/** 
	 * returns true if any warning has been added
	 */
	public boolean existsWarnings()
	{
		// warnings is null exactly when nothing was added since construction or the last clear.
		if(null == this.warnings)
			return false;
		else
			return true;
	}
	
	
	/** 
	 * adds a warning text of the given type
	 */
	public void add(String text, int type)
	{
		// The first add creates the head, and later entries are appended at the tail, keeping
		// insertion order.
		if(null == this.warnings)
		{
			this.warnings = new WarningList(text, type);
		}
		else
		{
			this.warnings.add(text, type);
		}

	}
	
	
	/** 
	 * clears all lists
	 */
	public void clear()
	{
		if(null != this.warnings)
		{
			this.warnings.clear();
			// Nulling the head drops the whole chain; WarningList.clear alone only unlinks what
			// follows the head.
			this.warnings = null;
		}
	}
	
	
	/** 
	 * return all warnings of a certain type
	 */
	public LinkedList<String> getType(int type)
	{
		// Always returns a new list, empty when nothing matches, never null.
		LinkedList<String> out = new LinkedList<String>();
		if(null != this.warnings)
			this.warnings.getAll(out, type);
		return out;
	}
	
	
	/** 
	 * returns if there has been a certain type of warning
	 */
	public boolean anyOf(int type)
	{
		if(null == this.warnings)
			return false;
		return this.warnings.anyOf(type);
	}
	
	
	/** 
	 * returns count of a certain type of warning
	 */
	public int countOf(int type)
	{
		if(null == this.warnings)
			return 0;
		return this.warnings.countOf(type);
	}
	
	@Override
	public String toString()
	{
		// The header is always printed; a category appears only if it has entries. Clearing the
		// list affects only the copy.
		String out = "renamings/warnings:\n";
		if(this.anyOf(RWarnings.noNameAtr))
		{
			out+="'name' attribute missing:\n";
			LinkedList<String> list = this.getType(RWarnings.noNameAtr);
			for(String item : list)
				out+="\t"+item+"\n";
			list.clear();
		}
		if(this.anyOf(RWarnings.couldNotUseName))
		{
			out+="can't use 'name' atr.:\n";
			LinkedList<String> list = this.getType(RWarnings.couldNotUseName);
			for(String item : list)
				out+="\t"+item+"\n";
			list.clear();			
		}
		if(this.anyOf(RWarnings.specialMeaning))
		{
			out+="'name' has a special meaning:\n";
			LinkedList<String> list = this.getType(RWarnings.specialMeaning);
			for(String item : list)
				out+="\t"+item+"\n";
			list.clear();
		}
		if(this.anyOf(RWarnings.notSupported))
		{
			out+="node Attribute not supported:\n";
			LinkedList<String> list = this.getType(RWarnings.notSupported);
			for(String item : list)
				out+="\t"+item+"\n";
			list.clear();
		}
		if(this.anyOf(RWarnings.notSupportedEdge))
		{
			out+="edge attribute not supported:\n";
			LinkedList<String> list = this.getType(RWarnings.notSupportedEdge);
			for(String item : list)
				out+="\t"+item+"\n";
			list.clear();
		}
		if(this.anyOf(RWarnings.notSupportedNetwork))
		{
			out+="net attribute not supported:\n";
			LinkedList<String> list = this.getType(RWarnings.notSupportedNetwork);
			for(String item : list)
				out+="\t"+item+"\n";
			list.clear();
		}
		if(this.anyOf(RWarnings.whiteSpaces))
		{
			out+="whitespaces are forbidden:\n";
			LinkedList<String> list = this.getType(RWarnings.whiteSpaces);
			for(String item : list)
				out+="\t"+item+"\n";
			list.clear();
		}
		if(this.anyOf(RWarnings.firstChar))
		{
			out+="first character replacement:\n";
			LinkedList<String> list = this.getType(RWarnings.firstChar);
			for(String item : list)
				out+="\t"+item+"\n";
			list.clear();
		}
		if(this.anyOf(RWarnings.invalidChar))
		{
			out+="invalid character replaced:\n";
			LinkedList<String> list = this.getType(RWarnings.invalidChar);
			for(String item : list)
				out+="\t"+item+"\n";
			list.clear();
		}
		return out;
	}


	//// private static classes ////
	
	private static class WarningList
	{
		//// fields ////
		private final String text;
		private final int type;
		/**
		 * Singly linked list: each node holds one warning and next is null at the tail. add,
		 * getAll, anyOf and countOf recurse once per node.
		 */
		private WarningList next;
		
		
		//// constructor ////
		public WarningList(String text, int type)
		{
			this.text = text;
			this.type = type;
			this.next = null;
		}
		
		

		//// public methods ////
		public void add(String text, int type)
		{
			// Appends by walking to the tail, so each add costs one call per existing entry.
			if(null == this.next)
			{
				this.next = new WarningList(text, type);
			}
			else
			{
				this.next.add(text, type);
			}
		}
	


		/** 
		 * @return text entry
		 */
		public String getText()
		{
			return this.text;
		}
		
		
		/** 
		 * @return type entry
		 */
		public int getType()
		{
			return this.type;
		}
		
		
		/** 
		 * adds the texts of this and all following entries of the given type to out
		 */
		public void getAll(LinkedList<String> out, int type)
		{
			if(this.type == type)
				out.add(this.text);
			if(null != this.next)
				this.next.getAll(out, type);
		}

		
		
		/** 
		 * drops all following entries
		 */
		public void clear()
		{
			// Unlinks everything after this node; this node's own text and type remain.
			if(null != this.next)
			{
				
				this.next = null;
			}
		}


		/** 
		 * returns true if this or a following entry has the given type
		 */
		private boolean anyOf(int type)
		{
			if(this.type == type)
				return true;
			if(null != this.next)
				return this.next.anyOf(type);
			else
				return false;
		}
		
		/**
		 * Counts matching nodes from here on; types [1,3,1] give countOf(1) = 2.
		 */
		private int countOf(int type)
		{
			if(this.type == type)
			{
				if(null != this.next)
					return (this.next.countOf(type)+1);
				else
					return 1;
			}
			else
			{
				if(null != this.next)
					return (this.next.countOf(type));
				else
					return 0;
			}
		}
	}
}
