#!/usr/bin/env bash
# Stand-in for datos.example, the server that holds the notes and the logo: makes its self-signed
# key store at the first start, starts stubs/DatosServer.java when nothing answers on port 443,
# runs the command it is given from the project's folder, and stops the server when it ends, if
# it started it.
# The program's JVM reaches it through the settings in stubs/jvm.args.
set -u
cd "$(dirname "$0")/.."
password=belnovio
[ -f stubs/datos.p12 ] || keytool -genkeypair -alias datos.example -keyalg RSA -validity 3650 \
	-dname CN=datos.example -ext SAN=dns:datos.example -storetype PKCS12 \
	-keystore stubs/datos.p12 -storepass "$password" || exit 1
up() { (exec 3<>/dev/tcp/localhost/443) 2>/dev/null; }
if ! up; then
	java stubs/DatosServer.java stubs/datos stubs/datos.p12 "$password" &
	trap "kill $!; wait $!" EXIT
	for i in $(seq 50); do up && break; sleep 0.2; done
fi
"$@"
