/*
 * Dyadic operator that subtracts the right argument from the left.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Minus extends Doperator {
  public Universal apply(Universal a,Universal b) { return a.minus(b); }
  public String toString() { return "-"; }
}
