#!/usr/bin/env bash
# Stand-in for a vendor PKCS#11 token (not project code). It creates a fresh SoftHSM2 token
# "msign-test" (user PIN 1234) holding two RSA keys with their certificates, issued by a small CA
# made here with openssl, whose certificate is on the token too: "signer" (key usage
# digitalSignature and nonRepudiation) and "auth" (digitalSignature only). SoftHSM2's library is then linked under the SafeNet device's
# vendor library name in a mount point of its library finder, so SafenetCertificateDeviceMac finds
# and loads it as it would the vendor's.
# Usage: bash stubs/softhsm/setup.sh [folder for the CA, key and certificates, default /tmp/msign-token]
set -euo pipefail
out=${1:-/tmp/msign-token}
lib=$(dpkg -L libsofthsm2 | grep '/libsofthsm2\.so$' | head -1)
mkdir -p "$out"
cd "$out"

softhsm2-util --delete-token --token msign-test >/dev/null 2>&1 || true
softhsm2-util --init-token --free --label msign-test --so-pin 4321 --pin 1234 >/dev/null

openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.pem -days 3650 -subj "/CN=mSign Test CA/O=mSign Next Test/C=PT" \
    -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign" 2>/dev/null
# name|id|subject|key usage
while IFS='|' read -r name id subject usage; do
    openssl req -newkey rsa:2048 -nodes -keyout $name.key -out $name.csr -subj "$subject" 2>/dev/null
    printf 'keyUsage=critical,%s\n' "$usage" > $name.ext
    openssl x509 -req -in $name.csr -CA ca.pem -CAkey ca.key -CAcreateserial -days 730 -extfile $name.ext -out $name.pem 2>/dev/null
    openssl pkcs8 -topk8 -nocrypt -in $name.key -out $name.p8
    openssl x509 -in $name.pem -outform der -out $name.der
    softhsm2-util --import $name.p8 --token msign-test --label $name --id $id --pin 1234 >/dev/null
    pkcs11-tool --module "$lib" --token-label msign-test --login --pin 1234 --write-object $name.der --type cert --id $id --label $name >/dev/null
done <<KEYS
signer|01|/C=PT/O=mSign Next Test/serialNumber=BI123456789/CN=Test Signer|digitalSignature,nonRepudiation
auth|03|/C=PT/O=mSign Next Test/serialNumber=BI123456789/CN=Test Signer Authentication|digitalSignature
KEYS
openssl x509 -in ca.pem -outform der -out ca.der
pkcs11-tool --module "$lib" --token-label msign-test --login --pin 1234 --write-object ca.der --type cert --id 02 --label ca >/dev/null

ln -sf "$lib" /usr/local/lib/libeTPkcs11.dylib
