/*
 * Finds a PC/SC reader holding a card whose ATR matches a configured pattern, then reads the
 * card's IAS-ECC file structures to list applications, private-key references and X.509
 * certificates. The reader, the IasEccInterface, the EF_DIR and the per-application EF_OD list are
 * each filled once and then reused. Order matters: the IasEccInterface copies whatever reader is
 * cached when it is first built, so findCardTerminal (directly or through isCardPresent) must run
 * before any call that reads the card. Every read first reselects the application and then a CIA
 * directory, so each one starts from a known path.
 */
package com.elreno.project.msign.next.common.device.pcsc.impl;

import com.elreno.components.smartcard.ATR;
import com.elreno.components.smartcard.Card;
import com.elreno.components.smartcard.CardException;
import com.elreno.components.smartcard.CardTerminal;
import com.elreno.components.smartcard.CardTerminals;
import com.elreno.components.smartcard.TerminalFactory;
import com.elreno.project.msign.next.common.device.iasecc.EF_CD;
import com.elreno.project.msign.next.common.device.iasecc.EF_CIAInfo;
import com.elreno.project.msign.next.common.device.iasecc.EF_DIR;
import com.elreno.project.msign.next.common.device.iasecc.EF_OD;
import com.elreno.project.msign.next.common.device.iasecc.EF_PrKD;
import com.elreno.project.msign.next.common.device.iasecc.IASECCConstants;
import com.elreno.project.msign.next.common.device.iasecc.IasEccInterface;
import com.elreno.project.msign.next.common.device.iasecc.TLV;
import com.elreno.project.msign.next.common.device.iasecc.impl.IasEcc101InterfaceImpl;
import com.elreno.project.msign.next.common.device.pcsc.AuthObject;
import com.elreno.project.msign.next.common.device.pcsc.PCSCInterface;
import com.elreno.project.msign.next.common.device.pcsc.security.spi.PCSCCertificate;
import com.elreno.project.msign.next.common.device.pcsc.security.spi.PCSCPrivateKey;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PCSCInterfaceImpl implements PCSCInterface {

    private static final Logger LOGGER = LoggerFactory.getLogger(PCSCInterfaceImpl.class.getName());

    protected TerminalFactory terminalFactory = TerminalFactory.getDefault();

    protected Properties config;
    /**
     * Built once in the constructor from the rid and pix properties.
     */
    protected String cardADF;

    /**
     * Set by findCardTerminal; read only when the IasEccInterface is first created.
     */
    private CardTerminal cardTerminalCache;
    private IasEccInterface iaseccCache;
    private EF_DIR appCache;
    private List<EF_OD> appRefsCache;

    /**
     * The ADF is plain string concatenation, so rid "AA" and pix "BB" give "AABB", and a missing
     * property adds the literal text "null".
     */
    public PCSCInterfaceImpl(Properties config) {
        this.config = config;
        String rid = config.getProperty("rid");
        String pix = config.getProperty("pix");
        this.cardADF = rid + pix;
    }

    /**
     * Lazily created and then kept, so a reader found later is not passed to this instance.
     */
    public IasEccInterface getIasEccInterface() {
        if(iaseccCache == null) {
            iaseccCache = new IasEcc101InterfaceImpl(this.cardTerminalCache, this.cardADF);
        }
        return iaseccCache;
    }

    @Override
    public boolean isCardPresent() {
        CardTerminal cardTerminal = this.findCardTerminal();
        return (cardTerminal != null);
    }

    /**
     * Uses only the first CIA listed in EF_DIR. If the list is empty, or if any select or read
     * fails, the exception is logged and null is returned.
     */
    @Override
    public String getCardLabel() {
        IasEccInterface iasecc = this.getIasEccInterface();
        try {
            EF_DIR efDir;
            efDir = this.listApplications();
            EF_DIR.CIA cia = efDir.getCiaList().stream().findFirst().get();
            String aid = cia.getAid();
            iasecc.selectDF_CIA(aid);
            EF_CIAInfo ciaInfo = iasecc.readEF_CIAInfo();
            return ciaInfo.getLabel();
        } catch (Exception e) {
            LOGGER.warn(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public CardTerminal findCardTerminal() {

        // Refreshes the platform reader list first, so a reader attached since the last scan can
        // be found.
        clearTerminalList();

        // If atr.regexp.list is absent, split throws NullPointerException here, outside the try,
        // so it reaches the caller instead of yielding null. Commas with any surrounding
        // whitespace separate the patterns.
        String atrRegexp = config.getProperty("atr.regexp.list");
        List<String> atrRegexpList = Arrays.asList(atrRegexp.split("\\s*,\\s*"));

        CardTerminals cardTerminals = terminalFactory.terminals();

        try {
            List<CardTerminal> terminalList = cardTerminals.list(CardTerminals.State.CARD_PRESENT);
            this.cardTerminalCache = null;
            // Every listed reader is probed, and the break only leaves the pattern loop, so when
            // readers A and B both match, B is returned. An exception from any reader abandons the
            // whole scan and returns null.
            for(CardTerminal cardTerminal : terminalList) {
                Card card = null;
                try {
                    card = this.connect(cardTerminal);
                    ATR atr = card.getATR();
                    // Hex.encodeHexString produces lowercase digits, and matches() tests the whole
                    // string, so each pattern must describe the complete ATR in lowercase.
                    String hexAtr = Hex.encodeHexString(atr.getBytes());
                    for(String regexp : atrRegexpList) {
                        if(hexAtr.matches(regexp)) {
                            // The cache is reset before probing, so only a terminal matched on
                            // this call is returned.
                            this.cardTerminalCache = cardTerminal;
                            break;
                        }
                    }
                } finally {
                    // Runs whether or not the ATR matched, leaving no connection open; when
                    // connect itself failed, card is still null and nothing is closed.
                    this.diconnect(card);
                }
            }
            return this.cardTerminalCache;

        } catch (Exception e) {
            LOGGER.warn("Error during discovering with PCSC. Error: {}", e.getMessage(), e);
            return null;
        }

    }

    @Override
    public Card connect(CardTerminal cardTerminal) throws CardException {
        // The returned card stays connected until the caller passes it to diconnect.
        Card card = cardTerminal.connect("*");

        ATR atr = card.getATR();
        String hexAtr = Hex.encodeHexString(atr.getBytes());
        LOGGER.info("Card connected, ATR [{}]", hexAtr);

        return card;
    }

    @Override
    public void diconnect(Card card) throws CardException {
        if(card != null) {
            card.disconnect(true);
            LOGGER.info("Card disconnected");
        }
    }

    @Override
    public Map<String, PrivateKey> getPrivateKeys() throws CertificateException {

        // The TreeMap keeps the map sorted by key ID, and a key ID found in two applications keeps
        // only the later entry.
        Map<String, PrivateKey> result = new TreeMap<String, PrivateKey>();

        IasEccInterface iasecc = this.getIasEccInterface();
        try {
            EF_DIR efDir;
            efDir = this.listApplications();

            List<EF_OD> efOdList = this.listApplicationObjectRefs(efDir);
            for(EF_OD efOd : efOdList) {

                // Reselecting the ADF before the CIA directory resets the card path that the
                // previous application's reads left behind.
                iasecc.selectADF();
                iasecc.selectDF_CIA(efOd.getAid());

                String pathPrivateKeys = efOd.getPathPrivateKeys();
                EF_PrKD efPrKD = iasecc.readEF_PrKD(pathPrivateKeys);

                List<EF_PrKD.PrivKeyRef> privKeyRefs = efPrKD.getPrivKeyRefs();
                for(EF_PrKD.PrivKeyRef ref : privKeyRefs) {
                    String path = ref.getPath();
                    byte[] bytes = iasecc.readEF(path);
                    // Only files starting with tag 0x30 are parsed; any other file is skipped
                    // without notice, and an empty file throws, which fails the whole method.
                    if(bytes[0] == (byte) 0x30) {
                        TLV tlv = (TLV) TLV.Builder.fromBinary(bytes, IASECCConstants.STOP_TAGS_EF_PrKD);
                        List<TLV> values = (List<TLV>) tlv.getValue();
                        // Takes the first 0x30 child and, inside its nested TLV, the first 0x04
                        // tag; if either is missing, get() throws and the call fails.
                        TLV idTag = values.stream().filter(t -> t.getTag() == 0x30).findFirst().get();
                        // the 0x30 tag wraps a nested TLV whose value holds the attribute list
                        List<TLV> idList = (List<TLV>) ((TLV) idTag.getValue()).getValue();
                        TLV id  = idList.stream().filter(t -> t.getTag() == 0x04).findFirst().get();

                        // The hex of the 0x04 value becomes the map key and is also stored on the
                        // reference object.
                        ref.setKeyID(id.getHexStringValue());
                        PrivateKey pk = new PCSCPrivateKey(ref.getKeyID(), ref.getPath(), ref.getLabel());
                        String key = ref.getKeyID();
                        result.put(key, pk);
                    }
                }
            }

            return result;


        } catch (Exception e) {
            throw new CertificateException(e);
        }

    }

    @Override
    public Map<String, SecretKey> getSecretKeys() throws CertificateException {
        return null;
    }

    @Override
    public Map<String, Certificate> getCertificates() throws CertificateException {

        Map<String, Certificate> result = new TreeMap<String, Certificate>() {};

        IasEccInterface iasecc = this.getIasEccInterface();
        try {
            EF_DIR efDir;
            efDir = this.listApplications();

            List<EF_OD> efOdList = this.listApplicationObjectRefs(efDir);
            for(EF_OD efOd : efOdList) {

                iasecc.selectADF();
                iasecc.selectDF_CIA(efOd.getAid());

                String pathCertificates = efOd.getPathCertificates();
                EF_CD efCD = iasecc.readEF_CD(pathCertificates);
                List<EF_CD.CertRef> certRefs = efCD.getCertRefs();
                // The factory parses each file's bytes as an X.509 certificate; a single
                // unparsable file fails the whole listing.
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                for(EF_CD.CertRef ref : certRefs) {
                    byte[] bytes = iasecc.readEF(ref.getPath());
                    X509Certificate certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(bytes));
                    // Combining ID and path keeps two certificates that share an ID distinct: ID
                    // "01" at path "5000" gives "01.5000".
                    String key = ref.getCertID() + "." + ref.getPath();
                    PCSCCertificate value = new PCSCCertificate(ref.getCertID(), ref.getPath(), ref.getLabel(), certificate);
                    result.put(key, value);
                }
            }

            return result;


        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    @Override
    public Map<String, AuthObject> getAuthObjects() throws CertificateException {
        return null;
    }

    @Override
    public boolean verifyPin(int pinNumber, char[] pin) {
        return false;
    }

    @Override
    public int getPINTries(int pinNumber) {
        return 0;
    }

    @Override
    public void sign(String alias, char[] pin) {
    }

    @Override
    public boolean verify() {
        return false;
    }


    /**
     * Reads EF_DIR once, after selecting the application, and returns the same object on every
     * later call.
     */
    private EF_DIR listApplications() throws FileNotFoundException, CardException {
        if(this.appCache == null) {
            IasEccInterface iasecc = this.getIasEccInterface();
            iasecc.selectADF();
            this.appCache = iasecc.readEF_DIR();
        }
        return this.appCache;
    }

    /**
     * After the first call, the cached list is returned and the efDir argument is no longer
     * consulted. The list holds one EF_OD per CIA, in EF_DIR order.
     */
    private List<EF_OD> listApplicationObjectRefs(EF_DIR efDir) throws FileNotFoundException, CardException {
        if(this.appRefsCache == null) {
            IasEccInterface iasecc = this.getIasEccInterface();
            List<EF_DIR.CIA> ciaList = efDir.getCiaList();
            this.appRefsCache = new ArrayList<>();
            for(EF_DIR.CIA cia : ciaList) {
                String aid = cia.getAid();

                iasecc.selectADF();
                iasecc.selectDF_CIA(aid);

                EF_OD efOd = iasecc.readEF_OD(aid);

                this.appRefsCache.add(efOd);
            }
        }
        return this.appRefsCache;
    }

    // Re-establishes the PC/SC context via reflection so newly attached readers are listed
    private void clearTerminalList() {
        try {
            Class pcscterminal = Class.forName("sun.security.smartcardio.PCSCTerminals");
            Field contextId = pcscterminal.getDeclaredField("contextId");
            contextId.setAccessible(true);

            // A zero context ID is left alone, so this only replaces a context that is already
            // open, using user scope.
            if(contextId.getLong(pcscterminal) != 0L) {
                Class pcsc = Class.forName("sun.security.smartcardio.PCSC");
                Method SCardEstablishContext = pcsc.getDeclaredMethod("SCardEstablishContext", new Class[]{Integer.TYPE});
                SCardEstablishContext.setAccessible(true);

                Field SCARD_SCOPE_USER = pcsc.getDeclaredField("SCARD_SCOPE_USER");
                SCARD_SCOPE_USER.setAccessible(true);

                long newId = ((Long)SCardEstablishContext.invoke(pcsc, new Object[]{Integer.valueOf(SCARD_SCOPE_USER.getInt(pcsc))})).longValue();
                contextId.setLong(pcscterminal, newId);

                TerminalFactory factory = TerminalFactory.getDefault();
                CardTerminals terminals = factory.terminals();
                // Emptying the internal terminals map makes the next listing build fresh reader
                // objects under the new context.
                Field fieldTerminals = pcscterminal.getDeclaredField("terminals");
                fieldTerminals.setAccessible(true);

                Class classMap = Class.forName("java.util.Map");
                Method clearMap = classMap.getDeclaredMethod("clear", new Class[0]);
                clearMap.invoke(fieldTerminals.get(terminals), new Object[0]);
            }
        }
        catch (Exception e) {
            // A failure here is only logged, so the scan goes on with the existing reader list.
            LOGGER.error("Can't clear terminals list", e);
        }
    }


}
