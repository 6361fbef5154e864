#!/usr/bin/env bash
# Runs the game in MicroEmulator's window: builds target/cells.jar and target/cells.jad if they
# are missing, finds the MicroEmulator jar in ~/.m2 (fetching it if absent) and opens the JAD.
# MicroEmulator shows its launcher first: select "Cells" and press Start (the right soft key).
set -euo pipefail
cd "$(dirname "$0")"

if [ -z "${DISPLAY:-}" ]; then
    echo "No \$DISPLAY: MicroEmulator opens a window. Without a display, run: xvfb-run -a ./run.sh" >&2
    exit 1
fi

# A JAD with MIDlet-Jar-Size 0 comes from a build that stopped before package (mvn test).
if [ ! -f target/cells.jad ] || [ ! -f target/cells.jar ] || grep -q '^MIDlet-Jar-Size: 0' target/cells.jad; then
    mvn -q -DskipTests package
fi

emu="$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
if [ ! -f "$emu" ]; then
    mvn -q dependency:get -Dartifact=org.microemu:microemulator:2.0.4
fi

# MicroEmulator takes a plain path to the JAD (it makes a file: URL of it) and loads the jar that
# MIDlet-Jar-URL names from beside it.
exec java -cp "$emu" org.microemu.app.Main target/cells.jad
