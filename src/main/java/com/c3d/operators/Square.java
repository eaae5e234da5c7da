/*
 * Monadic operator that multiplies its operand by itself through times.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Square extends Moperator {
   public Universal apply(Universal b) { return b.times(b); }
   public String toString() { return "Square "; }
}
