/*
 * Turns a dyadic operator into a monadic one by fixing one operand. The left flag records which
 * constructor was used: when it is true, alpha is the left argument, otherwise it is the right,
 * and toString prints alpha on that side.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Curried extends Moperator {
  public Universal alpha;
  public Doperator op;
  private boolean left;
  public Universal apply(Universal b) {
    if (left) return op.apply(alpha, b);
    else return op.apply(b, alpha);
  }
  public Curried(Doperator o, Universal b) { op = o; alpha = b; left = false; }
  public Curried(Universal a, Doperator o) { op = o; alpha = a; left = true; }
  public String toString() {
    if (left) return alpha.toString() + op.toString();
    else return " " + op.toString() + alpha.toString() + " ";
  }
}
