/*
 * Monadic operator that returns the number of elements in its operand.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Arity extends Moperator {
  public Universal apply(Universal b) { return b.numberOfElements(); }
}
