/*
 * Composes two monadic operators: m2 runs first and its result goes to m1, which matches the
 * printed form "(m1&m2)".
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Mcomposed extends Moperator {
  public Moperator m1;
  public Moperator m2;
  public Mcomposed(Moperator op1, Moperator op2) { m1 = op1; m2 = op2; }
  public Universal apply(Universal b) {
    return m1.apply(m2.apply(b));
  }
  public String toString() { return "(" + m1 + "&" + m2 + ")"; }
}
