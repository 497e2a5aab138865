#!/usr/bin/env bash
# Starts the stand-in hosts that the program and its tests need here (none of them is project code),
# runs the given command with them, then stops what it started:
#  - an Xvfb display (:99 unless DISPLAY names a running one) with the trayer system tray;
#  - a D-Bus session with gvfs, so that GTK (and Java's Desktop) can hand URLs and files on;
#  - opener/record-open as the desktop's browser and file opener (see opener/install.sh);
#  - a SoftHSM2 token in place of a vendor's PKCS#11 token (see softhsm/setup.sh);
#  - pcscd with the vpcd virtual reader holding the virtual citizen card (see citizencard/start.sh).
# Usage: bash stubs/hosts.sh <command...>
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
started=()
trap 'bash "$here/citizencard/stop.sh"; kill "${started[@]}" 2>/dev/null || true; wait' EXIT

export DISPLAY=${DISPLAY:-:99}
if ! xdpyinfo >/dev/null 2>&1; then
    Xvfb "$DISPLAY" -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
    started+=($!)
    for _ in $(seq 50); do xdpyinfo >/dev/null 2>&1 && break; sleep 0.1; done
fi
if ! pgrep -x trayer >/dev/null; then
    trayer --edge top --align right >/dev/null 2>&1 &
    started+=($!)
    sleep 1
fi
sh "$here/opener/install.sh"
bash "$here/softhsm/setup.sh"
bash "$here/citizencard/start.sh"

dbus-run-session -- "$@"
