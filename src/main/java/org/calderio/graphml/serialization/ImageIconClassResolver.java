/*
 * Deserializes ImageIcon data that was written with a serialVersionUID different from the running
 * javax.swing.ImageIcon. On the first ImageIcon class descriptor it learns the local UID by
 * serializing an empty ImageIcon and reading the descriptor back. Descriptors carrying the local
 * UID resolve normally, two other listed UIDs resolve to classes loaded by name, and resolveObject
 * swaps instances of those classes for whatever their resolve() returns.
 */
package org.calderio.graphml.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import javax.swing.ImageIcon;

/**
 * Class resolver that maps a different serialVersionUID of the javax.swing.ImageIcon classes to
 * the one that we expect. 
 */
class ImageIconClassResolver extends ObjectInputStream {
	private Long uid;
	
	ImageIconClassResolver(InputStream in) throws IOException {
		super(in);
		// Without this call the stream never invokes resolveObject.
		enableResolveObject(true);
	}

	/**
	 * Replacement class for an ImageIcon with serialVersionUID 532615968316031794L.
	 */
	static Class sClass;
	/**
	 * Replacement class for an ImageIcon with serialVersionUID -962022720109015502L.
	 */
	static Class tClass;
	
	protected Object resolveObject(Object o) throws IOException {
		if (o instanceof org.calderio.graphml.S.a) {
			return ((org.calderio.graphml.S.a)o).resolve();
		}
		if (o instanceof org.calderio.graphml.T.a) {
			return ((org.calderio.graphml.T.a)o).resolve();
		}
		return super.resolveObject(o);
	}
	
	protected Class resolveClass(ObjectStreamClass desc) throws IOException,
			ClassNotFoundException {
		if ("javax.swing.ImageIcon".equals(desc.getName())) {
			if (uid == null) {
				// The local UID is computed lazily once per stream; if computation fails, uid
				// stays null and it is retried on the next ImageIcon descriptor.
				uid = readImageIconUid();
			}
			if (uid == null) {
				return super.resolveClass(desc);
			}
			long otherUid = desc.getSerialVersionUID();
			if (uid.longValue() == otherUid) {
				return super.resolveClass(desc);
			}
			// A UID that matches neither the local one nor either listed value falls through to
			// default resolution.
			if (532615968316031794L == otherUid) {
				// The loaded class is cached in a static field after the first lookup, and a
				// missing class surfaces as NoClassDefFoundError through classForName.
				return (sClass == null ? (sClass = classForName("org.calderio.graphml.S.a")) : sClass);
			}
			if (-962022720109015502L == otherUid) {
				return (tClass == null ? (tClass = classForName("org.calderio.graphml.T.a")) : tClass);
			}
		}
		return super.resolveClass(desc);
	}
	
	private static Long readImageIconUid() {
		try {
			return computeImageIconUid();
		} catch (ClassNotFoundException | IOException e) {
			return null;
		}
	}
	
	private static Long computeImageIconUid() throws IOException, ClassNotFoundException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// write out an empty ImageIcon
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		try { 
			oos.writeObject(new ImageIcon());
			oos.flush();				
		} finally {
			oos.close();
		}
		SerialUidReader in = new SerialUidReader(new ByteArrayInputStream(baos.toByteArray()));				
		try {
			in.readObject();
		} finally {
			in.close();
		}
		// The UID is read only after readObject, because resolveClass records it while the
		// descriptor is being read.
		return in.getUid();
	}

	private static final class SerialUidReader extends ObjectInputStream {
		private Long uid;

		SerialUidReader(InputStream in) throws IOException {
			super(in);
		}

		protected Class resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException {
			if ("javax.swing.ImageIcon".equals(desc.getName())) {
				// This records the UID of the ImageIcon descriptor found in the stream, while
				// resolution itself stays the default.
				uid = new Long(desc.getSerialVersionUID());
			}
			return super.resolveClass(desc);
		}
		
		Long getUid() {
			return uid;
		}
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			// Turning the checked exception into an error spares callers from handling
			// ClassNotFoundException.
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

}
