/*
 * Stand-in for the native Windows library EnumDevices<32|64>.dll of the terminal enumerator, built here with gcc
 * as a JNI library so that WindowsTerminalEnumerator's path runs on this machine (see run-windows.sh).
 * getLibVersion returns 3; getPluggedDevices returns the rows of a stand-in device list read from the file named
 * by the environment variable ENUMDEVICES_ROWS, in the library's format:
 * "COMn \t label \t USB\VID_xxxx&PID_yyyy\... \t model", each row ending with \n.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jint JNICALL
Java_com_alnolix_terminalenumerator_library_impl_WindowsTerminalEnumerator_getLibVersion(JNIEnv *env, jobject self)
{
	return 3;
}

JNIEXPORT jstring JNICALL
Java_com_alnolix_terminalenumerator_library_impl_WindowsTerminalEnumerator_getPluggedDevices(JNIEnv *env, jobject self)
{
	const char *path = getenv("ENUMDEVICES_ROWS");
	FILE *file = path != NULL ? fopen(path, "r") : NULL;
	char *rows = calloc(1, 1);
	size_t length = 0;
	char line[1024];
	jstring result;

	while (file != NULL && fgets(line, sizeof line, file) != NULL) {
		size_t lineLength = strcspn(line, "\r\n");
		if (lineLength == 0) {
			continue;
		}
		rows = realloc(rows, length + lineLength + 2);
		memcpy(rows + length, line, lineLength);
		length += lineLength;
		rows[length++] = '\n';
		rows[length] = '\0';
	}
	if (file != NULL) {
		fclose(file);
	}
	result = (*env)->NewStringUTF(env, rows);
	free(rows);
	return result;
}
