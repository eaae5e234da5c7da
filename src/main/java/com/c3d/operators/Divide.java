/*
 * Dyadic operator that divides the left argument by the right and prints as a division sign.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Divide extends Doperator {
  public Universal apply(Universal a,Universal b) { return a.divide(b); }
  public String toString() { return "\u00f7"; }
}
