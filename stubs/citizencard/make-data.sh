#!/usr/bin/env bash
# Stand-in data for the virtual citizen card (not project code). It makes, with openssl, a small
# CA chain and one citizen's two certificates with their RSA keys, plus the PINs, in the folder
# that card.py loads: a root CA, a signature sub-CA and an authentication sub-CA; the signature
# certificate (key usage nonRepudiation) and the authentication certificate (digitalSignature),
# both for the citizen below. Files: root-ca.der sign-subca.der sign.der auth-subca.der auth.der
# (the five card files), sign-key.pem auth-key.pem (the card's private keys), pins (PIN per
# reference: 81 authentication, 82 signature, 83 address), and the CA keys.
# Usage: bash stubs/citizencard/make-data.sh [folder, default /tmp/msign-citizencard]
set -euo pipefail
out=${1:-/tmp/msign-citizencard}
mkdir -p "$out"
cd "$out"
# As on a card, the two certificates' subjects differ in their OU only
citizen="/C=PT/OU=%s/SN=Silva/GN=Maria/serialNumber=BI12345678/CN=Maria Silva"

# name|subject|issuer (empty: self-signed)|extensions
while IFS='|' read -r name subject issuer ext; do
    printf '%b\n' "$ext" > $name.ext
    openssl req -new -newkey rsa:2048 -nodes -keyout $name-key.pem -out $name.csr -subj "$subject" 2>/dev/null
    if [ -z "$issuer" ]; then
        openssl x509 -req -in $name.csr -signkey $name-key.pem -sha256 -days 3650 -set_serial 0x$(openssl rand -hex 8) \
            -extfile $name.ext -out $name.pem 2>/dev/null
    else
        openssl x509 -req -in $name.csr -CA $issuer.pem -CAkey $issuer-key.pem -sha256 -days 1825 -set_serial 0x$(openssl rand -hex 8) \
            -extfile $name.ext -out $name.pem 2>/dev/null
    fi
    openssl x509 -in $name.pem -outform der -out $name.der
    rm -f $name.csr $name.ext
done <<CERTS
root-ca|/C=PT/O=mSign Next Test/CN=Test Citizen Card Root CA||basicConstraints=critical,CA:TRUE\nkeyUsage=critical,keyCertSign,cRLSign\nsubjectKeyIdentifier=hash
sign-subca|/C=PT/O=mSign Next Test/CN=Test Citizen Card Signature Sub-CA|root-ca|basicConstraints=critical,CA:TRUE,pathlen:0\nkeyUsage=critical,keyCertSign,cRLSign\nsubjectKeyIdentifier=hash\nauthorityKeyIdentifier=keyid
auth-subca|/C=PT/O=mSign Next Test/CN=Test Citizen Card Authentication Sub-CA|root-ca|basicConstraints=critical,CA:TRUE,pathlen:0\nkeyUsage=critical,keyCertSign,cRLSign\nsubjectKeyIdentifier=hash\nauthorityKeyIdentifier=keyid
sign|$(printf "$citizen" "Qualified Signature")|sign-subca|basicConstraints=critical,CA:FALSE\nkeyUsage=critical,nonRepudiation\nsubjectKeyIdentifier=hash\nauthorityKeyIdentifier=keyid
auth|$(printf "$citizen" "Authentication")|auth-subca|basicConstraints=critical,CA:FALSE\nkeyUsage=critical,digitalSignature\nextendedKeyUsage=clientAuth\nsubjectKeyIdentifier=hash\nauthorityKeyIdentifier=keyid
CERTS

# PIN reference (hex, as in VERIFY's P2) = PIN
cat > pins <<PINS
81=1234
82=1111
83=0000
PINS
echo "citizen card data in $out"
