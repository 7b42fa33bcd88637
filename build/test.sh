#!/usr/bin/env bash
# The test command: installs what the build and the backend need, starts the backend,
# runs the Robolectric tests with Maven and stops the backend again.
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v curl >/dev/null || need+=(curl)
[ -x /usr/lib/postgresql/15/bin/initdb ] || need+=(postgresql-15)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi
trap 'bash server/stop.sh' EXIT
bash server/start.sh
mvn -B -ntp test "$@"
