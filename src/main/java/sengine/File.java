package sengine;

import bsh.BshMethod;
import bsh.EvalError;
import bsh.Interpreter;
import bsh.NameSpace;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.JavaSerializer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sengine.utils.MassDecoder;

/**
 * Files and hints. A name resolves through the hints (a byte[] hint is served as a file), the
 * external override path when allowed, the optimized cache directory, and last the internal files.
 *
 * Hints are decoded objects by name. Those saved in this run shadow those of loaded file system
 * images, the newest image first. saveFS writes only the hints in memory, so expandAllFS first
 * pulls in everything the loaded images hold.
 *
 * In open and run, required throws when the name is not found (otherwise a missing handle or
 * null is returned), and fs lets the hints answer. getHints(name) is required.
 */
public class File {
	static final String TAG = "File";

	public static String externalOverridePath = "";
	public static boolean allowExternalOverride = false;
	/** Compiled and copied files, and saved images; -optimizedDirectory moves it. */
	public static FileHandle optimizedCacheDir = Gdx.files.local("optimized");

	/** Scripts run in its global namespace; BSHHandlerBase() calls into it. */
	public static final Interpreter interpreter = new Interpreter();

	static final HashMap<String, Object> hints = new HashMap<String, Object>();
	static final ArrayList<FileSystem> images = new ArrayList<FileSystem>();
	static final HashMap<Class<?>, Class<? extends Serializer<?>>> serializers = new HashMap<Class<?>, Class<? extends Serializer<?>>>();
	static {
		// Registered scripts keep only their own namespace, which Java serialization carries.
		serializers.put(BshMethod.class, (Class)JavaSerializer.class);
	}

	public static FileHandle openExternal(String filename) {
		return Gdx.files.external(externalOverridePath + filename);
	}

	public static FileHandle open(String filename) {
		return open(filename, true, true);
	}

	public static FileHandle open(final String filename, boolean required, boolean fs) {
		final Object data = fs ? getHints(filename, false) : null;
		if (data instanceof byte[]) return new FileHandle(filename) {
			@Override public InputStream read() {return new ByteArrayInputStream((byte[])data);}
			@Override public long length() {return ((byte[])data).length;}
			@Override public boolean exists() {return true;}
		};
		FileHandle file;
		if (allowExternalOverride && (file = openExternal(filename)).exists()) return file;
		if ((file = optimizedCacheDir.child(filename)).exists()) return file;
		file = Gdx.files.internal(filename);
		if (required && !file.exists()) throw new RuntimeException("File not found: " + filename);
		return file;
	}

	public static Object getHints(String name) {
		return getHints(name, true);
	}

	public static synchronized Object getHints(String name, boolean required) {
		Object object = hints.get(name);
		for (int i = 0; object == null && i < images.size(); i++)
			object = images.get(i).get(name);
		if (object == null && required) throw new RuntimeException("Hints not found: " + name);
		return object;
	}

	public static synchronized void saveHints(String name, Object object) {
		hints.put(name, object);
	}

	public static synchronized void removeHints(String name, Class<?> type) {
		if (type.isInstance(hints.get(name))) hints.remove(name);
	}

	public static Object run(String path) {
		return run(path, true, true);
	}

	/**
	 * A script registered as hints is invoked, otherwise the file is evaluated in the global
	 * namespace.
	 */
	public static Object run(String path, boolean required, boolean fs) {
		try {
			Object script = fs ? getHints(path, false) : null;
			if (script instanceof BshMethod) return ((BshMethod)script).invoke(new Object[0], interpreter);
			FileHandle file = open(path, required, fs);
			if (!file.exists()) return null;
			return interpreter.eval(file.reader(), interpreter.getNameSpace(), path);
		} catch (EvalError e) {
			throw new RuntimeException("Failed to run script: " + path, e);
		}
	}

	/**
	 * Compiles the script under the external override path into a method saved as hints under
	 * its path, which run then invokes. Nothing is added to inlined.
	 */
	public static void registerScript(String path, ArrayList<String> inlined) {
		NameSpace namespace = new NameSpace(interpreter.getNameSpace().getClassManager(), path);
		namespace.loadDefaultImports();
		try {
			interpreter.eval(new StringReader("script() {\n" + openExternal(path).readString() + "\n}"), namespace, path);
			saveHints(path, namespace.getMethod("script", new Class[0]));
		} catch (Exception e) {
			throw new RuntimeException("Failed to register script: " + path, e);
		}
	}

	public static void registerSerializer(Class<?> type, Class<? extends Serializer<?>> serializer) {
		serializers.put(type, serializer);
	}

	public static boolean existsFS(String filename) {
		return open(filename, false, false).exists();
	}

	public static synchronized void loadFS(String filename) {
		Sys.debug(TAG, "Loading FS: " + filename);
		images.add(0, new FileSystem(open(filename, true, false), false));
	}

	/** Written into the optimized cache directory, where open finds it. */
	public static synchronized void saveFS(String filename) {
		Sys.debug(TAG, "Saving FS: " + filename);
		FileSystem.encode(optimizedCacheDir.child(filename), hints);
	}

	public static synchronized void expandAllFS() {
		for (FileSystem image : images)
			for (Map.Entry<String, Object> e : image.getAll().entrySet())
				if (hints.get(e.getKey()) == null) hints.put(e.getKey(), e.getValue());
		images.clear();
	}

	public static synchronized void flushFS() {
		hints.clear();
		images.clear();
	}

	public static void writeFourCC(Output output, String fourCC) {
		output.writeBytes(fourCC.getBytes());
	}

	public static void enforceFourCC(Input input, String fourCC) {
		String read = new String(input.readBytes(fourCC.length()));
		if (!read.contentEquals(fourCC)) throw new RuntimeException("Expected FourCC: " + fourCC + ", read: " + read);
	}

	/**
	 * An image holds the names as object 0 and the object of name i as object i + 1. Null objects
	 * are left out. Objects are decoded when asked for, or all at once when expand is set.
	 */
	public static class FileSystem {
		final MassDecoder decoder;
		final HashMap<String, Integer> ids = new HashMap<String, Integer>();

		public static void encode(FileHandle file, HashMap<String, Object> objects) {
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<Object> encoded = new ArrayList<Object>();
			encoded.add(null);
			for (Map.Entry<String, Object> e : objects.entrySet()) {
				if (e.getValue() == null) continue;
				names.add(e.getKey());
				encoded.add(e.getValue());
			}
			encoded.set(0, names.toArray(new String[names.size()]));
			// Encoded in memory first, so a failure leaves the file as it was.
			Output output = new Output(4096, -1);
			MassDecoder.encode(output, encoded.toArray(), serializers);
			file.writeBytes(output.toBytes(), false);
		}

		public FileSystem(FileHandle file, boolean expand) {
			Input input = new Input(file.read());
			decoder = new MassDecoder(input, !expand);
			input.close();
			String[] names = (String[])decoder.get(0);
			for (int i = 0; i < names.length; i++)
				ids.put(names[i], i + 1);
		}

		Object get(String name) {
			Integer id = ids.get(name);
			return id == null ? null : decoder.get(id);
		}

		public HashMap<String, Object> getAll() {
			HashMap<String, Object> all = new HashMap<String, Object>();
			for (Map.Entry<String, Integer> e : ids.entrySet())
				all.put(e.getKey(), decoder.get(e.getValue()));
			return all;
		}
	}
}
