package com.obroro.zhipin.util;

/**
 * 可共享的引用：几个对象共用同一个 obj（如同一个 Toast）
 */
public class Refer<T> {
    public T obj;
}
