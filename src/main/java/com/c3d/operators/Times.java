/*
 * Dyadic operator that multiplies its arguments through the left argument's times.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Times extends Doperator {
  public Universal apply(Universal a,Universal b) { return a.times(b); }
  public String toString() { return "×"; }
}
