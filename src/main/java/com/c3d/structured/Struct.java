/*
 * Declares the operations a structured collection must supply: size and magnitude queries,
 * element-wise mapping with a Moperator, folding with a Doperator, member enumeration, scalar
 * arithmetic and concatenation.
 */
package com.c3d.structured;

import com.c3d.operators.Doperator;
import com.c3d.operators.Moperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

import java.util.Enumeration;

public  abstract interface Struct {
	int arity();
	Numeric numberOfElements();
	double cardinality();
	float fmodulus(); 
	public Numeric modulus();
	Universal Map(Moperator m);
	/**
	 * Unlike reduce, Inject also takes a starting Universal alongside the Doperator.
	 */
	Universal Inject(Universal u,Doperator d) ;
	Universal reduce(Doperator d);
	int hashCode();
	Enumeration members();
	Universal times(double scalar) ;
	Universal plus(double scalar);
	Universal minus(double scalar);
	Universal divide(double scalar);
	Universal concat(Universal p);
}
