/*
 * Native side of cn.syterix.bobo.base.utils.TFMessageFactory: only the four methods that
 * TFAppConfig calls. The server URLs are a setting of the machine the app runs on, read from the
 * Java system properties "bobo.server.url" and "bobo.alipay.url" ("" when unset).
 */
#include <jni.h>

static jstring systemProperty(JNIEnv *env, const char *key)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
			(*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL Java_cn_syterix_bobo_base_utils_TFMessageFactory_getServerURL(JNIEnv *env, jclass clazz)
{
	return systemProperty(env, "bobo.server.url");
}

JNIEXPORT jstring JNICALL Java_cn_syterix_bobo_base_utils_TFMessageFactory_getAliPayServerURL(JNIEnv *env, jclass clazz)
{
	return systemProperty(env, "bobo.alipay.url");
}

/* Release build: crash logs and logs are not written to files. */
JNIEXPORT jboolean JNICALL Java_cn_syterix_bobo_base_utils_TFMessageFactory_crashLogToFile(JNIEnv *env, jclass clazz)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_cn_syterix_bobo_base_utils_TFMessageFactory_logToFile(JNIEnv *env, jclass clazz)
{
	return JNI_FALSE;
}
