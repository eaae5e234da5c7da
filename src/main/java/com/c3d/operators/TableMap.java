/*
 * Maps a Numeric operand through an int table by its intValue. On any exception, such as a
 * non-Numeric operand or an index out of range, it returns the operand unchanged.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

public class TableMap extends Moperator{
  int[] table;
  public TableMap(int[] map) { table = map; }
  public Universal apply(final Universal u) { try {
    return new Numeric(table[((Numeric)u).intValue()]);
  }catch (Exception e) {} ; return u; }
}
