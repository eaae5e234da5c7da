/*
 * Dyadic operator that compares its arguments with equals and wraps the answer in a Bool.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Bool;
import com.c3d.util.atomic.Universal;

public class Equals extends Doperator {
  public Universal apply(Universal a,Universal b) { return new Bool(a.equals(b)); }
  public String toString() { return "="; }
}
