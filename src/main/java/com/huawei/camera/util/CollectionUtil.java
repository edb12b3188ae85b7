/*
 * Null-tolerant helpers over collections, arrays and lists, where null and empty are treated alike
 * for emptiness checks. arrayToList and findIndexByValue reuse the isEmptyCollection overloads.
 * The other helpers return false, null or -1 instead of failing on a null container.
 */
package com.huawei.camera.util;

import com.huawei.camera.menu.Support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionUtil {

    public static <T extends Collection<?>> boolean isEmptyCollection(T collection) {
        return (collection == null || collection.size() == 0);
    }

    public static <T> boolean isEmptyCollection(T[] collection) {
        return ((collection == null) || (collection.length == 0));
    }

    public static boolean isEmptyCollection(byte[] data) {
        return (data == null || data.length == 0);
    }

    public static boolean isEmptyCollection(int[] data) {
        return (data == null || data.length == 0);
    }

    public static <T extends Collection<?>> boolean contains(T collection, Object value) {
        return (collection != null) && (collection.contains(value));
    }

    /**
     * Returns null, not an empty list, for a null or zero-length array; otherwise it returns a new
     * ArrayList in array order.
     */
    public static <T> List<T> arrayToList(T[] array) {
        if (isEmptyCollection(array)) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        for (T val : array) {
            list.add(val);
        }
        return list;
    }

    /**
     * Two nulls count as equal and one null as unequal; otherwise List.equals compares the
     * elements in order.
     */
    public static <T extends List<?>> boolean checkListEquals(T list1, T list2) {
        if (list1 == null && list2 == null) {
            return true;
        } else if (list1 == null || list2 == null) {
            return false;
        }
        return list1.equals(list2);
    }

    /**
     * Walks the list until a Support value equals the string, and returns false once the iterator
     * runs out. Each Support's value must be non-null, since equals is called on it.
     */
    public static boolean containsSupportValue(List<Support> list, String value) {
        if (list != null && value != null) {
            Iterator<Support> iterator = list.iterator();
            Support support;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
                support = iterator.next();
            } while (!support.getValue().equals(value));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first index whose element equals value, or -1 for a null or empty list or for no
     * match. Elements must be non-null, since equals is called on them.
     */
    public static <T> int findIndexByValue(List<T> list, T value) {
        if (!isEmptyCollection(list)) {
            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i).equals(value)) {
                    return i;
                }
            }

            return -1;
        }
        return -1;
    }
}
