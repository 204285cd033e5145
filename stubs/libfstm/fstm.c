/*
 * Stand-in for libfstm.so, the native library that util.LoadJNI loads.
 * It holds only the natives that SuperApp's id and password rules call, with a plain reversible encoding:
 * McnEncryption and PassEncryption give the standard Base64 (padded) of the text's UTF-8 bytes,
 * Mcndecryption and Passdecryption decode such Base64 back to text. The server stand-in uses the same encoding.
 * Bytes go through String.getBytes("UTF-8") and new String(byte[], "UTF-8"): decoded bytes need not be valid UTF-8.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static jbyteArray utf8(JNIEnv *env, jstring s)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s), "getBytes", "(Ljava/lang/String;)[B");
	return (*env)->CallObjectMethod(env, s, m, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring text(JNIEnv *env, const char *b, jsize n)
{
	jclass c = (*env)->FindClass(env, "java/lang/String");
	jmethodID m = (*env)->GetMethodID(env, c, "<init>", "([BLjava/lang/String;)V");
	jbyteArray a = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) b);
	return (*env)->NewObject(env, c, m, a, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring code(JNIEnv *env, jstring s, int decode)
{
	jbyteArray a;
	jbyte *in;
	jsize n, i, o = 0;
	unsigned v = 0;
	int bits = 0;
	char *out;
	jstring r;

	if (s == NULL || (a = utf8(env, s)) == NULL)
		return NULL;
	n = (*env)->GetArrayLength(env, a);
	in = (*env)->GetByteArrayElements(env, a, NULL);
	out = malloc(4 * (n / 3 + 1));
	for (i = 0; i < n; i++) {
		if (decode) {
			const char *p = in[i] ? strchr(B64, in[i]) : NULL;
			if (in[i] == '=')
				break;
			if (p == NULL)
				continue;
			v = v << 6 | (unsigned) (p - B64);
			bits += 6;
		} else {
			v = v << 8 | (unsigned char) in[i];
			bits += 8;
		}
		while (bits >= (decode ? 8 : 6)) {
			bits -= decode ? 8 : 6;
			out[o++] = decode ? (char) (v >> bits & 0xff) : B64[v >> bits & 63];
		}
	}
	if (!decode && bits > 0)
		out[o++] = B64[v << (6 - bits) & 63];
	while (!decode && o % 4)
		out[o++] = '=';
	(*env)->ReleaseByteArrayElements(env, a, in, JNI_ABORT);
	r = text(env, out, o);
	free(out);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_torratia_fleethxt_util_LoadJNI_McnEncryption(JNIEnv *env, jobject self, jstring s)
{
	return code(env, s, 0);
}

JNIEXPORT jstring JNICALL Java_com_torratia_fleethxt_util_LoadJNI_Mcndecryption(JNIEnv *env, jobject self, jstring s)
{
	return code(env, s, 1);
}

JNIEXPORT jstring JNICALL Java_com_torratia_fleethxt_util_LoadJNI_PassEncryption(JNIEnv *env, jobject self, jstring s)
{
	return code(env, s, 0);
}

JNIEXPORT jstring JNICALL Java_com_torratia_fleethxt_util_LoadJNI_Passdecryption(JNIEnv *env, jobject self, jstring s)
{
	return code(env, s, 1);
}
