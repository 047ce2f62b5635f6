package sengine.utils;

import bsh.EvalError;
import bsh.Primitive;
import bsh.This;

import sengine.File;

/**
 * Calls methods of a script object, or of the global script namespace of File.run when none is
 * given.
 */
public class BSHHandlerBase {
	protected final This context;

	public BSHHandlerBase(This context) {
		this.context = context;
	}

	public BSHHandlerBase() {
		this(File.interpreter.getNameSpace().getThis(File.interpreter));
	}

	/**
	 * Runs on File's interpreter, since a This that BeanShell made during a nested eval has none.
	 * Primitive results are unwrapped, so a script's boolean can be cast; void gives null.
	 */
	protected Object invoke(String method, Object... args) {
		try {
			return Primitive.unwrap(context.invokeMethod(method, args, File.interpreter, null, null, false));
		} catch (EvalError e) {
			throw new RuntimeException("Failed to invoke script method: " + method, e);
		}
	}
}
