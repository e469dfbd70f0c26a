/* libkeys: the app's native part. Hands the app its host URL, AES key and iv (build settings
   HOST_URL, KEY, IV given by the Maven build) as base64 text. */
#include <jni.h>
#include <string.h>

static jstring base64(JNIEnv *env, const char *in)
{
	static const char table[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	char out[512];
	size_t n = strlen(in), i, o = 0;
	for (i = 0; i < n; i += 3) {
		unsigned v = (unsigned char) in[i] << 16;
		if (i + 1 < n) v |= (unsigned char) in[i + 1] << 8;
		if (i + 2 < n) v |= (unsigned char) in[i + 2];
		out[o++] = table[(v >> 18) & 63];
		out[o++] = table[(v >> 12) & 63];
		out[o++] = i + 1 < n ? table[(v >> 6) & 63] : '=';
		out[o++] = i + 2 < n ? table[v & 63] : '=';
	}
	out[o] = 0;
	return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_dradalin_emoney_SplashActivity_gethosturl(JNIEnv *env, jobject self)
{
	return base64(env, HOST_URL);
}

JNIEXPORT jstring JNICALL Java_com_dradalin_emoney_MCrypt_getKey(JNIEnv *env, jobject self)
{
	return base64(env, KEY);
}

JNIEXPORT jstring JNICALL Java_com_dradalin_emoney_MCrypt_getiv(JNIEnv *env, jobject self)
{
	return base64(env, IV);
}
