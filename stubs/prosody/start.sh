#!/usr/bin/env bash
# Arranca el servidor XMPP (prosody de Debian, no un sustituto) en 127.0.0.1:5222 con el
# dominio xmpp.example y registra las cuentas del cliente, de locserver y de localserver.
# No instala nada: antes, apt-get install prosody.
set -e
here=$(cd "$(dirname "$0")" && pwd)
cfg="$here/prosody.cfg.lua"
mkdir -p /tmp/renletec-prosody/data
prosodyctl --config "$cfg" status >/dev/null 2>&1 || prosodyctl --config "$cfg" start
prosodyctl --config "$cfg" register clientuser xmpp.example changeme
prosodyctl --config "$cfg" register locserver xmpp.example changeme
prosodyctl --config "$cfg" register localserver xmpp.example changeme
for i in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
  sleep 0.2
done
echo "prosody no escucha en 127.0.0.1:5222" >&2
exit 1
