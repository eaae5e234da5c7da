/*
 * Monadic negation, computed as a shared Numeric zero minus the operand, so Numeric's minus must
 * handle whatever operand type arrives.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

public class MonadNegation extends Moperator {
  private final static Universal zero = new Numeric(0.0);
  public String toString() { return "-"; }
  public Universal apply(Universal b) { return zero.minus(b); }
}
