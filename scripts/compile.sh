#!/usr/bin/env bash
# Builds the app into its own dir /tmp/b-NAME, so several builds can share this checkout.
# usage: scripts/compile.sh NAME [maven goals and -D flags]   (default: test-compile)
#   e.g. scripts/compile.sh calendar test -Dtest=CalendarTest
set -euo pipefail
here=$(dirname "$0") name=$1 && shift
bash "$here/prepare.sh"
exec mvn -B -q -ntp -f "$here/app/pom.xml" -Dapp.build.dir="/tmp/b-$name" "${@:-test-compile}"
