/*
 * Dyadic operator that adds its arguments through the left argument's plus.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Plus extends Doperator {
  public Universal apply(Universal a,Universal b) { return a.plus(b); }
  public String toString() { return "+"; }
}
