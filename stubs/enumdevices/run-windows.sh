#!/usr/bin/env bash
# Runs TerminalEnumerator's Windows path here, on the stand-in native library EnumDevices.c.
# usage, from the project root after "mvn package": stubs/enumdevices/run-windows.sh ROWS_FILE
# It builds the stand-in, adds it to a copy of the project jar as the packaged EnumDevices<arch>.dll, and starts
# TerminalEnumerator from the copy as on Windows, with ENUMDEVICES_ROWS=ROWS_FILE and a temporary user.home.
set -euo pipefail
rows=$(realpath "$1")
jar_file=$(ls target/security-*.jar)
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
arch=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *sun.arch.data.model = //p')
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
library_dir=com/alnolix/terminalenumerator/library
mkdir -p "$work/$library_dir" "$work/home"
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
	-o "$work/$library_dir/EnumDevices$arch.dll" stubs/enumdevices/EnumDevices.c
cp "$jar_file" "$work/security.jar"
(cd "$work" && "$java_home/bin/jar" uf security.jar "$library_dir/EnumDevices$arch.dll")
ENUMDEVICES_ROWS="$rows" java -Dos.name="Windows 10" -Duser.home="$work/home" \
	--add-exports java.base/sun.security.action=ALL-UNNAMED \
	-cp "$work/security.jar" com.alnolix.terminalenumerator.library.TerminalEnumerator
