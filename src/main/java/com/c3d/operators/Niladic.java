/*
 * Base for values that stand for a deferred computation. Each arithmetic, comparison and hashCode
 * call runs eval() and forwards to its result, so eval runs again on every call. max and min
 * return this or b itself, not the evaluated value. fmodulus is fixed at zero, so modulus returns
 * a zero Numeric whatever eval yields.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

public abstract class Niladic implements Universal {
  public abstract Universal eval();
  public Universal plus(Universal b) { return this.eval().plus(b); }
  public Universal concat(Universal b) { return this.eval().concat(b); }
  public Numeric numberOfElements() { return this.eval().numberOfElements(); }
  public Universal minus(Universal b) { return this.eval().minus(b); }
  public Universal times(Universal b) { return this.eval().times(b); }
  public Universal divide(Universal b) { return this.eval().divide(b); }
  public Universal max(Universal b) { return this.lessthan(b) ? b : this; }
  public Universal min(Universal b) { return this.lessthan(b) ? this : b; }
  public boolean lessthan(Universal b) { return this.eval().lessthan(b); }
  public int hashCode() { return this.eval().hashCode(); }
  public Numeric modulus() { return new Numeric(fmodulus()); }
  public float fmodulus() { return 0.0F; }
  public String toString(char f) { return toString(); }
}
