/* Empty JNI library: lets OpenVPNService's System.loadLibrary("ovpncli") load under Robolectric;
   the OpenVPN core itself is the Java stand-in in stubs/. */
#include <jni.h>
