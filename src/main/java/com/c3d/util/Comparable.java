/*
 * Declares a single ordering method that compares this object with another and returns an int.
 */
package com.c3d.util;

public interface Comparable {
	public abstract  int compareTo(Object obj) ;
}
