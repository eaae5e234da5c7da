/*
 * Monadic operator that folds a Struct with the stored dyadic operator through Struct.reduce; any
 * operand that is not a Struct gives Universal.undefinedValue.
 */
package com.c3d.operators;

import com.c3d.structured.Struct;
import com.c3d.util.atomic.Universal;

public class Reduce extends Moperator {
  Doperator op;
  public Reduce(Doperator o) { op = o; }
  public Universal apply(Universal u) {
    if (u instanceof Struct) return ((Struct)u).reduce(op);
    else return Universal.undefinedValue;
  }
  public String toString() { return op + " / "; }
}
