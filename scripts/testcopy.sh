#!/bin/bash
# Developer helper: runs Maven on a private copy of the work tree (/tmp/run-NAME), so that several people can build and
# test at once without sharing target/. Usage: scripts/testcopy.sh NAME [maven args, e.g. -Dtest=HomeActivityTest test]
set -e
NAME=$1; shift
SRC="$(cd "$(dirname "$0")/.." && pwd)"
DST=/tmp/run-$NAME
mkdir -p "$DST"
rsync -a --delete --exclude target --exclude .git "$SRC/" "$DST/"
cd "$DST"
mvn -o -q -B "${@:-test}"
