/*
 * autocrop: CropManager.findCropCorners finds a light page on a darker background. The image is
 * thresholded at Otsu's level, the largest 4-connected bright region is taken as the page, and
 * its extreme points give the corners, written clockwise from top-left as x,y pairs. Returns
 * false (the caller keeps its default bounds) when no such region stands out.
 */
#include <jni.h>
#include <stdlib.h>

/* Otsu's threshold: the level that best separates the histogram into two classes. */
static int otsu(const unsigned char *g, long n)
{
    long hist[256] = {0};
    double total = 0, below = 0, best = -1;
    long count = 0;
    int level = 128;
    for (long i = 0; i < n; i++)
        hist[g[i]]++;
    for (int v = 0; v < 256; v++)
        total += (double) v * hist[v];
    for (int t = 0; t < 256; t++) {
        count += hist[t];
        below += (double) t * hist[t];
        if (count == 0 || count == n)
            continue;
        double m0 = below / count, m1 = (total - below) / (n - count);
        double between = (double) count * (n - count) * (m0 - m1) * (m0 - m1);
        if (between > best) {
            best = between;
            level = t;
        }
    }
    return level;
}

JNIEXPORT jboolean JNICALL
Java_com_tordevio_sdk_scanning_CropManager_findCropCorners(JNIEnv *env, jobject self,
        jint w, jint h, jobject bitmap, jintArray result)
{
    if (w < 3 || h < 3)
        return JNI_FALSE;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    long n = (long) w * h;
    jintArray row = (*env)->NewIntArray(env, w);
    jint *argb = malloc(sizeof(jint) * w);
    unsigned char *g = malloc(n);
    int *label = calloc(n, sizeof(int));
    int *stack = malloc(sizeof(int) * n);
    jboolean found = JNI_FALSE;
    if (!argb || !g || !label || !stack)
        goto done;

    for (int y = 0; y < h; y++) {
        (*env)->CallVoidMethod(env, bitmap, getPixels, row, 0, w, 0, y, w, 1);
        if ((*env)->ExceptionCheck(env))
            goto done;
        (*env)->GetIntArrayRegion(env, row, 0, w, argb);
        for (int x = 0; x < w; x++) {
            unsigned int p = (unsigned int) argb[x];
            g[(long) y * w + x] = (77 * ((p >> 16) & 0xff) + 150 * ((p >> 8) & 0xff) + 29 * (p & 0xff)) >> 8;
        }
    }

    /* Label the bright regions with a flood fill and keep the largest. */
    int level = otsu(g, n), next = 0, bestLabel = 0;
    long bestSize = 0;
    for (long i = 0; i < n; i++) {
        if (g[i] <= level || label[i])
            continue;
        long size = 0, top = 0;
        label[i] = ++next;
        stack[top++] = (int) i;
        while (top > 0) {
            int p = stack[--top], x = p % w, y = p / w;
            int nb[4] = { x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1 };
            size++;
            for (int k = 0; k < 4; k++) {
                if (nb[k] >= 0 && !label[nb[k]] && g[nb[k]] > level) {
                    label[nb[k]] = next;
                    stack[top++] = nb[k];
                }
            }
        }
        if (size > bestSize) {
            bestSize = size;
            bestLabel = next;
        }
    }
    /* A page covers a real share of the picture but not all of it (then no background shows). */
    if (bestSize < n / 10 || bestSize > n - n / 50)
        goto done;

    /* Extreme points: top-left has the least x+y, bottom-right the most; top-right the most x-y,
     * bottom-left the least. */
    int c[8] = {0};
    long tl = 0, br = 0, tr = 0, bl = 0;
    int first = 1;
    for (long i = 0; i < n; i++) {
        if (label[i] != bestLabel)
            continue;
        int x = (int) (i % w), y = (int) (i / w);
        long s = (long) x + y, d = (long) x - y;
        if (first || s < tl) { tl = s; c[0] = x; c[1] = y; }
        if (first || d > tr) { tr = d; c[2] = x; c[3] = y; }
        if (first || s > br) { br = s; c[4] = x; c[5] = y; }
        if (first || d < bl) { bl = d; c[6] = x; c[7] = y; }
        first = 0;
    }
    (*env)->SetIntArrayRegion(env, result, 0, 8, c);
    found = JNI_TRUE;

done:
    free(argb);
    free(g);
    free(label);
    free(stack);
    (*env)->DeleteLocalRef(env, row);
    return found;
}
