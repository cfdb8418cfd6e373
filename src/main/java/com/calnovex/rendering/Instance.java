package com.calnovex.rendering;

/**
 * One object to draw together with the asset it is drawn with.
 */
public class Instance<T, A> {

    public T object;

    public A asset;
}
