/*
 * Static helpers for arrays, lists and maps that tolerate null: bounds and emptiness checks,
 * membership tests, shallow copies, and list replace, subtraction and union. Null inputs are
 * treated as empty or as containing nothing instead of throwing. Every list-producing method
 * returns a new ArrayList, except replace when either input is null. The set-like operations share
 * the optional EqualityChecker and fall back to equals when it is null.
 */
package com.huawei.camera2.utils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Collection Util
 */
public class CollectionUtil {
    private CollectionUtil() {
    }

    /**
     * Returns a copy of an int array.
     *
     * @param array the array
     * @return the copy, or null when the array is null
     */
    public static int[] copyIntArray(int[] array) {
        return array == null ? null : array.clone();
    }

    /**
     * Builds a new modifiable list in array order; a null or empty array gives an empty list
     * rather than null.
     */
    public static <T> List<T> arrayToList(T[] array) {
        List<T> list = new ArrayList<T>();

        if (isEmptyCollection(array)) {
            return list;
        }

        for (T a : array) {
            list.add(a);
        }

        return list;
    }

    /**
     * True only when data is non-null and 0 <= index < size; for example, index 3 on a collection
     * of size 3 is false.
     */
    public static <T extends Collection<?>> boolean checkArrayInbounds(int index, T data) {
        return data != null && index > -1 && index < data.size();
    }

    public static boolean checkArrayInbounds(int index, int[] data) {
        return data != null && index > -1 && index < data.length;
    }

    public static <T> boolean checkArrayInbounds(int index, T[] data) {
        return data != null && index > -1 && index < data.length;
    }

    /**
     * Two nulls count as equal and exactly one null as unequal; otherwise List.equals compares the
     * elements in order.
     */
    public static <T extends List<?>> boolean checkListEquals(T first, T second) {
        if (first == null && second == null) {
            return true;
        }

        if (first == null || second == null) {
            return false;
        }

        return first.equals(second);
    }

    public static <T extends Collection<?>> boolean contains(T container, Object key) {
        return container != null && container.contains(key);
    }

    public static boolean contains(int[] array, int value) {
        if (array == null) {
            return false;
        }

        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by width and height values rather than equals, so a different Size instance with the
     * same dimensions counts as present; a null list or a null size yields false.
     */
    public static boolean contains(Size[] sizeList, Size size) {
        if (sizeList != null && size != null) {
            for (Size tempSize : sizeList) {
                if (tempSize.getHeight() == size.getHeight() && tempSize.getWidth() == size.getWidth()) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean contains(String[] stringList, String itemName) {
        if (stringList == null) {
            return false;
        }

        for (String item : stringList) {
            if (item.equals(itemName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shallow copy: the new list holds the same element references, and a null source gives an
     * empty list.
     */
    public static <T> List<T> copyArray(List<T> source) {
        ArrayList<T> list = new ArrayList<>();
        if (source == null) {
            return list;
        }

        for (T item : source) {
            list.add(item);
        }
        return list;
    }

    /**
     * Linear scan that returns the first index whose element equals target, or -1 when the list is
     * null, empty or has no match.
     */
    public static <T> int findIndexByValue(List<T> source, T target) {
        if (isEmptyCollection(source)) {
            return -1;
        }
        int size = source.size();
        for (int i = 0; i < size; i++) {
            if (source.get(i).equals(target)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Emptiness checks across collection, map and array types, all treating null as empty.
     */
    public static <T extends Collection<?>> boolean isEmptyCollection(T data) {
        return data == null || data.size() == 0;
    }

    public static <T extends Map<?, ?>> boolean isEmptyCollection(T data) {
        return data == null || data.size() == 0;
    }

    public static boolean isEmptyCollection(byte[] data) {
        return data == null || data.length == 0;
    }

    public static boolean isEmptyCollection(int[] data) {
        return data == null || data.length == 0;
    }

    public static <T> boolean isEmptyCollection(T[] data) {
        return data == null || data.length == 0;
    }

    /**
     * replace.
     *
     * @param listA the data will be replaced.
     * @param listB the data used to replace the one in A.
     * @param checker the checker to judge whether the element in two lists are equal.
     * @return the replaced list.
     */
    public static <T> List<T> replace(@Nullable List<T> listA, @Nullable List<T> listB,
            @Nullable EqualityChecker<T> checker) {
        // Null on either side returns listA itself, not a copy; otherwise the result is a fresh
        // list and listA is left unmodified.
        if (Objects.isNull(listA) || Objects.isNull(listB)) {
            return listA;
        }
        List<T> dstList = new ArrayList<>(listA);
        for (T value : listB) {
            // The value needs replace
            if (dstList.contains(value)) {
                continue;
            }
            // Takes the index of an element the checker deems equal to value; a negative index
            // means this value from listB has no counterpart and is not added.
            int location = dstList.indexOf(dstList.stream().filter(t -> checker != null
                    ? checker.equal(t, value) : Objects.equals(t, value)).findAny().orElse(null));
            if (location < 0) {
                continue;
            }
            // Every matching element is removed, then value is inserted at the found position; for
            // example, A=[a1,b1] and B=[a2] with a checker that matches by letter gives [a2,b1].
            dstList.removeIf(t -> checker != null ? checker.equal(t, value) : Objects.equals(t, value));
            dstList.add(location, value);
        }
        return dstList;
    }

    /**
     * Delegates with a null checker, so items are compared with equals.
     */
    public static <T> List<T> subtraction(@Nullable List<T> listA, @Nullable List<T> listB) {
        return subtraction(listA, listB, null);
    }

    /**
     * get the subtraction result between listA and listB
     *
     * @param listA subtract list
     * @param listB subtracted list
     * @param checker checks the equal of two items (can empty).
     * @return the subtraction result of listA for listB
     */
    public static <T> List<T> subtraction(@Nullable List<T> listA, @Nullable List<T> listB, @Nullable EqualityChecker<T> checker) {
        // Keeps listA's order and its duplicates and drops each item that has any match in listB;
        // a null listA gives an empty list and a null listB gives a copy of listA. For example,
        // A=[1,2,2,3] and B=[2] gives [1,3].
        List<T> subtractionResult = new ArrayList<>();
        if (listA == null) {
            return subtractionResult;
        }

        if (listB == null) {
            return new ArrayList<>(listA);
        }

        if (checker == null) {
            for (T item : listA) {
                if (listB.contains(item)) {
                    continue;
                }
                subtractionResult.add(item);
            }
        } else {
            for (T itemA : listA) {
                boolean existed = false;
                // The nested scan makes up to size(A) times size(B) checker calls; the break stops
                // at the first match.
                for (T itemB : listB) {
                    if (checker.equal(itemA, itemB)) {
                        existed = true;
                        break;
                    }
                }
                if (!existed) {
                    subtractionResult.add(itemA);
                }
            }
        }
        return subtractionResult;
    }

    public static <T> List<T> union(@Nullable List<T> listA, @Nullable List<T> listB) {
        return union(listA,listB,null);
    }

    /**
     * get the union set of listA and listB
     *
     * @param listA list one
     * @param listB list two
     * @param checker checks the equal of two items (can empty).
     * @return the union set of listA for listB
     */
    public static <T> List<T> union(@Nullable List<T> listA, @Nullable List<T> listB,
                                    @Nullable EqualityChecker<T> checker) {
        // A null listA is treated as an empty list; a null listB yields a copy of listA.
        List<T> unionResult = new ArrayList<>();
        if (listA == null) {
            listA = new ArrayList<>();
        }
        if (listB == null) {
            return new ArrayList<>(listA);
        }
        // An item is added only if no equal item is already in the result, so repeats inside listA
        // or listB also collapse while first-seen order is kept. For example, A=[1,1,2] and
        // B=[2,3] gives [1,2,3], but with listB null the early copy keeps [1,1,2].
        if (checker != null) {
            for (T itemA : listA) {
                boolean existed = false;

                // Compares against the result built so far, not against listA, which is what
                // removes repeats within listA itself.
                for (T itemU : unionResult) {
                    if (checker.equal(itemA, itemU)) {
                        existed = true;
                        break;
                    }
                }

                if (!existed) {
                    unionResult.add(itemA);
                }
            }

            for (T itemB : listB) {
                boolean existed = false;

                for (T itemU : unionResult) {
                    if (checker.equal(itemB, itemU)) {
                        existed = true;
                        break;
                    }
                }

                if (!existed) {
                    unionResult.add(itemB);
                }
            }
        } else {
            // Same algorithm, using List.contains, that is equals, when no checker is given.
            for (T itemA : listA) {
                if (unionResult.contains(itemA)) {
                    continue;
                }
                unionResult.add(itemA);
            }
            for (T item : listB) {
                if (unionResult.contains(item)) {
                    continue;
                }
                unionResult.add(item);
            }
        }
        return unionResult;
    }
}
