#!/usr/bin/env bash
# The start: starts the backend, then launches MainActivity under Robolectric as the launcher
# would, lets the home screen load from the server, writes target/home.png and prints its texts.
set -euo pipefail
cd "$(dirname "$0")/.."
bash server/start.sh
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false
