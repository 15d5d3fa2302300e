#!/usr/bin/env bash
# Arranca el cliente renletec con todo lo que necesita: el servidor XMPP (prosody de Debian),
# el sustituto de locserver y localserver (peers.Peers, que lee sus órdenes de este terminal)
# y renletec.Main, en la pantalla de DISPLAY o, si no hay ninguna, en una Xvfb con bandeja
# del sistema (trayer). La salida del cliente queda en target/client.log.
# Uso: stubs/client.sh [usuario]
set -e
cd "$(dirname "$0")/.."
stubs/prosody/start.sh
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"
pids=""
trap 'kill $pids 2>/dev/null' EXIT
if [ -z "$DISPLAY" ]; then
  export DISPLAY=:77
  Xvfb :77 -screen 0 1024x768x24 >/dev/null 2>&1 &
  pids="$!"
  until [ -e /tmp/.X11-unix/X77 ]; do sleep 0.1; done
  trayer >/dev/null 2>&1 &
  pids="$pids $!"
fi
: > target/peers.log
# el cliente arranca cuando locserver y localserver ya están conectados
(until grep -q "localserver conectado" target/peers.log; do sleep 0.2; done
 exec java -cp "$cp" renletec.Main > target/client.log 2>&1) &
pids="$pids $!"
java -cp "$cp" peers.Peers "$@" | tee target/peers.log
