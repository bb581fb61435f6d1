#!/usr/bin/env bash
# The start command: scripts/start.sh [LINK] [STEP ...]
# Starts the stub server on localhost, then runs the app under Robolectric from SplashActivity as
# Android would: the launcher intent, or a VIEW intent for LINK (the app's own scheme, e.g.
# hkgmyflight://setting; "" for the launcher), on a phone on Hong Kong time with a push token, Bluetooth LE, Play services and a
# text-to-speech engine. It follows the app into MainActivity, plays the STEPs (the README lists them:
# a text or "#view_id" to touch, "#view_id=text" to type, "back", "scan:CODE", "push:{json}", ...),
# prints each screen (activity, fragments, dialogs, visible texts) and what the phone showed beside it,
# saves each as target/start-N.png, and stops the server. MYFLIGHT_SCAN is the code in front of the camera.
# MYFLIGHT_SETTINGS='{"turn_on_app":"false"}' (or hard_version / soft_version above 7.0.0) sets
# the server's version answer first; MYFLIGHT_PORT picks the port (default 8089).
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${MYFLIGHT_PORT:-8089}
LINK=${1:-}
shift || true
STEPS=$(IFS='|'; echo "$*")
[ -f target/test-classes/com/dordetia/myflight/Base/StartRunner.class ] || mvn -q -B test-compile
[ target/start-classpath.txt -nt pom.xml ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/start-classpath.txt
CP="target/test-classes:target/classes:$(cat target/start-classpath.txt)"

java -cp "$CP" stubserver.StubServer "$PORT" > target/stub-server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for _ in $(seq 100); do
  (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
  kill -0 $SERVER 2>/dev/null || { cat target/stub-server.log; exit 1; }
  sleep 0.1
done

java -Dmyflight.server="http://localhost:$PORT/" -Dmyflight.link="$LINK" -Dmyflight.steps="$STEPS" \
  -Dmyflight.settings="${MYFLIGHT_SETTINGS:-}" -Duser.timezone=Asia/Hong_Kong -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native --add-opens=java.base/java.io=ALL-UNNAMED \
  -cp "$CP" org.junit.runner.JUnitCore com.dordetia.myflight.Base.StartRunner
