#!/usr/bin/env bash
# Stand-in for Java Web Start, the host that runs STFOffice's JNLP (Debian's IcedTea-Web cannot run
# it on Java 17: see README, "STFOffice"). Does the host's part only: reads the JNLP (a file, or a
# URL fetched with the curl cookie file of $COOKIES), downloads its jars and starts its main class
# with its java-vm-args and <argument>s. javax.jnlp comes from icedtea-netx, as under javaws; its
# SingleInstanceService from WebStartStub.java: a later start of the same application (codebase and
# main class) hands its <argument>s to the running one and ends.
# Usage: webstart.sh <JNLP file or URL>
set -euo pipefail
pasta=$(mktemp -d)
trap 'rm -rf "$pasta"' EXIT
if [ -f "$1" ]; then cp "$1" "$pasta/app.jnlp"; else curl -fsS -b "${COOKIES:-/dev/null}" -o "$pasta/app.jnlp" "$1"; fi
atributo() { sed -n "s/.*$1=\"\([^\"]*\)\".*/\1/p" "$pasta/app.jnlp" | head -1; }
desescapa() { sed 's/&lt;/</g; s/&gt;/>/g; s/&quot;/"/g; s/&apos;/'"'"'/g; s/&amp;/\&/g'; }
codebase=$(atributo codebase)
classpath=/usr/share/icedtea-web/javaws.jar
while read -r href; do
    case "$href" in http*://*) url=$href ;; *) url=$codebase$href ;; esac
    curl -fsS -o "$pasta/${href##*/}" "$url"
    classpath=$classpath:$pasta/${href##*/}
done < <(sed -n 's/.*<jar href="\([^"]*\)".*/\1/p' "$pasta/app.jnlp" | desescapa)
mapfile -t argumentos < <(sed -n 's/.*<argument>\(.*\)<\/argument>.*/\1/p' "$pasta/app.jnlp" | desescapa)
# shellcheck disable=SC2046
java $(atributo java-vm-args) -cp "$classpath" "$(dirname "$0")/WebStartStub.java" \
    "$codebase" "$(atributo main-class)" "${argumentos[@]}"
