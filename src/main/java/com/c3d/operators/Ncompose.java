/*
 * Fixes one side of a dyadic operator with a Niladic that is evaluated again on each apply.
 * Passing the Niladic first puts its value on the left, but toString prints the Niladic before the
 * operator in both cases.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Ncompose extends Moperator {
  Doperator d;
  Niladic n;
  boolean left;
  public Ncompose(Doperator dyad, Niladic nilad) { d = dyad ; n = nilad; left = false; }
  public Ncompose(Niladic nilad, Doperator dyad) { d = dyad ; n = nilad; left = true; }
  public Universal apply(Universal b) {
    if (left) return d.apply(n.eval(), b);
    else return d.apply(b, n.eval()); }
  public String toString() { return  " " + n  + d; } 
}
