/*
 * Niladic that holds a monadic operator and an argument, and applies the operator only when eval
 * runs. The three-argument constructor curries o with a as the right operand, so eval computes o
 * applied to b and a. The one-argument form uses IDENTITY.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Suspended extends Niladic {
  Moperator op;
  Universal arg;
  public Moperator Op() { return op; }
  public Universal Arg() { return arg; }
  public String toString() { return (op.toString()) + (" ") + arg ; }
  public Universal eval() { return op.apply(arg); }
  public Suspended(Moperator o, Universal b) { op = o; arg = b; }
  public Suspended(Doperator o, Universal a, Universal b) { op = new Curried(o, a); arg = b; }
  public Suspended(Universal b) { op = Moperator.IDENTITY; arg = b; }
}
