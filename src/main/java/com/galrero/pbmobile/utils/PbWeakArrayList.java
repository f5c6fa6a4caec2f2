/*
 * Keeps list elements only through WeakReference, so an element nothing else references drops out
 * once it is collected. Each indexed call first purges cleared references, so indexes and size
 * count only the elements still alive at that moment.
 */
package com.galrero.pbmobile.utils;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;

/**
 * 以弱引用保存元素的列表，元素被回收后自动从列表中消失
 *
 * @param <T> 元素类型
 */
public class PbWeakArrayList<T> extends AbstractList<T> {

    private final ArrayList<WeakReference<T>> items = new ArrayList<WeakReference<T>>();

    /**
     * 去掉已被回收的元素
     */
    private void purge() {
        // Walks from the end, so removing index i never shifts entries not yet checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).get() == null) {
                items.remove(i);
            }
        }
    }

    @Override
    public synchronized T get(int index) {
        purge();
        return items.get(index).get();
    }

    @Override
    public synchronized int size() {
        purge();
        return items.size();
    }

    @Override
    public synchronized void add(int index, T element) {
        purge();
        items.add(index, new WeakReference<T>(element));
    }

    @Override
    public synchronized T remove(int index) {
        purge();
        return items.remove(index).get();
    }

    @Override
    public synchronized boolean remove(Object o) {
        // Skips cleared entries without purging them and removes only the first live element equal
        // to o, so a value added twice needs two calls.
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i).get();
            if (item != null && item.equals(o)) {
                items.remove(i);
                return true;
            }
        }
        return false;
    }
}
