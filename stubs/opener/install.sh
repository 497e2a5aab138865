#!/bin/sh
# Makes record-open (a stand-in, not project code) the desktop's default browser and file opener
# for this user: what Java's Desktop.browse and Desktop.open hand to GTK then lands in its record.
set -e
here=$(cd "$(dirname "$0")" && pwd)
apps=${XDG_DATA_HOME:-$HOME/.local/share}/applications
mkdir -p "$apps" "${XDG_CONFIG_HOME:-$HOME/.config}"
cat > "$apps/record-open.desktop" <<DESKTOP
[Desktop Entry]
Type=Application
Name=Open recorder
Exec=$here/record-open %u
MimeType=x-scheme-handler/http;x-scheme-handler/https;text/html;text/plain;text/x-log;
NoDisplay=true
DESKTOP
{
    echo "[Default Applications]"
    for type in x-scheme-handler/http x-scheme-handler/https text/html text/plain text/x-log; do
        echo "$type=record-open.desktop"
    done
} > "${XDG_CONFIG_HOME:-$HOME/.config}/mimeapps.list"
