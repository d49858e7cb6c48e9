package com.galtenor.kxqp.util;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Predicate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ListUtil<T> {
    public List<T> list;

    public ListUtil(List<T> list) {
        this.list = list;
    }

    /**
     * Returns null both when nothing matches and when the matching element is itself null.
     */
    public static <T> T findFirst(@NonNull List<T> list, @NonNull Predicate<T> predicate) {
        for (T t : list) {
            if (predicate.test(t)) {
                return t;
            }
        }
        return null;
    }

    public static <T> List<T> orEmpty(List<T> list) {
        // An empty input list is replaced by a new list, not returned as is.
        return isNotEmpty(list) ? list : new ArrayList<>();
    }

    public ListUtil<T> orEmptyInPlace() {
        this.list = orEmpty(list);
        return this;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Order matters: nulls are removed first, then duplicates. A null or empty result becomes a
     * new empty ArrayList.
     */
    public static <T> List<T> clean(List<T> list) {
        return new ListUtil<>(list)
            .removeNullsInPlace()
            .distinctInPlace()
            .orEmptyInPlace()
            .getList();
    }

    public static <T> boolean isNullOrEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    public static <T> boolean isNotEmpty(List<T> list) {
        return !isNullOrEmpty(list);
    }

    /**
     * 判断两个元素 数据类型相同的 List 是否不同
     */
    public static <T> boolean isDifferent(List<T> list1, List<T> list2) {
        if (list1 == list2) {
            return false;
        }
        // Two distinct empty lists count as different, and so do null and empty.
        if (list1 == null || list2 == null || list1.isEmpty() || list2.isEmpty()) {
            return true;
        }
        if (list1.size() != list2.size()) {
            return true;
        }
        int index = 0;
        for (T t1 : list1) {
            T t2 = list2.get(index++);
            if (!ObjectsCompat.equals(t1, t2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除列表中的 null 值
     */
    public static <T> List<T> removeNulls(List<T> list) {
        if (isNullOrEmpty(list)) {
            return list;
        }
        // Modifies the given list, so it must support Iterator.remove.
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            T t = iterator.next();
            if (t == null) {
                iterator.remove();
            }
        }
        return list;
    }

    public ListUtil<T> removeNullsInPlace() {
        this.list = removeNulls(list);
        return this;
    }

    /**
     * 删除列表中的重复元素
     */
    public static <T> List<T> distinct(List<T> list) {
        if (isNullOrEmpty(list)) {
            return list;
        }
        Set<T> exists = new HashSet<>();
        List<T> result = new ArrayList<>();
        for (T t : list) {
            boolean added = exists.add(t);
            if (added) {
                result.add(t);
            }
        }
        return result;
    }

    public ListUtil<T> distinctInPlace() {
        this.list = distinct(list);
        return this;
    }
}
