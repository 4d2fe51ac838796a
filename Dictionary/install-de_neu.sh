#!/bin/sh
# Makes Dictionary/de_neu.dic, the general German word list of the spell check, from Debian's
# wngerman (/usr/share/dict/ngerman, UTF-8) in ISO-8859-1, one word a line.
# Needs: apt-get install wngerman. Run from anywhere: sh Dictionary/install-de_neu.sh
set -e
cd "$(dirname "$0")"
iconv -f UTF-8 -t ISO-8859-1 /usr/share/dict/ngerman > de_neu.dic
