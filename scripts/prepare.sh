#!/usr/bin/env bash
# Prepares the AARs once for every build (scripts/aar/target: classes.jar, res.txt, packages.txt);
# `prepare.sh -f` redoes it (only while no other build runs). Concurrent callers wait for one.
set -euo pipefail
cd "$(dirname "$0")/aar"
exec flock pom.xml bash -c '[ "$1" != -f ] && [ -f target/classes.jar ] || mvn -B -q -ntp -Pprep generate-resources' _ "${1:-}"
