#!/usr/bin/env bash
# Makes the backend stand-in's key pair (the hosts the app names as SAN entries) and a trust store for the JVM.
set -euo pipefail
hostsfile="$(cd "$(dirname "$0")/.." && pwd)/src/test/resources/hosts"
hosts=$(grep -v '^#' "$hostsfile" | awk '{for (i = 2; i <= NF; i++) print $i}' | grep -v '^localhost$' | sort -u)
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
mkdir -p "$TLS_DIR"
cd "$TLS_DIR"
rm -f server.p12 standin.pem trust.p12
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$(echo "$hosts" | head -n 1)" \
  -ext "SAN=$san" -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias standin -keystore server.p12 -storepass changeit -file standin.pem
keytool -importcert -noprompt -alias standin -file standin.pem -keystore trust.p12 -storetype PKCS12 -storepass changeit
