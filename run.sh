#!/usr/bin/env bash
# Starts NaviMap in MicroEmulator (Swing window on $DISPLAY, 240x320, resizable) with all its stand-ins:
# the servers of stubs.StandIns (tiles, search, routing, cell location) and the Bluetooth GPS (stubs.BluetoothGps).
# The phone's radio and built-in GPS are system properties of the emulator's JVM; override them with NAVIMAP_PHONE.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=provided
CP=target/classes:$(cat target/cp.txt)
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=127.0.0.1 -Dbluecove.emu.rmiRegistryPort=8090"
PHONE=${NAVIMAP_PHONE:-"-Dcom.sonyericsson.net.mcc=250 -Dcom.sonyericsson.net.mnc=01 -Dcom.sonyericsson.net.lac=1F4 -Dcom.sonyericsson.net.cellid=2A3F -Dnavimap.gps.lat=55.7558 -Dnavimap.gps.lon=37.6173 -Dnavimap.gps.accuracy=30 -Dmicroedition.location.version=1.0"}
mkdir -p target/home
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
java -cp "$CP" stubs.StandIns & pids+=($!)
BTCP=target/classes:$(tr ':' '\n' < target/cp.txt | grep bluecove | paste -sd:)
java -cp "$BTCP" $BT stubs.BluetoothGps & pids+=($!)
sleep 2
java -Duser.home="$PWD/target/home" $BT $PHONE -cp "$CP" org.microemu.app.Main \
    --impl org.microemu.cldc.file.FileSystem --resizableDevice 240 320 \
    --propertiesjad src/main/jad/NaviMap.jad su.draravex.j2me.NaviMap
