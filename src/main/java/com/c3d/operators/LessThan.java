/*
 * Dyadic operator that wraps the result of the left argument's lessthan test against the right in
 * a Bool.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Bool;
import com.c3d.util.atomic.Universal;

public class LessThan extends Doperator {
  public Universal apply(Universal a,Universal b) { return new Bool(a.lessthan(b)); }
  public String toString() { return "<"; } 
}
