#!/usr/bin/env bash
# Stand-in for the citizen card reader and card (not project code): stops the virtual card that
# start.sh started and pcscd if start.sh started it, by the pids it recorded.
# Usage: bash stubs/citizencard/stop.sh
run=/tmp/msign-citizencard-run
for name in card pcscd; do
    if [ -f "$run/$name.pid" ]; then
        kill "$(cat "$run/$name.pid")" 2>/dev/null || true
        rm -f "$run/$name.pid"
    fi
done
