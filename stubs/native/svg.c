/*
 * Stand-in for the SVG renderer library (libsvgandroid.so) behind com.libsvg.SvgRaster.
 * StartThread loads it first and without a catch, so it has to exist and load; the renderer
 * itself is the plain Java stand-in stubs/java/com/libsvg/SvgRaster.java, which needs no
 * native code.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void) vm; (void) reserved;
	return JNI_VERSION_1_6;
}
