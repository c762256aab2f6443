/*
 * Static helpers for arrays and collections: emptiness checks, sorting varargs into a list,
 * comparing string arrays element by element and converting ints to strings.
 */
package com.belmelix.common.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ArrayUtils 
{
	public static boolean isEmpty(Object[] array)
	{
		return array == null || array.length == 0;
	}
	
	/**
	 * Return a **sorted** list of objects based on their compare method. 
	 */
	public static <T> List<T> sortedList(Comparator<T> comparator, T... items)
	{
		// Arrays.asList wraps the varargs array without copying it. The list is fixed-size, and
		// sorting it also reorders an array the caller passed in directly.
		List<T> list = Arrays.asList(items);
		Collections.sort(list, comparator);
		return list;
	}

	/**
	 * Intersects a copy of aCollection with bCollection and returns only whether that copy
	 * changed. The result is true when aCollection holds an element missing from bCollection, and
	 * neither argument is modified.
	 */
	public static <T> boolean retainCommon(Collection<T> aCollection, Collection<T> bCollection)
	{
		return new HashSet<T>(aCollection).retainAll(bCollection);
	}

	/**
	 * Both arrays, and every element of the first, must be non-null, or a NullPointerException is
	 * thrown.
	 */
	public static boolean equalsArray(String[] array, String[] array2) {

		if (array.length != array2.length)
			return false;
		for (int i = 0; i < array.length; i ++){
			if (!array[i].equals(array2[i]))
				return false;
		}
		return true;
	}

	public static String[] toStringArray(int[] array) {

		String[] strarr = new String[array.length];
		for (int i = 0; i < array.length; i++){
			strarr[i] = String.valueOf(array[i]);
		}
		return strarr;
	}
}
