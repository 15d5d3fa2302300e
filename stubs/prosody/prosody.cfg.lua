-- Configuración del servidor XMPP (prosody real de Debian) para el cliente
-- renletec y los sustitutos de locserver y localserver. Se arranca con start.sh.
data_path = "/tmp/renletec-prosody/data"
pidfile = "/tmp/renletec-prosody/prosody.pid"
run_as_root = true
log = { info = "/tmp/renletec-prosody/prosody.log" }
certificates = "/tmp/renletec-prosody"

modules_enabled = { "roster", "saslauth", "disco", "ping", "posix" }
modules_disabled = { "s2s", "tls" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "xmpp.example"
