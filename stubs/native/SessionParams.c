/*
 * Stand-in for libSessionParams, the native code of net.jalnero.xplatform.SessionParameters
 * (System.loadLibrary("SessionParams")). The class needs the library to load and names one native
 * method, initFromTLVData, which the session layer calls only when the gateway answers
 * /dana/home/mobile_params.cgi with its binary (TLV) session parameters. That format is not known
 * here; the stand-in gateway answers 404, so the session layer reads the HTML pages instead, and
 * this stand-in leaves the parameters as they are. Built by gcc in the Maven build (pom.xml).
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_net_jalnero_xplatform_SessionParameters_initFromTLVData(JNIEnv *env, jobject self, jbyteArray data)
{
    (void) env;
    (void) self;
    (void) data;
}
