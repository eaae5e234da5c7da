/*
 * Makes a monadic operator from a dyadic one by filling one side with a Niladic, which is
 * evaluated again on every apply. The constructor's argument order sets the side: passing the
 * Niladic first puts its value on the left.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class NDreduce extends Moperator {
  Niladic n;
  Doperator d;
  private boolean left;
  public NDreduce(Niladic op1, Doperator op2) { n = op1; d = op2; left = true; }
  public NDreduce(Doperator op2, Niladic op1) { n = op1; d = op2; left = false; }
  public Universal apply(Universal b) { return left ? d.apply(n.eval(), b) : d.apply(b, n.eval()); }
  public String toString() { return left ? " " + n + " " + d : " " + d + n; } 
}
