/*
 * The example host's half of the JNI bridge (the real host is a native authoring tool, not here):
 * prints each notification as "<MSG number> <UTF-8 text>" and each error as "error <ERR number>"
 * on standard output.
 */
#include <stdio.h>
#include "com_adobe_authoring_debug_AuthDebugMgr.h"

JNIEXPORT void JNICALL Java_com_adobe_authoring_debug_AuthDebugMgr_nativeNotify(JNIEnv *env, jobject self, jbyteArray msgBytes, jint msgType)
{
	jsize length = (*env)->GetArrayLength(env, msgBytes);
	jbyte *bytes = (*env)->GetByteArrayElements(env, msgBytes, NULL);
	printf("%d ", (int) msgType);
	fwrite(bytes, 1, (size_t) length, stdout);
	putchar('\n');
	fflush(stdout);
	(*env)->ReleaseByteArrayElements(env, msgBytes, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_adobe_authoring_debug_AuthDebugMgr_nativeError(JNIEnv *env, jobject self, jint msgType)
{
	printf("error %d\n", (int) msgType);
	fflush(stdout);
}
