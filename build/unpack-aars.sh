#!/usr/bin/env bash
# Unpack each AAR of SRC_DIR (as copied by dependency:copy-dependencies) into DEST_DIR/<name>/.
# (maven-dependency-plugin's unpack goals fail on AARs: "No such archiver: 'aar'".)
# usage: unpack-aars.sh SRC_DIR DEST_DIR
set -euo pipefail
src=$1; dest=$2
mkdir -p "$dest"
shopt -s nullglob
for f in "$src"/*.aar; do
  name=$(basename "$f" .aar)
  out="$dest/$name"
  # skip if already unpacked from this very file
  if [ -f "$out/.unpacked" ] && [ "$out/.unpacked" -nt "$f" ]; then continue; fi
  rm -rf "$out"; mkdir -p "$out"
  if command -v unzip >/dev/null; then
    unzip -q -o "$f" -d "$out"
  else
    (cd "$out" && jar xf "$(readlink -f "$f")")
  fi
  touch "$out/.unpacked"
done
