#!/usr/bin/env bash
# Lays out the stand-in "BrOffice 3.3" installation in this folder over Debian's LibreOffice: links
# program/classes/*.jar to the office's jars (links to files, since the scanner does not walk a linked
# folder). Run once after a checkout (.ci/run does); then point STFOFFICE_HOME at this folder.
set -eu
cd "$(dirname "$0")/program"
mkdir -p classes
for jar in juh jurt libreoffice officebean ridl unoil unoloader; do
    ln -sfn "/usr/lib/libreoffice/program/classes/$jar.jar" "classes/$jar.jar"
done
