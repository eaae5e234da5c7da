/*
 * Builds a dyadic operator by running a monadic operator on one or both arguments before the
 * dyadic one. sides records which constructor was used: 1 applies op2 to the right argument, 2
 * applies op2 to the left, and 3 applies op2 to the left and op3 to the right.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Dcomposed  extends Doperator{
  private Moperator op2;
  private Moperator op3;
  private Doperator op1;
  private int sides;
  public Dcomposed(Doperator o1, Moperator o2) { op2 = o2;op1 = o1; sides = 1;}
  public Dcomposed(Moperator o2, Doperator o1) { op2 = o2;op1 = o1; sides = 2; }
  public Dcomposed(Moperator o2, Doperator o1, Moperator o3)
  { op2 = o2;op1 = o1; op3 = o3; sides = 3; }
  public Universal apply(Universal a, Universal b) {
    if (sides == 1) return op1.apply(a, op2.apply(b));
    else if (sides == 2) return op1.apply(op2.apply(a), b);
    else return op1.apply(op2.apply(a), op3.apply(b));
  }
  public String toString() {
    if (sides == 1) return "(" + op1 + "&(" + op2 + "))";
    else if (sides == 2) return "((" + op2 + ")&" + op1 + ")";
    else return "((" + op2 + ")&" + op1 + "&(" + op3 + "))";
  }
}
