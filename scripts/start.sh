#!/usr/bin/env bash
# Starts the app the way a person would: runs one Robolectric test class (default AppStartTest) in
# target/ (or $APP_BUILD_DIR). Tests read that dir from System.getProperty("app.build.dir").
# usage: scripts/start.sh [TestClass] [-D flags]
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd) test=${1:-AppStartTest} && shift || true
bash "$here/prepare.sh"
exec mvn -B -ntp -f "$here/app/pom.xml" -Dapp.build.dir="${APP_BUILD_DIR:-$here/../target}" test \
  -Dtest="$test" -Dsurefire.failIfNoSpecifiedTests=false "$@"
