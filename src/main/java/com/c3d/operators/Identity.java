/*
 * Monadic operator that returns its operand unchanged; Moperator.IDENTITY holds one shared
 * instance.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Identity extends Moperator {
  public Universal apply(Universal u) { return u; }
  public String toString() { return "ï"; }
}
