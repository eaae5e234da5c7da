/*
 * Base for one-argument operators; IDENTITY is a shared instance that returns its operand.
 */
package com.c3d.operators;

import com.c3d.util.atomic.Universal;

public abstract class Moperator {
  public final static Moperator IDENTITY = new Identity();
  public abstract Universal apply(Universal operand);
}
