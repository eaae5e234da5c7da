/*
 * Dyadic operator that indexes a Subscriptable left argument by the right argument; any other left
 * argument gives Universal.undefinedValue.
 */
package com.c3d.operators;

import com.c3d.structured.Subscriptable;
import com.c3d.util.atomic.Universal;

public class Subscript extends Doperator {
  public Universal apply(Universal a, Universal b) { if (a instanceof Subscriptable) return ((Subscriptable)a).subscript(b); else return Universal.undefinedValue; }
  public String toString() { return "_"; }
}
