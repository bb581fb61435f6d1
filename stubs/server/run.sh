#!/usr/bin/env bash
# Starts the stub server in the foreground on localhost: stubs/server/run.sh [PORT] (default 8089).
# Point the app at it with -Dmyflight.server=http://localhost:PORT/. Builds the project first when
# its classes are missing.
set -euo pipefail
cd "$(dirname "$0")/../.."
PORT=${1:-8089}
[ -f target/classes/stubserver/StubServer.class ] || mvn -q -B compile
[ -s target/stub-classpath.txt ] || mvn -q -B dependency:build-classpath -Dmdep.includeArtifactIds=gson -Dmdep.outputFile=target/stub-classpath.txt
exec java -cp "target/classes:$(cat target/stub-classpath.txt)" stubserver.StubServer "$PORT"
