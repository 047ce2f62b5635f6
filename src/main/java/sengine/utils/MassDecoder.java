package sengine.utils;

import com.esotericsoftware.kryo.ClassResolver;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Registration;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.IntMap;
import com.esotericsoftware.kryo.util.MapReferenceResolver;
import com.esotericsoftware.kryo.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import sengine.Sys;

/**
 * Decodes a mass in which every object has its own byte fragment and object-valued fields hold
 * only a code, so any object can be decoded on demand. Each object is decoded at most once and
 * then served from objs.
 */
public class MassDecoder {
	public static class DecodingException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public DecodingException() {}
		public DecodingException(String message, Throwable cause) {super(message, cause);}
		public DecodingException(String message) {super(message);}
		public DecodingException(Throwable cause) {super(cause);}
	}

	public static class EncodingException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public EncodingException() {}
		public EncodingException(String message, Throwable cause) {super(message, cause);}
		public EncodingException(String message) {super(message);}
		public EncodingException(Throwable cause) {super(cause);}
	}

	/** Cache of resolved classes by name */
	private static final HashMap<String, Class<?>> cachedClasses = new HashMap<String, Class<?>>();
	/**
	 * Child codes inside a fragment: 0 is null, 1 precedes inlined data, n + 2 refers to object id
	 * n, and -i - 1 refers to implied object i. They are written without positive optimization, so
	 * negative codes stay short.
	 */
	static final int ID_NULL = 0;
	static final int ID_INLINED = 1;
	static final int ID_OFFSET = 2;
	static final String TAG = "MassDecoder";

	/**
	 * Kryo extension wired up for efficient decoding (deserialization) of
	 * interrelated mass of object data.
	 *
	 */
	static class KryoMassDecoder extends Kryo {
		/**
		 * Ids whose fragments are being decoded, innermost last; reference() writes into the slot
		 * of the top entry. currentStack counts fragments whose class header has been read. When
		 * it equals stack.size(), read() is inside a serializer and expects a child code. When it
		 * is one less, read() is at the start of a freshly pushed fragment.
		 */
		final ArrayList<Integer> stack = new ArrayList<Integer>();
		int currentStack = 0;
		final ExhaustiveClassResolver classResolver;
		final Object[] impliedObjects;

		/**
		 * Ids below this are the objects passed to encode, in the same order, and have decoding
		 * chains. Higher ids were discovered while encoding.
		 */
		final int accessibleObjects;

		/** List of all objects within {@link MassDecoder} */
		final Object[] objs;
		/** Maps outbound edges from all accessible objects within {@link MassDecoder} */
		final int[] mapOffsets, map;
		/** Offsets to mass fragments for each object */
		final int[] massOffsets;
		/** Mass of interrelated serialized object data */
		final byte[] mass;

		final Input input;

		/**
		 * Parse mass of interrelated serialized object data for fast decoding
		 * of objects.
		 *
		 * @param source
		 *            {@link Input} containing the encoded mass header and data
		 */
		KryoMassDecoder(Input source, Object[] impliedObjects) {
			// Kryo's own reference tracking stays off because shared objects are linked through
			// the id codes instead.
			super(new ExhaustiveClassResolver(), new MapReferenceResolver());

			// Configure for fast decoding
			setReferences(false);

			// Save references
			this.classResolver = (ExhaustiveClassResolver) getClassResolver();
			this.impliedObjects = impliedObjects;

			// Read in header
			this.accessibleObjects = source.readInt(true);
			// Fields are read in the order encode writes them.
			int totalObjects = source.readInt(true);

			// Decode mapping of all outbound tethers for accessible objects
			objs = new Object[totalObjects];
			// The chain of object i spans map[mapOffsets[i]] up to map[mapOffsets[i + 1]], and the
			// extra last offset is the total length. Chains of lengths 2 and 0 give {0, 2, 2}.
			mapOffsets = readInts(source, accessibleObjects + 1, true);
			map = readInts(source, mapOffsets[accessibleObjects], true);

			// Decode mass offsets
			massOffsets = readInts(source, totalObjects + 1, true);

			// Decode interrelated mass data uniting all objects
			mass = source.readBytes(massOffsets[totalObjects]);

			// Prepare buffer for object deserialization, but do not load any data yet
			input = new Input(mass);

			// Read stored serialized classes
			for (int cur = 0, num = source.readInt(true); cur < num; cur++) {
				// Fragments refer to classes by id, so each class must be registered under the id
				// it had when encoding.
				int id = source.readInt(true);
				String classStr = source.readString();
				String serializerClassStr = source.readString();

				// Register the specified serializer for this class.
				try {
					// parseClassName is used rather than Class.forName because stored names
					// include primitives such as "int".
					Class<?> type = parseClassName(classStr);
					@SuppressWarnings("unchecked")
					Class<? extends Serializer<?>> serializerClass = (Class<? extends Serializer<?>>) Class.forName(serializerClassStr);
					register(type, com.esotericsoftware.kryo.factories.ReflectionSerializerFactory.makeSerializer(this, serializerClass, type), id);
				}
				catch (ClassNotFoundException ex) {
					throw new DecodingException("Failed to load class: " + classStr + ", serializer: " + serializerClassStr, ex);
				}
			}

			Sys.debug(TAG, "Found " + totalObjects + " objects (" + accessibleObjects + " accessible), encoded size: " + massOffsets[totalObjects] + " bytes");
		}

		@Override
		public void writeObject(Output output, Object object) {throw new DecodingException("Decoding only!");}

		@Override
		public void writeObject(Output output, Object object, Serializer serializer) {throw new DecodingException("Decoding only!");}

		@Override
		public void writeObjectOrNull(Output output, Object object, Class type) {throw new DecodingException("Decoding only!");}

		@Override
		public void writeObjectOrNull(Output output, Object object, Serializer serializer) {throw new DecodingException("Decoding only!");}

		@Override
		public void writeClassAndObject(Output output, Object object) {throw new DecodingException("Decoding only!");}

		/**
		 * Serializers call this with each new instance, so the object is cached in its slot as
		 * soon as it is created.
		 */
		@Override
		public void reference(Object object) {objs[stack.get(stack.size() - 1)] = object;}

		/**
		 * Decode the specified object, decoding all previously undecoded
		 * objects referenced by this object.
		 *
		 * @param id
		 *            id of object to decode
		 */
		public Object decodeObject(int id) {
			Object object = objs[id];
			if (object == null) {
				// Decode mapped outbound tethers into references
				if (id < accessibleObjects) {
					// Chain entries are decoded with read() directly, so they never consult chains
					// of their own.
					for (int mapOffsetStart = mapOffsets[id], mapOffsetEnd = mapOffsets[id + 1], m = mapOffsetStart; m < mapOffsetEnd; m++) {
						int cid = map[m];
						Object child = objs[cid];
						if (child == null) {
							// The id is pushed before read() so that read() takes the class-header
							// path and reference() fills slot cid.
							stack.add(cid);

							// Preserve current state
							int position = input.position();
							// The position and limit are saved because this may run while a
							// parent's serializer is partway through its own fragment in the same
							// Input.
							int limit = input.limit();
							// Decode offset mass
							input.setPosition(massOffsets[cid]);
							// The limit keeps reads inside this fragment, and read() checks that
							// the fragment was fully consumed.
							input.setLimit(massOffsets[cid + 1]);
							// Subclass to handle any registered specialties
							try {child = read(input, null);}
							catch (Throwable t) {
								throw new DecodingException("Failed to decode mapped child object: " + cid + " referenced by object: " + id, t);
							}
							// Restore previous state
							input.setPosition(position);
							input.setLimit(limit);

							// Remember result
							reference(child);

							// Remove from stack
							stack.remove(stack.size() - 1);
						}
					}
					// Return if object decoded
					if (objs[id] != null) return objs[id];
				}

				// Fall though: object and tethered objects decoding required
				stack.add(id);

				// Preserve current state
				int position = input.position();
				int limit = input.limit();
				// Decode offset mass
				input.setPosition(massOffsets[id]);
				input.setLimit(massOffsets[id + 1]);
				try {object = read(input, null);}
				catch (Throwable t) {throw new DecodingException("Failed to decode object: " + id, t);}
				// Restore previous state
				input.setPosition(position);
				// Restoring the position and limit lets the caller's serializer continue reading
				// its own fragment.
				input.setLimit(limit);

				// Finalize decoding
				reference(object);

				// Remove from stack
				stack.remove(stack.size() - 1);
			}
			return object;
		}

		@SuppressWarnings("unchecked")
		Object read(Input input, Class<?> type) {
			Object object;
			// The mode is chosen by comparing currentStack with the stack depth.
			if (currentStack == stack.size()) {
				// Regular read mode
				int code = input.readInt(false);
				if (code == ID_NULL) {object = null;}
				else if (code == ID_INLINED) try {
					object = type != null ? super.readObject(input, type) : super.readClassAndObject(input);}
					catch (Throwable t) {throw new DecodingException(type != null ? "Failed to decode inlined serialized data for class: " + type : "Failed to decode inlined serialized data for variable class", t);}
				else if (code<0) object = impliedObjects[-code-1];
				else object = decodeObject(code - ID_OFFSET);
			} else {
				// Specialized read mode
				currentStack++;
				// Each fragment starts with a class id. A given type must match exactly, and a
				// subclass is rejected.
				Class<?> clazz = classResolver.readClass(input).getType();
				if (type != null && clazz != type) throw new ClassCastException("Different class expected: " + type + ", read: " + clazz);
				try {object = super.readObject(input, clazz);}
				catch (Throwable t) {throw new DecodingException("Failed to decode serialized data for class: " + clazz, t);}
				// A fragment that is not fully consumed means the serializer read fewer bytes than
				// were written.
				if (input.position() != input.limit()) throw new DecodingException("Inconsistent deserialization for class: " + clazz);
				currentStack--;
			}
			return object;
		}

		@Override
		public <T> T readObject(Input input, Class<T> type) {return (T) read(input, type);}

		@Override
		public <T> T readObject(Input input, Class<T> type, Serializer serializer) {return (T) read(input, type);}

		@Override
		public <T> T readObjectOrNull(Input input, Class<T> type) {return (T) read(input, type);}

		@Override
		public <T> T readObjectOrNull(Input input, Class<T> type, Serializer serializer) {return (T) read(input, type);}

		@Override
		public Object readClassAndObject(Input input) {return read(input, null);}
	};

	/**
	 * Kryo extension that is wired up for efficient encoding (serialization) of
	 * interrelated mass of object data.
	 *
	 */
	static class KryoMassEncoder extends Kryo {
		/**
		 * The index in objs is the object id. The list grows during encoding as fields reveal new
		 * objects. childs[id] lists, in write order and with repeats, the ids referenced directly
		 * by that object's fragment.
		 */
		final ArrayList<Object> objs = new ArrayList<Object>();
		final IdentityHashMap<Object, Integer> objToID = new IdentityHashMap<Object, Integer>();
		final ArrayList<ArrayList<Integer>> childs = new ArrayList<ArrayList<Integer>>();
		/**
		 * Strings are shared by equal value, and all other objects by identity.
		 */
		final HashMap<String, Integer> strings = new HashMap<String, Integer>();
		final IdentityHashMap<Object, Integer> impliedToID = new IdentityHashMap<Object, Integer>();
		ArrayList<Integer> currentChilds = null;
		/**
		 * Counts references that resolved to an existing id. It is used only for the log.
		 */
		int sharedReferences = 0;
		final ExhaustiveClassResolver classResolver;

		/**
		 * Build encoded mass of interrelated serialized object data
		 */
		KryoMassEncoder(Object[] coreObjs, Object[] impliedObjects) {
			super(new ExhaustiveClassResolver(), new MapReferenceResolver());

			classResolver = (ExhaustiveClassResolver) getClassResolver();

			// Disable reference memorization in favor of explicit outbound edges
			// tracing
			setReferences(false);

			// Add initial core objects
			for (int i = 0; i < coreObjs.length; i++) {
				// Core objects take ids 0..n-1, so the decoder finds each one at its position in
				// the array.
				objs.add(coreObjs[i]);
				objToID.put(coreObjs[i], i);
				childs.add(new ArrayList<Integer>());
			}
			for (int i=0; i<impliedObjects.length; i++) {
				// Implied object i is encoded as -i - 1, so index 0 becomes -1. Matching is by
				// identity, and the decoder must be given the same list in the same order.
				impliedToID.put(impliedObjects[i], -i-1);
			}
		}

		/**
		 * Register an object.
		 *
		 * @param object
		 *            object to register
		 * @return id number of the object
		 */
		@SuppressWarnings("boxing")
		int identifyObject(Object object) {
			// Equal strings share a single id
			if (object.getClass() == String.class) {
				// This applies only to the exact String class. An equal but distinct String
				// receives the first one's id.
				Integer id = strings.get(object);
				if (id != null) {
					sharedReferences++;
					return id;
				}
			}

			Integer id = objToID.get(object);
			if (id == null) {
				id = objs.size();
				objs.add(object);
				childs.add(new ArrayList<Integer>());
				objToID.put(object, id);

				// Remember string for sharing with equal strings
				if (object.getClass() == String.class) strings.put((String)object, id);
			} else sharedReferences++;
			return id;
		}

		/**
		 * Determine if object budle needs to be inlined or referenced.
		 *
		 * @param object
		 *            object to inline or reference
		 */
		boolean checkInliningStatus(Object object) {
			// Inline primitive wrappers
			return Util.isWrapperClass(object.getClass());
		}

		/**
		 * Helper write method.
		 *
		 * @param output
		 *            {@link Output} write data data to
		 * @param object
		 *            object to write
		 * @param writeClass
		 *            write class indicator in stream
		 */
		@SuppressWarnings("boxing")
		void write(Output output, Object object, boolean writeClass) {
			// A null currentChilds marks the start of one object's fragment, which holds its class
			// id and then its fields. Every object reached from inside the serializer takes the
			// child branch and is written as a code.
			if (currentChilds == null) {
				// Top level object, scan subgraph
				// Object
				int id = identifyObject(object);
				// The encode loop already registered this object, so this lookup is not a shared
				// reference.
				sharedReferences--; // Deduct self-reference
				currentChilds = childs.get(id);
				// A non-empty child list means this object's fields were already written.
				if (currentChilds.size() != 0) throw new EncodingException("Object already encoded");
				// Encode class potentially with null indicator
				classResolver.writeClass(output, object.getClass());
				// Subclass to handle any registered specialties
				super.writeObject(output, object);
				// Reset current childs
				currentChilds = null;
			} else {
				// Child object
				if (object == null) {
					// Encode null object
					output.writeInt(ID_NULL, false);
				} else {
					// Implied objects are checked before inlining, so an implied wrapper value
					// still gets its negative code.
					Integer impliedID = impliedToID.get(object);
					if (impliedID != null) {
						// Object is implied in encoding, do not store
						output.writeInt(impliedID, false);
					} else if (checkInliningStatus(object)) {
						// Inline object data
						output.writeInt(ID_INLINED, false);
						if (writeClass)
							// Encode class for subsequent recovery, but not
							// referencing
							super.writeClassAndObject(output, object);
						else
							// Subclass to handle any registered specialties
							super.writeObject(output, object);
					} else {
						// Store object
						int id = identifyObject(object);
						// Encode edge to tethered object
						output.writeInt(id + ID_OFFSET, false);
						// The edge is recorded so the deserialization chains include this object.
						currentChilds.add(id);
					}
				}
			}
		}

		@Override
		public void writeObject(Output output, Object object) {write(output, object, false);}

		@Override
		public void writeObject(Output output, Object object, Serializer serializer) {write(output, object, false);}

		@Override
		public void writeObjectOrNull(Output output, Object object, Class type) {write(output, object, false);}

		@Override
		public void writeObjectOrNull(Output output, Object object, Serializer serializer) {write(output, object, false);}

		@Override
		public void writeClassAndObject(Output output, Object object) {write(output, object, true);}

		@Override
		public void reference(Object object) {throw new EncodingException("Encoding only!");}

		@Override
		public <T> T readObject(Input input, Class<T> type) {throw new EncodingException("Encoding only!");}

		@Override
		public <T> T readObject(Input input, Class<T> type, Serializer serializer) {throw new EncodingException("Encoding only!");}

		@Override
		public <T> T readObjectOrNull(Input input, Class<T> type) {throw new EncodingException("Encoding only!");}

		@Override
		public <T> T readObjectOrNull(Input input, Class<T> type, Serializer serializer) {throw new EncodingException("Encoding only!");}

		@Override
		public Object readClassAndObject(Input input) {throw new EncodingException("Encoding only!");}

		/**
		 * Generate exhaustive unbreakable chain for deserializing the
		 * appropriate sub-mass of data associated with the specified object and
		 * all objects it references.
		 *
		 * @param objectId
		 *            to be deserialized
		 * @return map generated for deserializing
		 */
		@SuppressWarnings("boxing")
		private ArrayList<Integer> buildDeserializationMap(int objectId) {
			// Returns the objects reachable from objectId in an order where each object comes
			// after all of its children.
			ArrayList<Integer> map = new ArrayList<Integer>();

			// Build set of all child objects
			HashSet<Integer> building = new HashSet<Integer>();
			// Init
			map.add(objectId);
			// The first pass collects every object reachable from objectId, including objectId
			// itself. An object reached again (shared, or on a cycle) is not walked again.
			while (map.size() > 0) {
				// Pop last object
				int cid= map.remove(map.size() - 1);
				// Add object
				if (!building.add(cid)) continue;
				// Add outbound edges
				ArrayList<Integer> child = childs.get(cid);
				for (int i = 0; i < child.size(); i++)
					map.add(child.get(i));
			}
			map.clear();

			// Split set of subgraph objects into deserialization chain without
			// issues
			boolean buildPossible;
			// Repeated passes emit an object once none of its children remain in the set. For
			// A→B→C this yields C, B, A. The root is added last. Objects on a cycle never leave the
			// set this way and follow in any order: the decoder finds an object in its slot once
			// its serializer has referenced it.
			building.remove(objectId);
			do {
				buildPossible = false;

				Iterator<Integer> g = building.iterator();
				while (g.hasNext()) {
					int cid = g.next();
					ArrayList<Integer> child = childs.get(cid);
					// Object can be added, if no outbound edges or all outbound
					// edges have been added already
					if (child.size() > 0) {
						int i = 0;
						for (; i < child.size(); i++) if (building.contains(child.get(i))) break;
						if (i < child.size()) continue;
					}

					// Add object to map
					g.remove();
					map.add(cid);
					buildPossible = true;
				}

				// Iterate again if there is progress
			} while (buildPossible);
			map.addAll(building);
			map.add(objectId);
			return map;
		}
	};

	/**
	 * Parse specified name and return corresponding {@link Class}, utilizing
	 * a cache of already resolved names.
	 *
	 * @param name
	 *            to parse and resolve as {@link Class}
	 * @return {@link Class} resolved from name
	 * @throws ClassNotFoundException
	 */
	final static Class<?> parseClassName(String name) throws ClassNotFoundException {
		// Class.getName() returns "int" and similar names for primitives, which Class.forName
		// cannot resolve. The cache is static and is shared by all decoders.
		Class<?> clazz = cachedClasses.get(name);

		if (clazz == null) {
			if (name.equals("byte")) clazz = byte.class;
			else if (name.equals("short")) clazz = short.class;
			else if (name.equals("int")) clazz = int.class;
			else if (name.equals("long")) clazz = long.class;
			else if (name.equals("char")) clazz = char.class;
			else if (name.equals("float")) clazz = float.class;
			else if (name.equals("double")) clazz = double.class;
			else if (name.equals("boolean")) clazz = boolean.class;
			else if (name.equals("void")) clazz = void.class;
			else clazz = Class.forName(name);
			cachedClasses.put(name, clazz);
		}
		return clazz;
	}

	/** Default implied object list for use when none have been specified */
	public static final Object[] defaultImpliedObjects = new Object[] {void.class};

	/** {@link Kryo} extension for decoding */
	final KryoMassDecoder kryo;

	/**
	 * Parse mass of interrelated serialized object data for fast decoding of
	 * objects. Objects are decoded on demand.
	 *
	 * @param s
	 *            {@link Input} containing encoded mass data
	 */
	public MassDecoder(Input s) {this(s, defaultImpliedObjects, true);}

	/**
	 * Parse mass of interrelated serialized object data for fast decoding of
	 * objects. Objects are decoded on demand.
	 *
	 * @param s
	 *            {@link Input} containing encoded mass data
	 * @param impliedObjects
	 *            list of objects implied during encoding and decoding (each
	 *            encoded int value -N maps to objects index N - 1)
	 */
	public MassDecoder(Input s, Object[] impliedObjects) {this(s, impliedObjects, true);}

	/**
	 * Parse mass of interrelated serialized object data for fast decoding of
	 * specific object and all linked objects.
	 *
	 * @param s
	 *            {@link Input} containing encoded mass data
	 * @param selectiveDecoding
	 *            allow skipping undecoded objects, parse mass for instant
	 *            access of priority objects
	 */
	public MassDecoder(Input s, boolean selectiveDecoding) {this(s, defaultImpliedObjects, selectiveDecoding);}


	/**
	 * Parse mass of interrelated serialized object data for fast decoding of
	 * specific object and all linked objects.
	 *
	 * @param s
	 *            {@link Input} containing encoded mass data
	 * @param impliedObjects
	 *            list of objects implied during encoding and decoding (each
	 *            encoded int value -N maps to objects index N - 1)
	 * @param selectiveDecoding
	 *            allow skipping undecoded objects, parse mass for instant
	 *            access of priority objects
	 */
	public MassDecoder(Input s, Object[] impliedObjects, boolean selectiveDecoding) {
		this.kryo = new KryoMassDecoder(s, impliedObjects);

		// If undecoded objects are allowed, keep standard decoding
		if (selectiveDecoding) return;

		// Decode all objects instantly
		long tStartDecoding = System.nanoTime();
		// Objects already decoded as part of an earlier chain return from the cache.
		for (int i = 0; i < kryo.objs.length; i++)
			kryo.decodeObject(i);
		double elapsed = (System.nanoTime() - tStartDecoding) / 1e6;
		Sys.debug(TAG, "Decoded all " + kryo.objs.length + " objects in " + elapsed + "ms");
	}

	/**
	 * Decode and setup specified object using the mass linked to its ID.
	 *
	 * @param id
	 *            id of object to decode
	 */
	public Object get(int id) {return kryo.decodeObject(id);}

	/**
	 * Encode specified objects into a mass of interrelated serialized object
	 * data, all accessible objects will be registered for the generated
	 * {@link Output} header to allow instant access during deserialization
	 * process
	 *
	 * @param output
	 *            {@link Output} to write encoded data to
	 * @param objects
	 *            to encode
	 * @param definedSerializers
	 *            additional classes with defined (possibly null) serializers to
	 *            be added to the mass data
	 */
	public static void encode(Output output, Object[] objects, Map<Class<?>, Class<? extends Serializer<?>>> definedSerializers) {
		encode(output, objects, defaultImpliedObjects, definedSerializers);
	}

	/**
	 * Encode specified objects into a mass of interrelated serialized object
	 * data, all accessible objects will be registered for the generated
	 * {@link Output} header to allow instant access during deserialization
	 * process
	 *
	 * @param output
	 *            {@link Output} to write encoded data to
	 * @param objects
	 *            to encode
	 * @param impliedObjects
	 *            list of objects implied during encoding and decoding (each
	 *            encoded int value -N maps to objects index N - 1)
	 * @param definedSerializers
	 *            additional classes with defined (possibly null) serializers to
	 *            be added to the mass data
	 */
	@SuppressWarnings("boxing")
	public static void encode(Output output, Object[] objects, Object[] impliedObjects, Map<Class<?>, Class<? extends Serializer<?>>> definedSerializers) {
		KryoMassEncoder kryo = new KryoMassEncoder(objects, impliedObjects);

		// Add any serializers for defined classes
		for (Map.Entry<Class<?>, Class<? extends Serializer<?>>> entry : definedSerializers.entrySet()) {
			Class<?> serialized = entry.getKey();
			Class<? extends Serializer> serializer = entry.getValue();
			// These classes are registered before anything is written so they use these
			// serializers. A null serializer registers the class with Kryo's default.
			if (serializer != null) kryo.register(serialized, com.esotericsoftware.kryo.factories.ReflectionSerializerFactory.makeSerializer(kryo, serializer, serialized));
			else kryo.register(serialized);
		}

		// Serialize all objects individually
		Output objectOutput = new Output(4 * 1024, Integer.MAX_VALUE);
		ArrayList<byte[]> encoded = new ArrayList<byte[]>();
		// The size is read again on each pass because writing an object appends newly found
		// objects. The loop ends when none are added.
		for (int i=0; i<kryo.objs.size(); i++) {
			Object object = kryo.objs.get(i);
			try {kryo.writeClassAndObject(objectOutput, object);}
			catch (Exception ex) {throw new EncodingException("Failed to encode object [" + i + "]: " + object + " " + (object == null ? null : object.getClass().getName()), ex);}
			// Extract serialized data
			byte[] data = Arrays.copyOf(objectOutput.getBuffer(), (int)objectOutput.total());
			objectOutput.clear();
			encoded.add(data);
		}

		// Generate map for all accessible objects
		ArrayList<ArrayList<Integer>> maps = new ArrayList<ArrayList<Integer>>();
		for (int i = 0; i < objects.length; i++)
			maps.add(kryo.buildDeserializationMap(i));

		// Add deserialization maps to output
		// Calculate total size of all maps for backwards decoding and allocate
		int mapSize = 0;
		// The last chain entry is the object itself, which decodeObject decodes after the chain,
		// so it is not stored. The chain C, B, A is stored as C, B.
		for (int i = 0; i < objects.length; i++)
			mapSize += maps.get(i).size() - 1; // Skip last object

		// Build linear map of all deserialization chains along with the start
		// offset of each chain and the total size
		int[] linearMap = new int[mapSize];
		int[] linearMapOffsets = new int[objects.length + 1];
		int c = 0;
		for (int i = 0; i < objects.length; i++) {
			linearMapOffsets[i] = c;
			ArrayList<Integer> map = maps.get(i);
			for (int j = 0; j < map.size() - 1; j++)
				linearMap[c++] = map.get(j);
		}
		linearMapOffsets[objects.length] = c;

		// Offsets to serialized data for each object, data is accessible via
		// regular decoding
		int[] offsets = new int[kryo.objs.size() + 1];

		// Calculate total size of serialized data for all objects
		// Also calculate respective offsets to serialized data for each object
		int encodedSize = 0;
		// Fragment i spans offsets[i] up to offsets[i + 1]. Sizes 5 and 3 give {0, 5, 8}.
		for (int i = 0; i < kryo.objs.size(); i++) {
			offsets[i] = encodedSize;
			encodedSize += encoded.get(i).length;
		}
		offsets[kryo.objs.size()] = encodedSize;

		// Write header
		output.writeInt(objects.length, true);
		// This order must match the KryoMassDecoder constructor.
		output.writeInt(encoded.size(), true);

		// Write maps
		writeInts(output, linearMapOffsets, true);
		writeInts(output, linearMap, true);

		// Write offsets to mass data
		writeInts(output, offsets, true);

		// Write mass
		for (int i = 0; i < encoded.size(); i++)
			output.writeBytes(encoded.get(i));

		// Write registrations
		output.writeInt(kryo.classResolver.usedRegs.size(), true);
		// Only registrations actually written through writeClass are stored, each with its id. A
		// class given in definedSerializers but never written is omitted.
		for (Registration registration : kryo.classResolver.usedRegs) {
			Class<?> type = registration.getType();
			output.writeInt(registration.getId(), true);
			output.writeString(type.getName());
			output.writeString(registration.getSerializer().getClass().getName());
		}

		Sys.debug(TAG, "Saved " + encoded.size() + " objects (" + objects.length + " accessible, " + kryo.sharedReferences + " shared), encoded size: " + encodedSize + " bytes");
	}

	/**
	 * Write specified integer array with the option of positive-only (no sign
	 * bit) optimization when possible.
	 *
	 * @param output
	 *            {@link Output} to write integers to
	 * @param ints
	 *            to write
	 * @param optimizePositive
	 *            allow positive-only optimization if all integers are
	 *            positive/zero
	 */
	static void writeInts(Output output, int[] ints, boolean optimizePositive) {for (int i = 0; i < ints.length; i++) output.writeInt(ints[i], optimizePositive);}

	/**
	 * Read specified integer array (from a previous call to
	 * {@link #writeInts(Output, int[], boolean)}).
	 *
	 * @param input
	 *            {@link Input} to read integers from
	 * @param length
	 *            of array to read
	 * @param optimizePositive
	 *            allow positive-only optimization if all integers are
	 *            positive/zero
	 */
	static int[] readInts(Input input, int length, boolean optimizePositive) {
		int[] ints = new int[length];
		for (int i = 0; i < length; i++)
			ints[i] = input.readInt(optimizePositive);
		return ints;
	}

	/**
	 * Implementation of Kryo's {@link ClassResolver} that keeps track of all
	 * registrations used while writing.
	 */
	private static class ExhaustiveClassResolver implements ClassResolver {
		/**
		 * A class resolver that remembers every registration written, so encode can store exactly
		 * those.
		 */
		final IdentityHashMap<Class<?>, Registration> classToRegs = new IdentityHashMap<Class<?>, Registration>();
		final IntMap<Registration> idToRegs = new IntMap<Registration>();
		final HashSet<Registration> usedRegs = new HashSet<Registration>();
		Kryo kryo = null;

		@Override
		public Registration getRegistration(Class type) {return classToRegs.get(type);}

		@SuppressWarnings("boxing")
		@Override
		public Registration getRegistration(int id) {return idToRegs.get(id);}

		@Override
		public Registration register(Registration registration) {
			classToRegs.put(registration.getType(), registration);
			// A primitive's registration is also mapped from its wrapper class, so a boxed value
			// is written with the primitive's id and reads back as the primitive type.
			idToRegs.put(registration.getId(), registration);
			// Register primitive as well as wrapping classes
			if (registration.getType().isPrimitive())
				classToRegs.put(Util.getWrapperClass(registration.getType()), registration);
			return registration;
		}

		@Override
		public Registration registerImplicit(Class type) {return register(new Registration(type, kryo.getDefaultSerializer(type), kryo.getNextRegistrationId()));}

		@Override
		public void reset() {}

		@Override
		public void setKryo(Kryo kryo) {this.kryo = kryo;}

		@SuppressWarnings("boxing")
		@Override
		public Registration writeClass(Output output, Class type) {
			Registration registration;
			if (type == null) {
				// -1 stands for a null class, and readClass maps it back to null.
				output.writeInt(-1, true);
				registration = null;
			} else {
				registration = kryo.getRegistration(type);
				output.writeInt(registration.getId(), true);
				usedRegs.add(registration);
			}
			return registration;
		}

		@Override
		public Registration readClass(Input input) {
			int classID = input.readInt(true);
			return classID == -1 ? null : idToRegs.get(classID);
		}
	}
}
