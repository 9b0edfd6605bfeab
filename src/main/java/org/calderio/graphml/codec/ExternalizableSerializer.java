/*
 * Converts Externalizable objects to text and back. serialize writes the encoded class name and
 * then the object's own writeExternal output into an object stream, and turns the bytes into text
 * through BinaryText. deserialize reverses this: it reads the class name first, creates the
 * instance with its no-argument constructor and lets readExternal consume the rest. Class
 * descriptors met while reading are restricted: none are allowed before the class name, and
 * afterwards only Externalizable classes or bootstrap classes are accepted. Every read failure
 * surfaces as IllegalArgumentException.
 */
package org.calderio.graphml.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import org.calderio.graphml.io.BinaryText;
import org.calderio.graphml.serialization.ClassNameCodec;
import org.calderio.graphml.util.Serializer;

class ExternalizableSerializer extends Serializer
{
	/**
	 * Shared instance; StylePropertiesParser reaches it through getInstance().
	 */
	private static final ExternalizableSerializer INSTANCE = new ExternalizableSerializer();

	public static ExternalizableSerializer getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Filled on first construction; INSTANCE is built during class initialization, while this
	 * field is still null.
	 */
	static Class externalizableClass;

	protected ExternalizableSerializer()
	{
		// Hands the Class object of java.io.Externalizable to the Serializer constructor, loading
		// it only once.
		super(externalizableClass == null ? (externalizableClass = forName("java.io.Externalizable")) : externalizableClass);
	}

	protected Object deserialize(String data)
	{
		byte[] ba2 = BinaryText.decode(data);
		ByteArrayInputStream in = null;
		ObjectInputStream oin = null;
		try
		{
			in = new ByteArrayInputStream(ba2);
			// A single-element array lets the anonymous stream subclass see the flag change after
			// it has been created.
			final boolean[] classNameRead = new boolean[1];
			oin = new ObjectInputStream(in)
			{
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					// The first object must be the class-name string, which needs no class
					// descriptor, so any class met before it is rejected.
					if (!classNameRead[0])
					{
						throw new InvalidClassException(desc.getName(), "class name expected");
					}
					Class c = super.resolveClass(desc);
					// after the class name only Externalizable classes and the JDK's own (a value may write a Class or a String)
					if (!Externalizable.class.isAssignableFrom(c) && c.getClassLoader() != null)
					{
						throw new InvalidClassException(desc.getName(), "not Externalizable");
					}
					return c;
				}

				protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
				{
					if (!classNameRead[0])
					{
						throw new InvalidClassException("class name expected");
					}
					return super.resolveProxyClass(interfaces);
				}
			};
			// A first object that is not a String raises ClassCastException, which ends as
			// IllegalArgumentException.
			String className2 = (String)oin.readObject();
			classNameRead[0] = true;
			try
			{
				String decodedName = ClassNameCodec.decode(className2);
				// The class is loaded without running its static initializers and is checked to be
				// Externalizable before an instance is made.
				Class clazz = Class.forName(decodedName, false, ExternalizableSerializer.class.getClassLoader());
				if (!Externalizable.class.isAssignableFrom(clazz))
				{
					throw new InvalidClassException(decodedName, "not Externalizable");
				}
				// newInstance needs an accessible no-argument constructor; its failures are
				// rethrown as InvalidClassException, an IOException, and so end in the handler
				// below.
				Object ret = clazz.newInstance();
				Externalizable ex = (Externalizable)ret;
				ex.readExternal(oin);
				return ex;
			}
			catch(InstantiationException e)
			{
				InvalidClassException ice = new InvalidClassException(e.getMessage());
				throw ice;
			}
			catch(IllegalAccessException e)
			{
				InvalidClassException ice = new InvalidClassException(e.getMessage());
				throw ice;
			}
		}
		catch(IOException ioex)
		{
			// The cause is not kept, so callers only see the generic message.
			throw new IllegalArgumentException("unable to parse Externalizable value");
		}
		catch (ClassCastException e)
		{
			throw new IllegalArgumentException("unable to parse Externalizable value");
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalArgumentException("unable to parse Externalizable value");
		}
		finally
		{
			if (oin != null)
			{
				try
				{
					oin.close();
				}
				catch (IOException e)
				{
					//ignore
				}
			}
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					//ignore
				}
			}
		}
	}

	protected String serialize(Object value)
	{
		byte[] data = null;
		ObjectOutputStream oout = null;
		ByteArrayOutputStream bout = null;
		try
		{
			bout = new ByteArrayOutputStream();
			oout = new ObjectOutputStream(bout);
			// The class name is written first, matching the order in which deserialize reads it
			// back.
			oout.writeObject(ClassNameCodec.encode(value.getClass().getName()));
			if(value instanceof Externalizable)
			{
				((Externalizable)value).writeExternal(oout);
				oout.flush();
				data = bout.toByteArray();
				return BinaryText.encode(data);
			}
			// A value that is not Externalizable is refused after the name has been written; the
			// finally block still closes the streams.
			throw new IllegalArgumentException("Object must be Externalizable");
		}
		catch(IOException ioex)
		{
			throw new IllegalArgumentException("Unable to write Externalizable value");
		}
		finally
		{
			try
			{
				if (oout != null)
				{
					oout.close();
					bout.close();
				}
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so the constructor call
	 * needs no try block.
	 */
	static Class forName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
