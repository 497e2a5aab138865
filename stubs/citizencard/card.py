#!/usr/bin/python3
"""Stand-in for a Portuguese citizen card (not project code).

A virtual card for the vpcd reader, run by python3-virtualsmartcard's VirtualICC (the engine of
`vicc`), answering what the program's ccim IAS 0.7 service sends:
  SELECT by AID (the IAS 0.7 applet 60 46 32 FF 00 00 02), by FID (3F00, 5F00, EFxx, P2 0C),
  without FCI;
  READ BINARY with offsets (6282 when the file ends before Le, 6B00 past the end);
  VERIFY per PIN reference (81 authentication, 82 signature, 83 address; 3 tries): 9000, 63Cx
  with the tries left (the third wrong PIN answers 63C0), 6983 once blocked;
  MSE RESTORE (P1 73, SE 01 or 03), MSE SET DST (80 algorithm, 84 key reference);
  PSO HASH (90 A0, data 90 L digest) and PSO COMPUTE DIGITAL SIGNATURE (9E 9A): RSA PKCS#1 v1.5
  over the DigestInfo of the hash given, with the key of the reference (01 signature key, needs
  PIN 82, verified anew for each signature; 02 authentication key, needs PIN 81).
Anything else gets an ISO error (6D00, 6E00, 6A86, ...). Its file system is built at start from
the data folder that make-data.sh writes: 3F00 (named with the applet AID) / 5F00 / EF11 root CA,
EF0F signature sub-CA, EF08 signature certificate, EF10 authentication sub-CA, EF09
authentication certificate (fixed-size EFs: the DER certificate followed by zeros). Its ATR is the
first entry of atr.regexp.list in src/main/resources/citizencard-ccim.properties.
Usage: /usr/bin/python3 card.py [data folder] [--port 35963] [-v]
"""
import argparse
import importlib
import logging
import os
import sys
import time

# Debian's python3-virtualsmartcard installs its package off the default path.
sys.path.insert(0, "/usr/lib/python3/site-packages/virtualsmartcard")
# virtualsmartcard imports PyCrypto's "Crypto"; Debian's python3-pycryptodome is "Cryptodome".
for _sub in ("", ".Cipher", ".Hash", ".PublicKey", ".Util"):
    sys.modules["Crypto" + _sub] = importlib.import_module("Cryptodome" + _sub)

from Cryptodome.PublicKey import RSA  # noqa: E402
from virtualsmartcard.SWutils import SW, SwError  # noqa: E402
from virtualsmartcard.SmartcardFilesystem import DF, MF, TransparentStructureEF  # noqa: E402
from virtualsmartcard.VirtualSmartcard import Iso7816OS, VirtualICC  # noqa: E402

ATR = bytes.fromhex("3bff9600008131fe4380318065b085040120120fff829000d0")
AID = bytes.fromhex("604632ff000002")
PERSONAL_DF = 0x5F00
FILES = {0xEF11: "root-ca.der", 0xEF0F: "sign-subca.der", 0xEF08: "sign.der",
         0xEF10: "auth-subca.der", 0xEF09: "auth.der"}
# Certificate EFs have a fixed size, as on a card; the zeros after the certificate also keep the
# service's 256-byte chunked read from asking past the end when a DER length is a multiple of 256.
EF_SIZE = 2000
# key reference -> (key file, PIN reference that must be verified to use it)
KEYS = {0x01: ("sign-key.pem", 0x82), 0x02: ("auth-key.pem", 0x81)}
SIGN_PIN = 0x82
SECURITY_ENVIRONMENTS = (0x01, 0x03)
PIN_TRIES = 3
# MSE algorithm reference -> (digest length, DigestInfo prefix), RFC 8017 section 9.2
HASHES = {
    0x12: (20, bytes.fromhex("3021300906052b0e03021a05000414")),
    0x42: (32, bytes.fromhex("3031300d060960864801650304020105000420")),
    0x52: (48, bytes.fromhex("3041300d060960864801650304020205000430")),
    0x62: (64, bytes.fromhex("3051300d060960864801650304020305000440")),
}


def simple_tlvs(data):
    """One-byte tags and lengths, as the MSE and PSO data fields carry them."""
    tlvs, i = {}, 0
    while i < len(data):
        if i + 2 > len(data) or i + 2 + data[i + 1] > len(data):
            raise SwError(SW["ERR_INCORRECTPARAMETERS"])
        tlvs[data[i]] = data[i + 2:i + 2 + data[i + 1]]
        i += 2 + data[i + 1]
    return tlvs


class CardSecurity:
    """PINs with their tries counters, the security environment and the private keys."""

    def __init__(self, folder):
        self.pins = {}
        with open(os.path.join(folder, "pins")) as f:
            for line in f:
                if "=" in line:
                    ref, pin = line.strip().split("=", 1)
                    self.pins[int(ref, 16)] = pin.encode("ascii").ljust(8, b"\xff")
        self.tries = {ref: PIN_TRIES for ref in self.pins}
        self.keys = {}
        for ref, (name, pin_ref) in KEYS.items():
            with open(os.path.join(folder, name)) as f:
                self.keys[ref] = (RSA.import_key(f.read()), pin_ref)
        self.reset()

    def reset(self):
        self.verified = set()
        self.key = self.algorithm = self.digest = None

    def verify(self, p1, p2, data):
        if p1 != 0x00:
            raise SwError(SW["ERR_INCORRECTP1P2"])
        if p2 not in self.pins:
            raise SwError(SW["ERR_DATANOTFOUND"])
        if self.tries[p2] == 0:
            raise SwError(SW["ERR_AUTHBLOCKED"])
        if not data:  # no PIN: the state of the reference
            return (SW["NORMAL"] if p2 in self.verified else 0x63C0 | self.tries[p2]), b""
        if len(data) != 8:
            raise SwError(SW["ERR_WRONGLENGTH"])
        if data == self.pins[p2]:
            self.tries[p2] = PIN_TRIES
            self.verified.add(p2)
            return SW["NORMAL"], b""
        self.tries[p2] -= 1
        self.verified.discard(p2)
        return 0x63C0 | self.tries[p2], b""

    def manage_security_environment(self, p1, p2, data):
        if p1 & 0x0F == 0x03:  # RESTORE, P2 = security environment
            if data:
                raise SwError(SW["ERR_INCORRECTPARAMETERS"])
            if p2 not in SECURITY_ENVIRONMENTS:
                raise SwError(SW["ERR_DATANOTFOUND"])
            self.key = self.algorithm = self.digest = None
            return SW["NORMAL"], b""
        if p1 == 0x41 and p2 == 0xB6:  # SET for computation, digital signature template
            tlvs = simple_tlvs(data)
            algorithm, key = tlvs.get(0x80, b""), tlvs.get(0x84, b"")
            if len(algorithm) != 1 or len(key) != 1 or algorithm[0] not in HASHES:
                raise SwError(SW["ERR_INCORRECTPARAMETERS"])
            if key[0] not in self.keys:
                raise SwError(SW["ERR_DATANOTFOUND"])
            self.algorithm, self.key, self.digest = algorithm[0], key[0], None
            return SW["NORMAL"], b""
        raise SwError(SW["ERR_INCORRECTP1P2"])

    def perform_security_operation(self, p1, p2, data):
        if (p1, p2) == (0x90, 0xA0):  # HASH: the digest, given whole in tag 90
            if self.algorithm is None:
                raise SwError(SW["ERR_CONDITIONNOTSATISFIED"])
            tlvs = simple_tlvs(data)
            digest = tlvs.get(0x90)
            if len(tlvs) != 1 or digest is None or len(digest) != HASHES[self.algorithm][0]:
                raise SwError(SW["ERR_INCORRECTPARAMETERS"])
            self.digest = digest
            return SW["NORMAL"], b""
        if (p1, p2) == (0x9E, 0x9A):  # COMPUTE DIGITAL SIGNATURE over the hash given
            if data:
                raise SwError(SW["ERR_INCORRECTPARAMETERS"])
            if self.key is None or self.digest is None:
                raise SwError(SW["ERR_CONDITIONNOTSATISFIED"])
            key, pin_ref = self.keys[self.key]
            if pin_ref not in self.verified:
                raise SwError(SW["ERR_SECSTATUS"])
            size = (key.n.bit_length() + 7) // 8
            digest_info = HASHES[self.algorithm][1] + self.digest
            block = b"\x00\x01" + b"\xff" * (size - len(digest_info) - 3) + b"\x00" + digest_info
            signature = pow(int.from_bytes(block, "big"), key.d, key.n).to_bytes(size, "big")
            self.digest = None
            if pin_ref == SIGN_PIN:  # the signature PIN allows one signature
                self.verified.discard(pin_ref)
            return SW["NORMAL"], signature
        raise SwError(SW["ERR_INCORRECTP1P2"])


class CitizenCardOS(Iso7816OS):
    """ISO 7816 card: the library's file system and APDU handling with the commands above."""

    def __init__(self, folder):
        mf = MF(dfname=AID)
        personal = DF(parent=mf, fid=PERSONAL_DF)
        mf.append(personal)
        for fid, name in FILES.items():
            with open(os.path.join(folder, name), "rb") as f:
                der = f.read()
            personal.append(TransparentStructureEF(parent=personal, fid=fid,
                                                   data=der + bytes(max(0, EF_SIZE - len(der)))))
        self.security = CardSecurity(folder)
        Iso7816OS.__init__(self, mf, self.security, ins2handler={
            0xA4: self.select,
            0xB0: mf.readBinaryPlain,
            0xC0: self.getResponse,
            0x20: self.security.verify,
            0x22: self.security.manage_security_environment,
            0x2A: self.security.perform_security_operation,
        })

    def select(self, p1, p2, data):
        """The library's SELECT, answering no FCI: the service sends no Le and checks SW1 90."""
        if p2 & 0xF3 != 0x00:
            raise SwError(SW["ERR_INCORRECTP1P2"])
        self.mf.current = self.mf._selectFile(p1, p2, data)
        return SW["NORMAL"], b""

    def getATR(self):
        return ATR

    def powerUp(self):
        Iso7816OS.powerUp(self)
        self.security.reset()

    def reset(self):
        Iso7816OS.reset(self)
        self.security.reset()

    def execute(self, msg):
        if msg[:1] != b"\x00":
            return b"\x6e\x00"  # class not supported (no secure messaging, no channels)
        try:
            return Iso7816OS.execute(self, msg)
        except Exception:
            logging.exception("APDU %s", msg.hex())
            return b"\x6f\x00"


class CardInReader(VirtualICC):
    """VirtualICC connected to vpcd with this card instead of one of vicc's card types."""

    def __init__(self, card_os, host, port, wait=30):
        self.os, self.host, self.port, self.server_sock = card_os, host, port, None
        deadline = time.time() + wait
        while True:
            try:
                self.sock = self.connectToPort(host, port)
                break
            except OSError:
                if time.time() > deadline:
                    raise
                time.sleep(0.5)
        self.sock.settimeout(None)
        logging.info("Connected to vpcd at %s:%d", host, port)


def main():
    parser = argparse.ArgumentParser(description="Virtual citizen card (stand-in) for vpcd")
    parser.add_argument("folder", nargs="?", default="/tmp/msign-citizencard")
    parser.add_argument("--host", default="localhost")
    parser.add_argument("--port", type=int, default=35963, help="vpcd port (35963: first reader)")
    parser.add_argument("-v", "--verbose", action="store_true", help="log every APDU")
    args = parser.parse_args()
    logging.basicConfig(level=logging.INFO if args.verbose else logging.WARNING,
                        format="%(asctime)s [%(levelname)s] %(message)s")
    CardInReader(CitizenCardOS(args.folder), args.host, args.port).run()


if __name__ == "__main__":
    main()
