/*
 * Dyadic operator that joins two values and prints as "++".
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Concat extends Doperator {
  public String toString() { return "++"; }
  public Universal apply(Universal a,Universal b) { return a.concat(b); }
}
