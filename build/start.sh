#!/usr/bin/env bash
# The start: starts the backend (with the sample employers of server/sample-data.json when it
# holds no promoted employer yet), then launches MainActivity under Robolectric as the launcher
# would, lets the home screen load from the server, writes target/home.png and prints its texts.
set -euo pipefail
cd "$(dirname "$0")/.."
bash server/start.sh
API=http://127.0.0.1:1337/parse
H=(-H 'X-Parse-Application-Id: chuangxing' -H 'X-Parse-Master-Key: chuangxing-master-key')
if curl -fsS "${H[@]}" -G "$API/classes/Employers" --data-urlencode 'where={"promoted":true}' | grep -q '"results":\[\]'; then
    image=$(curl -fsS "${H[@]}" -H 'Content-Type: image/png' --data-binary @src/main/res/drawable/four_colors.png "$API/files/employer.png" |
        sed 's/.*"url":"\([^"]*\)".*/\1/')
    ids=()
    while read -r employer; do
        ids+=("$(curl -fsS "${H[@]}" -H 'Content-Type: application/json' -d "$employer" "$API/classes/Employers" |
            sed 's/.*"objectId":"\([^"]*\)".*/\1/')")
    done < <(node -e 'const d = require("./server/sample-data.json"); d.Employers.forEach(e =>
        console.log(JSON.stringify(Object.assign(e, {imageURLs: [process.argv[1]]}))))' "$image")
    node -e 'const d = require("./server/sample-data.json"); const ids = process.argv.slice(1); d.Projects.forEach(p => {
        p.employerID = ids[p.employer]; delete p.employer; console.log(JSON.stringify(p)); })' "${ids[@]}" |
    while read -r project; do
        curl -fsS "${H[@]}" -H 'Content-Type: application/json' -d "$project" "$API/classes/Projects" >/dev/null
    done
    echo "sample employers loaded"
fi
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false
