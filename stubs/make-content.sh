#!/bin/bash
# Builds the content folder of the stand-in update server (stubs/UpdateServer.java), which stands
# in for the real update server: the launcher's own installation files, a version file, the
# stand-in client jar (stubs/client), one module zip, and the server's TLS key and certificate.
# Every jar is signed with the server's key, since the launcher accepts only jars signed by a
# certificate in its trusted keystore.
#
# Usage: stubs/make-content.sh CONTENT_DIR [VERSION]   (after mvn package; VERSION defaults to 2.0.0)
# The key (CONTENT_DIR/server/server.p12, password changeit) is kept when it already exists.
set -euo pipefail

project="$(cd "$(dirname "$0")/.." && pwd)"
content="$1"
version="${2:-2.0.0}"
bin="${JAVA_HOME:+$JAVA_HOME/bin/}"
keystore="$content/server/server.p12"
sign() { "${bin}jarsigner" -keystore "$keystore" -storepass changeit "$1" server >/dev/null; }
# copies and signs a jar unless the signed copy is newer (each signing gives other bytes)
copy_signed() { if [ ! "$2" -nt "$1" ]; then cp "$1" "$2"; sign "$2"; fi; }

[ -f "$project/target/launcher.jar" ] || { echo "Build first: mvn package -DskipTests" >&2; exit 1; }
mkdir -p "$content/server" "$content/modules" "$content/client"

# TLS key: self-signed, for localhost and 127.0.0.1; its certificate goes to the Certificates tab
if [ ! -f "$keystore" ]; then
    "${bin}keytool" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" \
        -storetype PKCS12 -keystore "$keystore" -storepass changeit -keypass changeit
    rm -f "$content/launcher.jar" "$content"/lib/*.jar   # signed by an older key
fi
"${bin}keytool" -exportcert -alias server -keystore "$keystore" -storepass changeit -file "$content/server/server.cer"

# the launcher's own files, which need a restart when they change
mkdir -p "$content/lib"
for jar in "$content"/lib/*.jar; do [ -f "$project/target/lib/${jar##*/}" ] || rm -f "$jar"; done
cp "$project/target/launcher.sh" "$content/"
copy_signed "$project/target/launcher.jar" "$content/launcher.jar"
attributes='<module>\n    <file path="launcher.sh" size="0" md5="0" restart="true"/>\n'
attributes+='    <file path="launcher.jar" size="0" md5="0" restart="true"/>\n'
for jar in "$project"/target/lib/*.jar; do
    copy_signed "$jar" "$content/lib/${jar##*/}"
    attributes+="    <file path=\"lib/${jar##*/}\" size=\"0\" md5=\"0\" restart=\"true\"/>\n"
done
printf '%b</module>\n' "$attributes" > "$content/server/attributes.xml"

echo "$version" > "$content/version"

# the stand-in client
classes="$(mktemp -d)"
trap 'rm -rf "$classes"' EXIT
"${bin}javac" -d "$classes/out" -cp "$project/target/launcher.jar" $(find "$project/stubs/client" -name '*.java')
"${bin}jar" cf "$content/client/client.jar" -C "$classes/out" .
sign "$content/client/client.jar"

# one module: a zip of a couple of text files
mkdir -p "$classes/module/docs"
echo "Stand-in module file, version $version" > "$classes/module/docs/readme.txt"
echo "Second stand-in module file" > "$classes/module/docs/notes.txt"
rm -f "$content/modules/docs.zip"
"${bin}jar" cfM "$content/modules/docs.zip" -C "$classes/module" docs

echo "Content built in $content (version $version); trust $content/server/server.cer in the launcher"
