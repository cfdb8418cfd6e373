package com.calnovex.rendering;

/**
 * Objects that share one asset, kept in a fixed array that a subclass allocates. add past its
 * length throws ArrayIndexOutOfBoundsException.
 */
public class InstanceList<T, A> {

    public A asset;

    protected T[] objects;

    private int size;

    public void add(T object) {
        objects[size++] = object;
    }

    public T get(int index) {
        return objects[index];
    }

    public int size() {
        return size;
    }

    /**
     * Keeps the references; the slots are overwritten by the next adds.
     */
    public void clear() {
        size = 0;
    }
}
