#!/bin/bash
# Stand-in for the app's server (see src/appserver/ServerStub.java): compiles it and starts it in
# the background on 127.0.0.1:9900. The app reaches it as app-server.example through the hosts file
# beside this script (JVM option -Djdk.net.hosts.file=stubs/server/hosts).
# Usage: stubs/server/run.sh [DATA_DIR]   (default target/server-data)
# Accounts, issued e-mail codes (codes.properties) and update files live in DATA_DIR; the log is
# DATA_DIR/server.log and the process id DATA_DIR/server.pid.
set -e
cd "$(dirname "$0")/../.."
data=${1:-target/server-data}
mkdir -p target/server-classes "$data"
if [ -f "$data/server.pid" ] && kill -0 "$(cat "$data/server.pid")" 2>/dev/null; then
  echo "app server already running (pid $(cat "$data/server.pid"))"; exit 0
fi
javac -nowarn -encoding UTF-8 -d target/server-classes $(find stubs/server/src -name '*.java')
nohup java -cp target/server-classes appserver.ServerStub "$data" > "$data/server.log" 2>&1 &
echo $! > "$data/server.pid"
for i in $(seq 1 50); do
  grep -q "listening" "$data/server.log" 2>/dev/null && { echo "app server up (pid $(cat "$data/server.pid")), log $data/server.log"; exit 0; }
  kill -0 "$(cat "$data/server.pid")" 2>/dev/null || break
  sleep 0.2
done
echo "app server did not start:"; cat "$data/server.log"; exit 1
