/*
 * Stand-in for Intel's native image processing library (IntelJIPL), which
 * can't be had: a small JNI replacement that computes, plainly in C, each
 * native method that IntelImage (short pixels), IntelFImage (float) and
 * IntelBImage (byte) call, over the arrays each ImageTransfer describes.
 * Pixel (x,y) is array[Start + y*Line + x]; reads are clamped to the edges.
 * Short results saturate to -2048..2047, byte to -128..127; floats don't.
 * Fixed point: 2048 is 1.0 for shorts, 128 for bytes.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

typedef struct {
    jarray arr;
    void *p;
    int type, w, h, start, line;
} Img;

static int field(JNIEnv *env, jobject t, const char *name)
{
    return (*env)->GetIntField(env, t, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, t), name, "I"));
}

static void grab(JNIEnv *env, jobject t, Img *m)
{
    m->type = field(env, t, "datatype");
    m->w = field(env, t, "width");
    m->h = field(env, t, "height");
    m->start = field(env, t, "Start");
    m->line = field(env, t, "Line");
    m->arr = (*env)->GetObjectField(env, t, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, t),
        m->type == 1 ? "bdata" : m->type == 2 ? "data" : "fdata", m->type == 1 ? "[B" : m->type == 2 ? "[S" : "[F"));
    if (m->type == 1) m->p = (*env)->GetByteArrayElements(env, m->arr, NULL);
    else if (m->type == 2) m->p = (*env)->GetShortArrayElements(env, m->arr, NULL);
    else m->p = (*env)->GetFloatArrayElements(env, m->arr, NULL);
}

/* mode 0 writes the pixels back, JNI_ABORT drops them */
static void drop(JNIEnv *env, Img *m, int mode)
{
    if (m->type == 1) (*env)->ReleaseByteArrayElements(env, m->arr, m->p, mode);
    else if (m->type == 2) (*env)->ReleaseShortArrayElements(env, m->arr, m->p, mode);
    else (*env)->ReleaseFloatArrayElements(env, m->arr, m->p, mode);
}

static double unit(Img *m)
{
    return m->type == 1 ? 128.0 : m->type == 2 ? 2048.0 : 1.0;
}

static double get(Img *m, int x, int y)
{
    int i = m->start + (y < 0 ? 0 : y >= m->h ? m->h - 1 : y) * m->line + (x < 0 ? 0 : x >= m->w ? m->w - 1 : x);
    if (m->type == 1) return ((jbyte *) m->p)[i];
    if (m->type == 2) return ((jshort *) m->p)[i];
    return ((jfloat *) m->p)[i];
}

static void put(Img *m, int x, int y, double v)
{
    int i = m->start + y * m->line + x;
    double hi = unit(m) - 1;
    if (m->type == 4) {
        ((jfloat *) m->p)[i] = (jfloat) v;
        return;
    }
    v = floor((v < -unit(m) ? -unit(m) : v > hi ? hi : v) + 0.5);
    if (m->type == 1) ((jbyte *) m->p)[i] = (jbyte) v;
    else ((jshort *) m->p)[i] = (jshort) v;
}

/* Doperator codes: PLUS 2, MINUS 3, TIMES 4, DIVIDE 5 */
static double arith(int op, double a, double b, double one)
{
    switch (op) {
    case 2: return a + b;
    case 3: return a - b;
    case 4: return a * b / one;
    case 5: return a * one / b;
    }
    return 0;
}

static void dyad(JNIEnv *env, int op, jobject ta, jobject tb, jobject tdst)
{
    Img a, b, d;
    int x, y;
    grab(env, ta, &a); grab(env, tb, &b); grab(env, tdst, &d);
    for (y = 0; y < d.h; y++)
        for (x = 0; x < d.w; x++)
            put(&d, x, y, arith(op, get(&a, x, y), get(&b, x, y), unit(&d)));
    drop(env, &a, JNI_ABORT); drop(env, &b, JNI_ABORT); drop(env, &d, 0);
}

static void scalar(JNIEnv *env, int op, jobject tsrc, double c, jobject tdst)
{
    Img s, d;
    int x, y;
    grab(env, tsrc, &s); grab(env, tdst, &d);
    for (y = 0; y < d.h; y++)
        for (x = 0; x < d.w; x++)
            put(&d, x, y, arith(op, get(&s, x, y), c, unit(&d)));
    drop(env, &s, JNI_ABORT); drop(env, &d, 0);
}

/* left by n bits, right for negative n */
static void shift(JNIEnv *env, jobject tsrc, int n, jobject tdst)
{
    Img s, d;
    int x, y;
    grab(env, tsrc, &s); grab(env, tdst, &d);
    for (y = 0; y < d.h; y++)
        for (x = 0; x < d.w; x++)
            put(&d, x, y, floor(ldexp(get(&s, x, y), n)));
    drop(env, &s, JNI_ABORT); drop(env, &d, 0);
}

static void absolute(JNIEnv *env, jobject tsrc, jobject tdst)
{
    Img s, d;
    int x, y;
    grab(env, tsrc, &s); grab(env, tdst, &d);
    for (y = 0; y < d.h; y++)
        for (x = 0; x < d.w; x++)
            put(&d, x, y, fabs(get(&s, x, y)));
    drop(env, &s, JNI_ABORT); drop(env, &d, 0);
}

/* k[i*ky+j], 1.0 = 1.0, weighs src(x+i-(kx-1)/2, y+j-(ky-1)/2); k is freed */
static void convolve(JNIEnv *env, jobject tsrc, jobject tdst, double *k, int kx, int ky)
{
    Img s, d;
    int x, y, i, j;
    grab(env, tsrc, &s); grab(env, tdst, &d);
    for (y = 0; y < d.h; y++)
        for (x = 0; x < d.w; x++) {
            double t = 0;
            for (i = 0; i < kx; i++)
                for (j = 0; j < ky; j++)
                    t += k[i * ky + j] * get(&s, x + i - (kx - 1) / 2, y + j - (ky - 1) / 2);
            put(&d, x, y, t);
        }
    drop(env, &s, JNI_ABORT); drop(env, &d, 0);
    free(k);
}

/* a fixed point or float kernel as doubles, 1.0 = 1.0 */
static double *kernel(JNIEnv *env, jarray k, double one)
{
    int i, n = (*env)->GetArrayLength(env, k);
    double *r = malloc(n * sizeof(double));
    jint *ik = NULL;
    jfloat *fk = NULL;
    if (one == 1.0) fk = (*env)->GetFloatArrayElements(env, k, NULL);
    else ik = (*env)->GetIntArrayElements(env, k, NULL);
    for (i = 0; i < n; i++) r[i] = fk ? fk[i] : ik[i] / one;
    if (fk) (*env)->ReleaseFloatArrayElements(env, k, fk, JNI_ABORT);
    else (*env)->ReleaseIntArrayElements(env, k, ik, JNI_ABORT);
    return r;
}

/* rows then columns: the same as the product kernel */
static void sepconvolve(JNIEnv *env, jobject tsrc, jobject tdst, jarray rk, jarray ck, int rl, int cl, double one)
{
    double *r = kernel(env, rk, one), *c = kernel(env, ck, one), *k = malloc(rl * cl * sizeof(double));
    int i, j;
    for (i = 0; i < rl; i++)
        for (j = 0; j < cl; j++)
            k[i * cl + j] = r[i] * c[j];
    free(r); free(c);
    convolve(env, tsrc, tdst, k, rl, cl);
}

/* as Jimage.taps: the first source pixel and the weights for new pixel d of n along an axis of m */
static int taps(int m, int n, int d, double *w, int *first)
{
    int lo, hi, i;
    if (n <= m) {
        lo = d * m / n;
        hi = (d + 1) * m / n;
        if (hi < lo + 1) hi = lo + 1;
        for (i = 0; i < hi - lo; i++) w[i] = 1.0 / (hi - lo);
        *first = lo;
        return hi - lo;
    } else {
        double pos = (d + 0.5) * m / n - 0.5;
        *first = (int) floor(pos);
        w[1] = pos - *first;
        w[0] = 1 - w[1];
        return 2;
    }
}

/* shrinking averages the pixels each new pixel covers, enlarging interpolates */
static void resize(JNIEnv *env, jobject tsrc, jobject tdst, int sw, int sh, int dw, int dh)
{
    Img s, d;
    int x, y, i, j, fx, fy, nx, ny;
    double *wx = malloc((sw + 2) * sizeof(double)), *wy = malloc((sh + 2) * sizeof(double));
    grab(env, tsrc, &s); grab(env, tdst, &d);
    for (y = 0; y < dh; y++)
        for (x = 0; x < dw; x++) {
            double t = 0;
            nx = taps(sw, dw, x, wx, &fx);
            ny = taps(sh, dh, y, wy, &fy);
            for (j = 0; j < ny; j++)
                for (i = 0; i < nx; i++)
                    t += wx[i] * wy[j] * get(&s, fx + i, fy + j);
            put(&d, x, y, t);
        }
    drop(env, &s, JNI_ABORT); drop(env, &d, 0);
    free(wx); free(wy);
}

/* the source quadrilateral (top-left, top-right, bottom-right, bottom-left) onto the destination */
static void bilinearfromquad(JNIEnv *env, jobject tsrc, jobjectArray quad, jobject tdst)
{
    Img s, d;
    double q[4][2];
    int x, y, c;
    for (c = 0; c < 4; c++)
        (*env)->GetDoubleArrayRegion(env, (*env)->GetObjectArrayElement(env, quad, c), 0, 2, q[c]);
    grab(env, tsrc, &s); grab(env, tdst, &d);
    for (y = 0; y < d.h; y++)
        for (x = 0; x < d.w; x++) {
            double u = d.w > 1 ? x / (d.w - 1.0) : 0, v = d.h > 1 ? y / (d.h - 1.0) : 0;
            double px = (1 - u) * (1 - v) * q[0][0] + u * (1 - v) * q[1][0] + u * v * q[2][0] + (1 - u) * v * q[3][0];
            double py = (1 - u) * (1 - v) * q[0][1] + u * (1 - v) * q[1][1] + u * v * q[2][1] + (1 - u) * v * q[3][1];
            int x0 = (int) floor(px), y0 = (int) floor(py);
            double fx = px - x0, fy = py - y0;
            put(&d, x, y, (1 - fx) * (1 - fy) * get(&s, x0, y0) + fx * (1 - fy) * get(&s, x0 + 1, y0)
                + (1 - fx) * fy * get(&s, x0, y0 + 1) + fx * fy * get(&s, x0 + 1, y0 + 1));
        }
    drop(env, &s, JNI_ABORT); drop(env, &d, 0);
}

/* IntelImage: short pixels */
JNIEXPORT void JNICALL Java_com_c3d_image_IntelImage_intelshift(JNIEnv *env, jclass c, jobject src, jint n, jobject dst)
{ shift(env, src, n, dst); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelImage_intelAbs(JNIEnv *env, jclass c, jobject src, jobject dst)
{ absolute(env, src, dst); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelImage_intelResize(JNIEnv *env, jclass c, jobject src, jobject dst, jint sw, jint sh, jint dw, jint dh)
{ resize(env, src, dst, sw, sh, dw, dh); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelImage_intelDyad(JNIEnv *env, jclass c, jint op, jobject a, jobject b, jobject dst)
{ dyad(env, op, a, b, dst); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelImage_intelconvolve(JNIEnv *env, jclass c, jobject src, jobject dst, jintArray k, jint kx, jint ky)
{ convolve(env, src, dst, kernel(env, k, 2048.0), kx, ky); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelImage_intelsepconvolve(JNIEnv *env, jclass c, jobject src, jobject dst, jintArray rk, jintArray ck, jint rl, jint cl)
{ sepconvolve(env, src, dst, rk, ck, rl, cl, 2048.0); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelImage_intelscalar(JNIEnv *env, jclass c, jint op, jobject src, jshort s, jobject dst)
{ scalar(env, op, src, s, dst); }

/* IntelFImage: float pixels */
JNIEXPORT jdouble JNICALL Java_com_c3d_image_IntelFImage_intelNorm(JNIEnv *env, jclass c, jobject src, jint norm)
{
    Img s;
    int x, y;
    double t = 0;
    grab(env, src, &s);
    for (y = 0; y < s.h; y++)
        for (x = 0; x < s.w; x++)
            t += norm == 1 ? fabs(get(&s, x, y)) : get(&s, x, y) * get(&s, x, y);
    drop(env, &s, JNI_ABORT);
    return norm == 1 ? t : sqrt(t);
}
JNIEXPORT void JNICALL Java_com_c3d_image_IntelFImage_intelsepconvolve(JNIEnv *env, jclass c, jobject src, jobject dst, jfloatArray rk, jfloatArray ck, jint rl, jint cl)
{ sepconvolve(env, src, dst, rk, ck, rl, cl, 1.0); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelFImage_intelDyad(JNIEnv *env, jclass c, jint op, jobject a, jobject b, jobject dst)
{ dyad(env, op, a, b, dst); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelFImage_intelconvolve(JNIEnv *env, jclass c, jobject src, jobject dst, jfloatArray k, jint kx, jint ky)
{ convolve(env, src, dst, kernel(env, k, 1.0), kx, ky); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelFImage_intelFscalar(JNIEnv *env, jclass c, jint op, jobject src, jfloat f, jobject dst)
{ scalar(env, op, src, f, dst); }

/* IntelBImage: byte pixels */
JNIEXPORT void JNICALL Java_com_c3d_image_IntelBImage_intelAbs(JNIEnv *env, jclass c, jobject src, jobject dst)
{ absolute(env, src, dst); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelBImage_intelResize(JNIEnv *env, jclass c, jobject src, jobject dst, jint sw, jint sh, jint dw, jint dh)
{ resize(env, src, dst, sw, sh, dw, dh); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelBImage_intelbilinearfromquad(JNIEnv *env, jclass c, jobject src, jobjectArray quad, jobject dst)
{ bilinearfromquad(env, src, quad, dst); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelBImage_intelDyad(JNIEnv *env, jclass c, jint op, jobject a, jobject b, jobject dst)
{ dyad(env, op, a, b, dst); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelBImage_intelconvolve(JNIEnv *env, jclass c, jobject src, jobject dst, jintArray k, jint kx, jint ky)
{ convolve(env, src, dst, kernel(env, k, 128.0), kx, ky); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelBImage_intelsepconvolve(JNIEnv *env, jclass c, jobject src, jobject dst, jintArray rk, jintArray ck, jint rl, jint cl)
{ sepconvolve(env, src, dst, rk, ck, rl, cl, 128.0); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelBImage_intelscalar(JNIEnv *env, jclass c, jint op, jobject src, jbyte b, jobject dst)
{ scalar(env, op, src, b, dst); }
JNIEXPORT void JNICALL Java_com_c3d_image_IntelBImage_intelshift(JNIEnv *env, jclass c, jobject src, jint n, jobject dst)
{ shift(env, src, n, dst); }
