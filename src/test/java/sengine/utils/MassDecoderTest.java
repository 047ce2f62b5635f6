package sengine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/** The mass that File's images and save.fs are written in. */
public class MassDecoderTest {
	@Test(timeout = 20000)
	public void sharedObjectsAndCyclesRoundTrip() {
		Application app = Gdx.app;
		// MassDecoder only logs through Gdx.app here
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class }, (p, m, a) -> null);
		try {
			// A child pointing back to its parent, which also holds it twice
			ArrayList<Object> parent = new ArrayList<Object>(), child = new ArrayList<Object>();
			parent.add("parent");
			parent.add(child);
			parent.add(child);
			child.add("child");
			child.add(parent);
			Output output = new Output(4096, -1);
			MassDecoder.encode(output, new Object[] { parent, child }, new HashMap<Class<?>, Class<? extends Serializer<?>>>());
			// decoded on demand, and all at once
			for (boolean selective : new boolean[] { true, false }) {
				MassDecoder decoder = new MassDecoder(new Input(output.toBytes()), selective);
				List<?> p = (List<?>) decoder.get(0), c = (List<?>) p.get(1);
				assertEquals("parent", p.get(0));
				assertEquals("child", c.get(0));
				assertSame(p, c.get(1));
				assertSame(c, p.get(2));
				assertSame(c, decoder.get(1));
			}
		}
		finally {
			Gdx.app = app;
		}
	}
}
