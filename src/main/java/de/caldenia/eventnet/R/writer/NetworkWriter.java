package de.caldenia.eventnet.R.writer;

import de.caldenia.eventnet.network.EventNetwork;
import de.caldenia.eventnet.network.events.EdgeEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.List;

/**
 * To take an object of this classes to write networks at a specified time you have to implement
 * {@link NetworkWriter#writeOption(EventNetwork, List, EdgeEvent, int)} and
 * call {@link NetworkWriter#writeNetwork(EventNetwork, boolean)} to write
 * one network when the writer thinks it's a good time to do so
 * 
 *
 */
public abstract class NetworkWriter implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Gives each file from this writer its own number. It starts at 0 and is never reset, but
	 * writers sharing a folder and base name can still overwrite each other.
	 */
	private int m_fileCount = 0;
	private String m_baseName;
	private File m_destinationFolder;
	
	/**
	 * This Method is called everytime an other amount of events is processed.
	 * Use this to evaluate from time to time if you want to write the network.
	 * Maybe you won't use the input at all. 
	 * 
	 * @param network
	 * @param nextChange
	 * @param lastChange
	 * @param eventsRead
	 */
	public abstract void writeOption(EventNetwork network, List<EdgeEvent> nextChange, EdgeEvent lastChange, int eventsRead);

	/**
	 * With this method you can set the name of the folder into which the networks
	 * are written. it doesn't have to be unique, it can be shared for several
	 * network writers (and it's in your own responsibility not to do that if you
	 * don't want to).
	 * The files will be written to files named baseName followed by the file count and ".graphml".
	 * @param destinationFolder
	 * @throws FileNotFoundException 
	 */
	public void setDestination(File destinationFolder, String baseName) throws FileNotFoundException{
		// A path that is not an existing directory is replaced by its parent, e.g.
		// "out/run.graphml" becomes "out". An exception is thrown only if there is no parent.
		if(destinationFolder.isDirectory()){
			m_destinationFolder = destinationFolder;
		}else{
			if(destinationFolder.getParent()!=null){
				m_destinationFolder = new File(destinationFolder.getParent());
			} else {
				throw new FileNotFoundException("destinationFolder seems not to be a directory.");
			}
		}
		m_baseName = baseName;
	}

	/**
	 * Call this method to write the network as .graphml
	 * @param network
	 * @param writeVector will write the activity vector of the edges if this parameter is true
	 */
	protected void writeNetwork(EventNetwork network, boolean writeVector){
		// setDestination must be called first, because the folder is null until then. Example:
		// folder "out", base "net", count 3 gives "out/net3.graphml" with the platform separator.
		String fileName = m_destinationFolder.getPath() + File.separatorChar + m_baseName + m_fileCount + ".graphml";
		m_fileCount ++;
		network.writeNetworkToDisc(writeVector, fileName);
	}
}
