#!/bin/bash
# Stand-in for the native VoIP engine: builds stubs/native/standin.c into one shared library and
# links it under every name the Java code loads (osal, isi_jni, jvhw, mc, proto_jni).
# Usage: build.sh <java home> <output dir>   (run by Maven in generate-resources)
set -euo pipefail
JH=${1:-${JAVA_HOME:-}}
OUT=${2:-target/native}
SRC=$(dirname "$0")/standin.c
[ -f "$JH/include/jni.h" ] || { echo "build.sh: no jni.h under $JH/include" >&2; exit 1; }
mkdir -p "$OUT"
if [ ! -f "$OUT/libstandin.so" ] || [ "$SRC" -nt "$OUT/libstandin.so" ]; then
  gcc -shared -fPIC -O2 -Wall -o "$OUT/libstandin.so" "$SRC" \
      -I"$JH/include" -I"$JH/include/linux" -lpthread
fi
for n in osal isi_jni jvhw mc proto_jni; do ln -sf libstandin.so "$OUT/lib$n.so"; done
echo "build.sh: $OUT/libstandin.so"
