/*
 * Niladic value that, when evaluated, first evaluates the inner Niladic and then applies the
 * monadic operator to that result.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public class Nsuspended extends Niladic {
  Moperator monad;
  Niladic nilad;
  public Nsuspended(Moperator m, Niladic n) {
    monad = m; nilad = n;
  }
  public Universal eval() {
    return monad.apply(nilad.eval());
  }
  public String toString() { return (monad.toString()) + ("(") + nilad + (")"); }
}
