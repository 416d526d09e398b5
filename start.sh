#!/usr/bin/env bash
# Start: builds, starts the stand-in server (stubs/server) on localhost and runs the app in
# Robolectric, driven by a file of steps (see README "Start").  Usage: ./start.sh STEPS_FILE
set -euo pipefail
cd "$(dirname "$0")"
steps=$(readlink -f "${1:?usage: ./start.sh STEPS_FILE}")
mvn -B -q test -Dtest=AppRunner -Dsteps="$steps" -Dsurefire.failIfNoSpecifiedTests=false \
    -Dsurefire.useFile=false -DtrimStackTrace=false -Dbuild.dir="${BUILD_DIR:-target}"
