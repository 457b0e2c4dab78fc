#!/bin/sh
# Starts the launcher from the folder that holds it (the program root). The script passes its own
# path first, since a restart and a secondary start run that argument again.
root="$(cd "$(dirname "$0")" && pwd)"
self="$root/$(basename "$0")"
if [ -n "$JAVA_HOME" ]; then java_bin="$JAVA_HOME/bin"; else java_bin="$(dirname "$(readlink -f "$(command -v java)")")"; fi
cd "$root" || exit 1
# the maximum memory set in Settings (megabytes)
memory="$(sed -n 's/^memory\.max=\([0-9][0-9]*\).*/\1/p' settings.properties 2>/dev/null)"
exec "$java_bin/java" ${memory:+-Xmx${memory}m} -Djvm.bin.path="$java_bin" -DkeystoreLocation=trusted.keystore \
    -jar "$root/launcher.jar" "$self" "$@"
