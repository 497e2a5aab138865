#!/usr/bin/env bash
# Stand-in for the citizen card reader and card (not project code). It makes sure pcscd runs with
# Debian's vsmartcard-vpcd reader driver (registered in /etc/reader.conf.d/vpcd: readers
# "Virtual PCD 00 00" on port 35963 and "Virtual PCD 00 01" on 35964), builds fresh card data with
# make-data.sh, (re)starts card.py (the virtual citizen card, fresh PIN
# counters) in the first virtual reader, and waits until that reader holds the card. pcscd and
# the card stay running; their pids and logs are in /tmp/msign-citizencard-run; stop.sh stops them.
# Usage: bash stubs/citizencard/start.sh [data folder, default /tmp/msign-citizencard]
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
data=${1:-/tmp/msign-citizencard}
run=/tmp/msign-citizencard-run
mkdir -p "$run"

bash "$here/make-data.sh" "$data" >/dev/null

if ! opensc-tool --list-readers 2>/dev/null | grep -q "Virtual PCD 00 00"; then
    nohup pcscd --foreground > "$run/pcscd.log" 2>&1 &
    echo $! > "$run/pcscd.pid"
fi
for _ in $(seq 50); do
    opensc-tool --list-readers 2>/dev/null | grep -q "Virtual PCD 00 00" && break
    sleep 0.2
done

if [ -f "$run/card.pid" ] && kill -0 "$(cat "$run/card.pid")" 2>/dev/null; then
    kill "$(cat "$run/card.pid")"
    sleep 1
fi
nohup /usr/bin/python3 "$here/card.py" "$data" --port 35963 -v > "$run/card.log" 2>&1 &
echo $! > "$run/card.pid"

for _ in $(seq 50); do
    if opensc-tool --list-readers 2>/dev/null | grep -Eq "^0 +Yes +.*Virtual PCD 00 00"; then
        echo "citizen card in reader \"Virtual PCD 00 00\" (data $data, logs $run)"
        exit 0
    fi
    sleep 0.2
done
echo "the virtual citizen card did not show in the reader; see $run/card.log and $run/pcscd.log" >&2
exit 1
