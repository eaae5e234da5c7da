/*
 * Declares indexed element access by Universal or int index, plus a float-returning variant.
 */
package com.c3d.structured;

import com.c3d.util.atomic.Universal;

public interface Subscriptable {
int arity();
Universal subscript(Universal i) ;
Universal subscript(int i) ;
float fsubscript(int i);
}
