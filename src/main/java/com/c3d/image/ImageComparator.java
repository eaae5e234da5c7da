package com.c3d.image;

public interface ImageComparator
{
	double difference(Jimage a, Jimage b);// return 0 if a and b similar (and >0 otherwise)
}
