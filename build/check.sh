#!/usr/bin/env bash
# Quick compile check without Maven (for parallel work): javac over main sources + stubs + R into a temp dir.
cd "$(dirname "$0")/.."
out=$(mktemp -d)
javac -nowarn -encoding UTF-8 -source 8 -target 8 -d "$out" -cp "target/classes:$(cat target/cp.txt)" \
  $(find src/main/java stubs target/generated-sources/r -name '*.java' 2>/dev/null) "$@" 2>&1 | grep -v '^warning\|^Note:'
rm -rf "$out"
