/*
 * Growable stacks backed by plain arrays: a generic stack that builds its array from a Class, plus
 * boolean, float and int stacks that repeat the same logic on primitive arrays. push writes at
 * index size and, when the array is full, replaces it with one that is blockSize slots longer. pop
 * and clear only move size. get, set and getArray work on the backing array itself, so they can
 * reach slots at or beyond size.
 */
package sengine.utils;

import java.lang.reflect.Array;

/**
 * 
 * Stack that doesn't dispose elements
 * 
 */
public class ArrayStack<T>{
    /**
     * Initial capacity and growth step used by every constructor that takes no block size.
     */
    static final int DEFAULT_BLOCK_SIZE=16;
    T[] array = null;
    int size = 0;
    public final int blockSize;

    public ArrayStack(int blockSize, Class<T> clazz) {
        this.blockSize = blockSize;
        // Java cannot create a generic array directly, so the given class fixes the runtime
        // component type.
        this.array = (T[]) Array.newInstance(clazz, blockSize);
    }

    public ArrayStack(Class<T> clazz) {
        this(DEFAULT_BLOCK_SIZE,clazz);
    }

    public void push(T t) {
        if (size >= array.length) {
            // The component type is read from the current array, so no Class needs to be stored.
            // Example: with blockSize 16, the 17th push finds size 16 equal to length 16 and
            // allocates 32 slots. Growth is linear, one block per resize.
            T[] newArray = (T[]) Array.newInstance(this.array.getClass().getComponentType(), size+blockSize);
            System.arraycopy(this.array, 0, newArray, 0, array.length);
            this.array = newArray;
        }
        this.array[size] = t;
        size++;
    }

    public T pop()  {
        // Decrements first, so the value returned is the last one pushed; a later push writes over
        // that slot.
        size--;
        return array[size];
    }

    public T[] getArray() {
        return this.array;
    }

    public int size() {
        return size;
    }

    /**
     * The index is checked only against the array length, not size, so slots from earlier pushes
     * can still be read after pop or clear.
     */
    public T get(int index) {
        return array[index];
    }

    public void set(int index, T t) {
        array[index] = t;
    }
    
    /**
     * Only size is reset, so the next push writes to index 0 and the array keeps its current
     * length.
     */
    public void clear() {
        this.size=0;
    }
    
    /**
     * Same block-growth stack as the generic one, but over a boolean array, so no Class argument
     * is needed.
     */
    public static class BooleanStack{

        int size = 0;
        public final int blockSize;
        boolean[] array;

        public BooleanStack(int blockSize) {
            this.blockSize = blockSize;
            this.array = new boolean[blockSize];
        }

        public BooleanStack() {
            this(DEFAULT_BLOCK_SIZE);
        }

        public void push(boolean t) {
            if (size >= array.length) {
                // Grows by one block exactly as the generic push does.
                boolean[] newArray = new boolean[size + blockSize];
                System.arraycopy(this.array, 0, newArray, 0, array.length);
                this.array = newArray;
            }
            this.array[size] = t;
            size++;
        }

        public boolean pop() {
            size--;
            return array[size];
        }

        public int size() {
            return size;
        }

        public boolean get(int index) {
            return array[index];
        }

        public void set(int index, boolean t) {
            array[index] = t;
        }

        public void clear() {
            this.size = 0;
        }
    }
    
    /**
     * Float version of the same stack; pop, get and set return primitive floats.
     */
    public static class FloatStack{

        int size = 0;
        public final int blockSize;
        float[] array;

        public FloatStack(int blockSize) {
            this.blockSize = blockSize;
            this.array = new float[blockSize];
        }

        public FloatStack() {
            this(DEFAULT_BLOCK_SIZE);
        }

        public void push(float t) {
            if (size >= array.length) {
                float[] newArray = new float[size + blockSize];
                System.arraycopy(this.array, 0, newArray, 0, array.length);
                this.array = newArray;
            }
            this.array[size] = t;
            size++;
        }

        public float pop() {
            size--;
            return array[size];
        }

        public int size() {
            return size;
        }

        public float get(int index) {
            return array[index];
        }

        public void set(int index, float t) {
            array[index] = t;
        }

        public void clear() {
            this.size = 0;
        }
    }
    
    /**
     * Int version of the same stack, with the same growth and index rules.
     */
    public static class IntegerStack{

        int size = 0;
        public final int blockSize;
        int[] array;

        public IntegerStack(int blockSize) {
            this.blockSize = blockSize;
            this.array = new int[blockSize];
        }

        public IntegerStack() {
            this(DEFAULT_BLOCK_SIZE);
        }

        public void push(int t) {
            if (size >= array.length) {
                int[] newArray = new int[size + blockSize];
                System.arraycopy(this.array, 0, newArray, 0, array.length);
                this.array = newArray;
            }
            this.array[size] = t;
            size++;
        }

        public int pop() {
            size--;
            return array[size];
        }

        public int size() {
            return size;
        }

        public int get(int index) {
            return array[index];
        }

        public void set(int index, int t) {
            array[index] = t;
        }

        public void clear() {
            this.size = 0;
        }
    }
}
