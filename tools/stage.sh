#!/usr/bin/env bash
# Copy the sources into the staging folder that the compilers read, less the files and folders that
# tools/excluded.txt names (its first column: a path under src/main/java; a folder ends with /).
# usage: stage.sh <src/main/java> <excluded.txt> <stage dir>
set -euo pipefail
src=$1 list=$2 stage=$3
rm -rf "$stage" && mkdir -p "$stage"
cp -a "$src/." "$stage/"
{ grep -vE '^\s*(#|$)' "$list" || true; } | cut -f1 | while read -r p; do rm -rf "${stage:?}/$p"; done
echo "stage: $(find "$stage" -name '*.kt' -o -name '*.java' | wc -l) source files in $stage"
