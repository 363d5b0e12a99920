/*
 * image-score: the sharpness score behind ImageManager.scoreImageQuality.
 * The score is the variance of the Laplacian of the grayscale image, mapped to 0..1 as
 * v / (v + 100): a variance of 100 (the usual blur limit) scores 0.5, a sharp page nears 1 and a
 * blurred one nears 0. NaN means no score (an image that can't be read).
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define HALF_SCORE_VARIANCE 100.0

/* Reads the bitmap row by row through Bitmap.getPixels into 8-bit luma; NULL on failure. */
static unsigned char *read_gray(JNIEnv *env, jobject bmp, int *w, int *h)
{
    jclass cls = (*env)->GetObjectClass(env, bmp);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    *w = (*env)->CallIntMethod(env, bmp, getWidth);
    *h = (*env)->CallIntMethod(env, bmp, getHeight);
    if (*w <= 0 || *h <= 0)
        return NULL;

    jintArray row = (*env)->NewIntArray(env, *w);
    jint *argb = malloc(sizeof(jint) * *w);
    unsigned char *gray = malloc((size_t) *w * *h);
    for (int y = 0; y < *h && gray; y++) {
        (*env)->CallVoidMethod(env, bmp, getPixels, row, 0, *w, 0, y, *w, 1);
        if ((*env)->ExceptionCheck(env)) {
            free(gray);
            gray = NULL;
            break;
        }
        (*env)->GetIntArrayRegion(env, row, 0, *w, argb);
        for (int x = 0; x < *w; x++) {
            unsigned int p = (unsigned int) argb[x];
            gray[y * *w + x] = (77 * ((p >> 16) & 0xff) + 150 * ((p >> 8) & 0xff) + 29 * (p & 0xff)) >> 8;
        }
    }
    free(argb);
    (*env)->DeleteLocalRef(env, row);
    return gray;
}

static jfloat score(JNIEnv *env, jobject bmp)
{
    int w, h;
    unsigned char *g = read_gray(env, bmp, &w, &h);
    if (g == NULL || w < 3 || h < 3) {
        free(g);
        return NAN;
    }
    double sum = 0, sq = 0;
    for (int y = 1; y < h - 1; y++) {
        for (int x = 1; x < w - 1; x++) {
            const unsigned char *c = g + y * w + x;
            double lap = 4 * c[0] - c[-1] - c[1] - c[-w] - c[w];
            sum += lap;
            sq += lap * lap;
        }
    }
    free(g);
    double n = (double) (w - 2) * (h - 2);
    double variance = sq / n - (sum / n) * (sum / n);
    return (jfloat) (variance / (variance + HALF_SCORE_VARIANCE));
}

JNIEXPORT jfloat JNICALL
Java_com_tordevio_sdk_scanning_ImageManager_scoreImageQuality(JNIEnv *env, jobject self, jobject bmp)
{
    return bmp == NULL ? NAN : score(env, bmp);
}

/* Decodes the file (a JPEG from the camera) with BitmapFactory.decodeFile and scores it. */
JNIEXPORT jfloat JNICALL
Java_com_tordevio_sdk_scanning_ImageManager_scoreImageQualityFromPath(JNIEnv *env, jobject self, jstring path)
{
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jmethodID decodeFile = (*env)->GetStaticMethodID(env, factory, "decodeFile",
            "(Ljava/lang/String;)Landroid/graphics/Bitmap;");
    jobject bmp = (*env)->CallStaticObjectMethod(env, factory, decodeFile, path);
    if ((*env)->ExceptionCheck(env) || bmp == NULL)
        return NAN;
    jfloat result = score(env, bmp);
    jmethodID recycle = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "recycle", "()V");
    (*env)->CallVoidMethod(env, bmp, recycle);
    return result;
}
