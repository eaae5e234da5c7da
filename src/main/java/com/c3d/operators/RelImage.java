/*
 * Monadic lookup through a Subscriptable table: the operand is used as the subscript, and when the
 * table returns the undefinedValue instance itself, the operand is returned unchanged.
 */
package com.c3d.operators;

import com.c3d.structured.Subscriptable;
import com.c3d.util.atomic.Universal;

public class RelImage extends Moperator {
  Subscriptable tab;
  public RelImage(Subscriptable table) { tab = table; }
  public Universal apply(Universal u) {
    Universal r = tab.subscript(u);
    return r == Universal.undefinedValue ? u : r;
  }
  public String toString() { return "(" + tab + ")_"; } 
}
