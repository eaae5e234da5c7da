/*
 * Base for two-argument operators, holding shared singleton instances of the built-in operators
 * and an integer code for each. Encode matches by identity, so only these exact instances are
 * recognised. Any other operator, even a newly made Plus, gives NIL_code 0.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public abstract class Doperator {
  public abstract Universal apply(Universal left,Universal right);
  public final static Doperator EQ = new Equals();
  public final static int EQ_code = 1;
  public final static Doperator PLUS = new Plus();
  public final static int PLUS_code = 2;
  public final static Doperator MINUS = new Minus();
  public final static int MINUS_code =3;
  public final static Doperator TIMES = new Times();
  public final static int TIMES_code = 4;
  public final static Doperator DIVIDE = new Divide();
  public final static int DIVIDE_code = 5;
  public final static Doperator LT = new LessThan();
  public final static int LT_code = 6;
  public final static Doperator SUBS = new Subscript();
  public final static int SUBS_code = 7;
  /**
   * No instance maps to PROJ_code, so Encode never returns 8.
   */
  public final static int PROJ_code = 8;
  public final static int NIL_code = 0;
  public static int Encode(Doperator d) {
    if (d == EQ) return EQ_code;
    else if (d == PLUS) return PLUS_code;
    else if (d == MINUS) return MINUS_code;
    else if (d == TIMES) return TIMES_code;
    else if (d == DIVIDE) return DIVIDE_code;
    else if (d == LT) return LT_code;
    else if (d == SUBS) return SUBS_code;
    return NIL_code;
  }
}
