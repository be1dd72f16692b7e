/*
 * Stand-in for the native library util_jni (the real one can't be had here). LoginEncrypt turns
 * a string into an encoding of this stand-in's own: each UTF-8 byte XOR 0x5A,
 * written as two upper-case hex digits, so the result is URL-safe and the replacement conference
 * server (stubs/) reads it back. The Decrypt calls undo it. null in gives null out.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define KEY 0x5A

static jstring encode(JNIEnv *env, jstring in) {
    if (in == NULL) return NULL;
    const char *s = (*env)->GetStringUTFChars(env, in, NULL);
    size_t n = strlen(s);
    char *out = malloc(2 * n + 1);
    static const char HEX[] = "0123456789ABCDEF";
    for (size_t i = 0; i < n; i++) {
        unsigned char c = (unsigned char) s[i] ^ KEY;
        out[2 * i] = HEX[c >> 4];
        out[2 * i + 1] = HEX[c & 15];
    }
    out[2 * n] = 0;
    (*env)->ReleaseStringUTFChars(env, in, s);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

static int hex(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    return -1;
}

/* A string that is not such an encoding decodes to "". */
static jstring decode(JNIEnv *env, jstring in) {
    if (in == NULL) return NULL;
    const char *s = (*env)->GetStringUTFChars(env, in, NULL);
    size_t n = strlen(s);
    char *out = malloc(n / 2 + 1);
    size_t len = 0;
    int ok = n % 2 == 0;
    for (size_t i = 0; ok && i < n; i += 2) {
        int hi = hex(s[i]), lo = hex(s[i + 1]);
        ok = hi >= 0 && lo >= 0;
        out[len++] = (char) (((hi << 4) | lo) ^ KEY);
    }
    out[ok ? len : 0] = 0;
    (*env)->ReleaseStringUTFChars(env, in, s);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_oblerex_jst_util_LoginEncryption_LoginEncrypt(JNIEnv *env, jclass c, jstring s) { return encode(env, s); }
JNIEXPORT jstring JNICALL Java_com_oblerex_jst_util_LoginEncryption_LoginDecrypt(JNIEnv *env, jclass c, jstring s) { return decode(env, s); }
JNIEXPORT jstring JNICALL Java_com_oblerex_jst_util_PasswordEncryption_PasswordDecrypt(JNIEnv *env, jclass c, jstring s) { return decode(env, s); }
