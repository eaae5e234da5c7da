/*
 * Dyadic operator that returns its left argument and ignores the right.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Left extends Doperator {
  public Universal apply(Universal left, Universal right) { return left; }
}
