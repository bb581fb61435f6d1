#!/usr/bin/env bash
# Build step run by Maven at generate-resources (see pom.xml): compiles the native stand-ins in
# stubs/native with gcc for this machine into target/native (libpmpmap.so,
# libarservermanager.so). The tests load them through -Djava.library.path=target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/native
mkdir -p $out
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for lib in pmpmap:pmpmap arservermanager:arservermanager; do
  name=${lib%%:*} src=stubs/native/${lib##*:}.c
  if [ ! -f $out/lib$name.so ] || [ $src -nt $out/lib$name.so ] || [ stubs/native/json.h -nt $out/lib$name.so ]; then
    gcc -O2 -shared -fPIC -Wall -I"$jdk/include" -I"$jdk/include/linux" -o $out/lib$name.so $src -lm -lpthread
  fi
done
