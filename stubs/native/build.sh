#!/bin/sh
# Builds the JNI stand-ins (stubs/native/*.c) into OUTDIR, each .so named as
# core/StartThread.libraryNames loads it: morpho.c the first name, engine.c the second,
# svg.c the third. Usage: stubs/native/build.sh OUTDIR
set -e
out=${1:?usage: build.sh OUTDIR}
here=$(cd "$(dirname "$0")" && pwd)
if [ -z "$JAVA_HOME" ]; then
	JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
names=$(sed -n '/libraryNames *=/,/;/p' "$here/../../src/main/java/com/evrivo/core/StartThread.java" \
	| grep -o '"[^"]*"' | tr -d '"')
set -- $names
[ $# -eq 3 ] || { echo "build.sh: cannot read StartThread.libraryNames" >&2; exit 1; }
mkdir -p "$out"
for src in "$here"/*.c; do
	case $(basename "$src" .c) in
	morpho) lib=$1 ;;
	engine) lib=$2 ;;
	svg) lib=$3 ;;
	*) lib=lib$(basename "$src" .c).so ;;
	esac
	gcc -shared -fPIC -O2 -Wall -Wextra -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
		-o "$out/$lib" "$src"
done
