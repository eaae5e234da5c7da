/*
 * Stand-in for Intel's native signal processing library (IntelSPL), which
 * can't be had: a small JNI replacement for the float vector arithmetic
 * that com.c3d.util.VArith calls.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_c3d_util_VArith_intelFrecip(JNIEnv *env, jclass c, jfloatArray v)
{
    int i, n = (*env)->GetArrayLength(env, v);
    jfloat *p = (*env)->GetFloatArrayElements(env, v, NULL);
    for (i = 0; i < n; i++) p[i] = 1 / p[i];
    (*env)->ReleaseFloatArrayElements(env, v, p, 0);
}

/* d[i] = a[i] * b[i] for multiply, a[i] / b[i] otherwise, i < n */
static void arith(JNIEnv *env, int multiply, jfloatArray a, jfloatArray b, jfloatArray d, int n)
{
    int i;
    jfloat *pa = (*env)->GetFloatArrayElements(env, a, NULL), *pb = (*env)->GetFloatArrayElements(env, b, NULL);
    jfloat *pd = (*env)->GetFloatArrayElements(env, d, NULL);
    for (i = 0; i < n; i++) pd[i] = multiply ? pa[i] * pb[i] : pa[i] / pb[i];
    (*env)->ReleaseFloatArrayElements(env, d, pd, 0);
    (*env)->ReleaseFloatArrayElements(env, a, pa, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, b, pb, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_c3d_util_VArith_intelMpy3(JNIEnv *env, jclass c, jfloatArray a, jfloatArray b, jfloatArray d, jint n)
{ arith(env, 1, a, b, d, n); }
JNIEXPORT void JNICALL Java_com_c3d_util_VArith_intelDiv3(JNIEnv *env, jclass c, jfloatArray a, jfloatArray b, jfloatArray d, jint n)
{ arith(env, 0, a, b, d, n); }
