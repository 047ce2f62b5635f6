/*
 * Pairs one Material with a per-instance set of MaterialAttribute objects, holding at most one
 * attribute per concrete class. Attributes are created lazily by getAttribute and kept in two
 * collections: a class-keyed map for lookup and a list that keeps insertion order. Kryo
 * serialization writes the material, a count and then each attribute in list order, and reading
 * rebuilds both collections from scratch. configure applies every attribute to a
 * MaterialConfiguration and then stores the current combined matrix from Matrices.
 */
package sengine.graphics2d;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;
import java.util.HashMap;

public class MaterialInstance implements Animatable
{

    /**
     * Map and list must always hold the same attributes; every method that adds or clears touches
     * both.
     */
    protected final HashMap<Class<? extends MaterialAttribute>, MaterialAttribute> attribsLookup = new HashMap<>();
    protected final ArrayList<MaterialAttribute> attribs = new ArrayList<>();
    protected Material material = null;

    protected void writeMaterialInformation(Kryo kryo, Output output)
    {
        kryo.writeClassAndObject(output, material);
        final int numAttribs = attribs.size();
        // Variable-length int tuned for non-negative values; readMaterialInformation must read it
        // with readInt(true).
        output.writeInt(numAttribs, true);
        for (int i = 0; i < numAttribs; i++)
        {
            kryo.writeClassAndObject(output, attribs.get(i));
        }
    }

    protected void readMaterialInformation(Kryo kryo, Input input)
    {
        // Clearing first stops attributes left from earlier state surviving alongside the ones
        // just read.
        attribsLookup.clear();
        attribs.clear();
        material = (Material) kryo.readClassAndObject(input);
        int numAttribs = input.readInt(true);
        while (numAttribs > 0)
        {
            final MaterialAttribute attrib = (MaterialAttribute) kryo.readClassAndObject(input);
            // Keyed by runtime class, so a later getAttribute with that exact class returns this
            // object instead of creating one.
            attribsLookup.put(attrib.getClass(), attrib);
            attribs.add(attrib);
            numAttribs--;
        }
    }

    public void setMaterial(Material mat)
    {
        attribsLookup.clear();
        attribs.clear();
        if (mat == null)
        {
            mat = Material.getDefaultMaterial();
        }
        material = mat;
        // Called after clearing and assigning, so the material sees an empty attribute set and
        // getMaterial already returns it.
        mat.initialize(this);
    }

    public void clearAttributes()
    {
        attribsLookup.clear();
        attribs.clear();
    }

    public void copyAttributes(MaterialInstance from)
    {
        final int size = from.attribs.size();
        for (int i = 0; i < size; i++)
        {
            final MaterialAttribute attrib = from.attribs.get(i);
            // Gets or creates the same-class attribute here; attributes present here but absent
            // from the source are left unchanged.
            final MaterialAttribute current = getAttribute(attrib.getClass());
            current.copy(attrib);
        }
    }

    public <T extends Material> T getMaterial()
    {
        return (T) material;
    }

    protected void configure(MaterialConfiguration config)
    {
        final int size = attribs.size();
        for (int i = 0; i < size; i++)
        {
            final MaterialAttribute attrib = attribs.get(i);
            attrib.configure(config);
        }
        // Written last, from the Matrices state at the moment of the call.
        config.positionMatrix.set(Matrices.combined());
    }

    @Override
    public <T extends MaterialAttribute> T getAttribute(Class<T> attribType)
    {
        // On a miss, builds one with the no-argument constructor, registers it in both collections
        // and wraps any reflection failure in a RuntimeException.
        T attrib = (T) attribsLookup.get(attribType);
        if (attrib == null)
        {
            try
            {
                attrib = attribType.newInstance();
            } catch (InstantiationException ex)
            {
                throw new RuntimeException("Failed to create attribute: " + attribType + ": " + ex, ex);
            } catch (IllegalAccessException ex)
            {
                throw new RuntimeException("Failed to create attribute: " + attribType + ": " + ex, ex);
            }
            attribsLookup.put(attribType, attrib);
            attribs.add(attrib);
        }
        return attrib;
    }

}
