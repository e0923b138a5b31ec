#!/usr/bin/env bash
# Stand-in for the decision system's deployment of the STFOffice jars: copies the built jars (after
# `mvn package`) into stubs/decisao/target/jars, under the names of WEB-INF/applicationContext.xml,
# with the bootstrap's libraries in lib/ (as the JNLP lists them). ServidorDecisao serves that folder
# as /decisao/jars/ (caminho.lib.stfoffice). The JNLP's jars (bootstrap and lib/) are signed with a
# throwaway local key, because Java Web Start grants all-permissions only to signed jars; the client
# and plugin jars, which the bootstrap downloads and loads itself, stay as built.
set -euo pipefail
cd "$(dirname "$0")/../.."
destino=stubs/decisao/target/jars
chave=stubs/decisao/target/stfoffice-local.p12
rm -rf "$destino" && mkdir -p "$destino/lib"
cp 001_stf/target/stfoffice-1.0.0-SNAPSHOT.jar "$destino/stfoffice-bootstrap.jar"
cp 001_stf/target/lib/*.jar "$destino/lib/"
cp 005_client/target/stfoffice-client-1.0.0-SNAPSHOT.jar "$destino/stfoffice-client.jar"
cp 004_decisao/target/stfoffice-decisao-1.0.0-SNAPSHOT.jar "$destino/stfoffice-decisao.jar"
[ -f "$chave" ] || keytool -genkeypair -keystore "$chave" -storetype PKCS12 -storepass stfoffice \
    -alias stfoffice -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=STFOffice (local stand-in)"
for jar in "$destino"/stfoffice-bootstrap.jar "$destino"/lib/*.jar; do
    jarsigner -keystore "$chave" -storepass stfoffice "$jar" stfoffice >/dev/null
done
ls -R "$destino"
