/*
 * Keeps global matrix state in the style of the fixed-function GL pipeline: a projection and a
 * model-view matrix, with c selecting which one push and pop act on. push saves a copy of c onto a
 * stack, taking Matrix4 objects from a pool of released ones, and pop restores the copy and
 * returns it to the pool. combined gives projection times model-view in one shared matrix. model
 * exposes the model-view transforms as an Animatable2D.
 */
package sengine.graphics2d;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;

public class Matrices
{

    public static final Matrix4 projection = new Matrix4();
    public static final Matrix4 modelView = new Matrix4();
    /**
     * Aliases one of the two matrices, so push, pop and stackMode all act through this reference.
     */
    public static Matrix4 c = modelView;
    static final Matrix4 result = new Matrix4();
    
    static final ArrayList<Matrix4> stack = new ArrayList();
    static final ArrayList<Matrix4> unused = new ArrayList();

    public static void loadCamera(Camera camera)
    {
        projection.set(camera.projection);
        modelView.set(camera.view);
    }

    public static void reset()
    {
        projection.idt();
        modelView.idt();
        stack.clear();
        unused.clear();
    }

    public static Matrix4 combined()
    {
        // Overwrites and returns the shared result matrix, so the value is only valid until the
        // next call; MaterialInstance.configure copies it out.
        return result.set(projection).mul(modelView);
    }

    public static void stackMode(int mode)
    {
        // Anything else selects the model-view matrix
        if (mode == GL10.GL_PROJECTION)
        {
            c = projection;
        }
        else
        {
            c = modelView;
        }
    }

    public static void push()
    {
        Matrix4 matrix;
        final int unusedSize = unused.size();
        if (unusedSize == 0)
        {
            matrix = new Matrix4();
        }
        else
        {
            // Reuses a matrix released by pop so that repeated push and pop cycles do not
            // allocate.
            matrix = unused.remove(unusedSize - 1);
        }
        matrix.set(c);
        stack.add(matrix);
    }

    public static void pop()
    {
        // Restores into whatever c selects now, not into the matrix it was pushed from; an empty
        // stack makes remove(-1) throw IndexOutOfBoundsException.
        final Matrix4 matrix = stack.remove(stack.size() - 1);
        c.set(matrix);
        unused.add(matrix);
    }

    public static final Animatable2D model = new ModelView();

   
    private static class ModelView implements Animatable2D
    {

        @Override
        public void translate(float x, float y)
        {
            modelView.translate(x, y, 0);
        }

        @Override
        public void rotate(float rotate)
        {
            // Rotates about the negative z axis; the angle goes unchanged to Matrix4.rotate, which
            // takes degrees.
            modelView.rotate(0, 0, -1, rotate);
        }

        @Override
        public void scale(float x, float y)
        {
            modelView.scale(x, y, 1);
        }

        @Override
        public float getLength()
        {
            return 1f;
        }

        @Override
        public <T extends MaterialAttribute> T getAttribute(Class<T> attribType)
        {
            return null;
        }

    }

}
