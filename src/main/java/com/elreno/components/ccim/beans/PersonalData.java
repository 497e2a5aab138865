/*
 * Turns a fixed-layout personal-data byte record into text fields, a three-line MRZ string, a
 * photo and an address, and reports whether data is present through a loaded flag. fillData cuts
 * each field out of its own byte range with InteractionMethods.stringFromCard, which decodes UTF-8
 * up to the first zero byte or the range end, and then marks the object loaded. Calling
 * setLoaded(false) resets every field through cleanAll, while setLoaded(true) only sets the flag.
 * toString prints all text fields and then the address, if one is set.
 */
package com.elreno.components.ccim.beans;

import com.elreno.components.ccim.commons.InteractionMethods;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Contains all the personal data read from the card.
 */
public class PersonalData {

    private String issuingEntity;
    private String country;
    private String docType;
    private String docNumber;
    private String pan;
    private String docVersion;
    private String issuanceDate;
    private String requestOffice;
    private String expiryDate;
    private String surname;
    private String name;
    private String sex;
    private String nationality;
    private String birthday;
    private String height;
    private String motherSurname;
    private String motherName;
    private String fatherSurname;
    private String fatherName;
    private String additionalInfo;
    private String numBI;
    private String numNIF;
    private String numSS;
    private String numSNS;
    /**
     * Stays null until setPhoto gives it a copy of the caller's array; cleanAll sets it back to
     * null.
     */
    private byte[] photo = null;
    private String mrz;
    private AddressData address;
    /**
     * True only after fillData receives a non-empty array or a caller passes true to setLoaded;
     * false after a reset.
     */
    private boolean loaded = false;

    /**
     * A null or empty array changes nothing, not even the loaded flag. A non-empty array must
     * reach byte 1372, because the MRZ reads end there. Each field comes from its range [begin,
     * end) and stops at the first 0x00. For example, sex covers bytes 570 to 571: bytes 'M', 0x00
     * give "M", and a zero at byte 570 gives "".
     */
    public final void fillData(byte[] persInfo) throws UnsupportedEncodingException {
        if (persInfo != null && persInfo.length > 0) {
            this.issuingEntity = InteractionMethods.stringFromCard(persInfo, 0, 40);
            this.country = InteractionMethods.stringFromCard(persInfo, 40, 120);
            this.docType = InteractionMethods.stringFromCard(persInfo, 120, 154);
            this.docNumber = InteractionMethods.stringFromCard(persInfo, 154, 182);
            this.pan = InteractionMethods.stringFromCard(persInfo, 182, 214);
            this.docVersion = InteractionMethods.stringFromCard(persInfo, 214, 230);
            this.issuanceDate = InteractionMethods.stringFromCard(persInfo, 230, 250);
            this.requestOffice = InteractionMethods.stringFromCard(persInfo, 250, 310);
            this.expiryDate = InteractionMethods.stringFromCard(persInfo, 310, 330);
            this.surname = InteractionMethods.stringFromCard(persInfo, 330, 450);
            this.name = InteractionMethods.stringFromCard(persInfo, 450, 570);
            this.sex = InteractionMethods.stringFromCard(persInfo, 570, 572);
            this.nationality = InteractionMethods.stringFromCard(persInfo, 572, 578);
            this.birthday = InteractionMethods.stringFromCard(persInfo, 578, 598);
            this.height = InteractionMethods.stringFromCard(persInfo, 598, 606);
            this.numBI = InteractionMethods.stringFromCard(persInfo, 606, 624);
            this.motherSurname = InteractionMethods.stringFromCard(persInfo, 624, 744);
            this.motherName = InteractionMethods.stringFromCard(persInfo, 744, 864);
            this.fatherSurname = InteractionMethods.stringFromCard(persInfo, 864, 984);
            this.fatherName = InteractionMethods.stringFromCard(persInfo, 984, 1104);
            this.numNIF = InteractionMethods.stringFromCard(persInfo, 1104, 1122);
            this.numSS = InteractionMethods.stringFromCard(persInfo, 1122, 1144);
            this.numSNS = InteractionMethods.stringFromCard(persInfo, 1144, 1162);
            // This range ends at 1372, the same byte where the third MRZ line ends, so the MRZ
            // bytes from 1282 onward fall inside it.
            this.additionalInfo = InteractionMethods.stringFromCard(persInfo, 1162, 1372);

            // The MRZ lines are read differently from the other fields. Each is a fixed 30-byte
            // slice at 1282, 1312 and 1342, decoded with the platform default charset rather than
            // UTF-8. trim() strips leading and trailing characters up to U+0020, which include
            // zero bytes, instead of stopping at the first zero.
            String mrz0 = new String(persInfo, 1282, 30, Charset.defaultCharset()).trim();
            String mrz1 = new String(persInfo, 1312, 30, Charset.defaultCharset()).trim();
            String mrz2 = new String(persInfo, 1342, 30, Charset.defaultCharset()).trim();
            // Three lines joined by '\n'. A slice that is entirely blank still adds an empty line,
            // so the string always holds two newlines.
            this.mrz = mrz0 + '\n' + mrz1 + '\n' + mrz2;

            // Passing true only sets the flag, so the fields just read are not cleared.
            setLoaded(true);
        }
    }

    public final String getIssuingEntity() {
        return issuingEntity;
    }

    public final String getCountry() {
        return country;
    }

    public final String getDocType() {
        return docType;
    }

    public final String getDocNumber() {
        return docNumber;
    }

    public final String getPan() {
        return pan;
    }

    public final String getDocVersion() {
        return docVersion;
    }

    public final String getIssuanceDate() {
        return issuanceDate;
    }

    public final String getRequestOffice() {
        return requestOffice;
    }

    public final String getExpiryDate() {
        return expiryDate;
    }

    public final String getSurname() {
        return surname;
    }

    public final String getName() {
        return name;
    }

    public final String getSex() {
        return sex;
    }

    public final String getNationality() {
        return nationality;
    }

    public final String getBirthday() {
        return birthday;
    }

    public final String getHeight() {
        return height;
    }

    public final String getMotherSurname() {
        return motherSurname;
    }

    public final String getMotherName() {
        return motherName;
    }

    public final String getFatherSurname() {
        return fatherSurname;
    }

    public final String getFatherName() {
        return fatherName;
    }

    public final String getAdditionalInfo() {
        return additionalInfo;
    }

    public final String getNumBI() {
        return numBI;
    }

    public final String getNumNIF() {
        return numNIF;
    }

    public final String getNumSS() {
        return numSS;
    }

    public final String getNumSNS() {
        return numSNS;
    }

    public final String getMrz() {
        return mrz;
    }

    @Override
    public final String toString() {
        // Labels are in Portuguese. Father's name is printed before father's surname, which is the
        // reverse of the mother's order. The last line has no trailing newline, so the address
        // text follows "Outros dados" directly.
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("\n == PERSONAL DATA ==\n");
        sBuilder.append("Entidade de emissao = ").append(issuingEntity).append("\n");
        sBuilder.append("Pais = ").append(country).append("\n");
        sBuilder.append("Tipo de documento = ").append(docType).append("\n");
        sBuilder.append("Numero do documento = ").append(docNumber).append("\n");
        sBuilder.append("Pan = ").append(pan).append("\n");
        sBuilder.append("Versao do documento = ").append(docVersion).append("\n");
        sBuilder.append("Data de emissao = ").append(issuanceDate).append("\n");
        sBuilder.append("Local de pedido = ").append(requestOffice).append("\n");
        sBuilder.append("Data de expiracao = ").append(expiryDate).append("\n");
        sBuilder.append("Sobrenome = ").append(surname).append("\n");
        sBuilder.append("Nome = ").append(name).append("\n");
        sBuilder.append("Sexo = ").append(sex).append("\n");
        sBuilder.append("Nacionalidade = ").append(nationality).append("\n");
        sBuilder.append("Data nascimento = ").append(birthday).append("\n");
        sBuilder.append("Altura = ").append(height).append("\n");
        sBuilder.append("Numero BI = ").append(numBI).append("\n");
        sBuilder.append("Sobrenome da mae = ").append(motherSurname).append("\n");
        sBuilder.append("Nome da mae = ").append(motherName).append("\n");
        sBuilder.append("Nome do pai = ").append(fatherName).append("\n");
        sBuilder.append("Sobrenome do pai = ").append(fatherSurname).append("\n");
        sBuilder.append("Numero NIF = ").append(numNIF).append("\n");
        sBuilder.append("Numero SS = ").append(numSS).append("\n");
        sBuilder.append("Numero SNS = ").append(numSNS).append("\n");
        sBuilder.append("Outros dados = ").append(additionalInfo);
        if (getAddress() != null) {
            sBuilder.append(address.toString());
        }

        return sBuilder.toString();
    }

    /**
     * Only false triggers cleanAll. Setting false and then true leaves the object flagged loaded
     * while its text fields are empty strings.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        if (!loaded) {
            cleanAll();
        }
    }

    /**
     * The text fields become empty strings rather than null, so getters return "" after a reset.
     * mrz is cleared to an empty string as well.
     */
    private void cleanAll() {
        issuingEntity = "";
        country = "";
        docType = "";
        docNumber = "";
        pan = "";
        docVersion = "";
        issuanceDate = "";
        requestOffice = "";
        expiryDate = "";
        surname = "";
        name = "";
        sex = "";
        nationality = "";
        birthday = "";
        height = "";
        numBI = "";
        motherSurname = "";
        motherName = "";
        fatherSurname = "";
        fatherName = "";
        numNIF = "";
        numSS = "";
        numSNS = "";
        additionalInfo = "";
        mrz = "";
        // Unlike the text fields, the photo and address return to null, so callers must still
        // null-check getPhoto and getAddress after a reset.
        setPhoto(null);
        setAddress(null);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The clone means later changes to the caller's array do not reach the stored photo. getPhoto
     * returns the stored array itself, not a copy.
     */
    public void setPhoto(byte[] inputPhoto) {
        if (inputPhoto == null) {
            this.photo = null;
        } else {
            this.photo = inputPhoto.clone();
        }
    }

    public byte[] getPhoto() {
        return photo;
    }

    /**
     * The address is kept by reference, not copied, and null is accepted; toString skips a null
     * address.
     */
    public void setAddress(AddressData address) {
        this.address = address;
    }

    public AddressData getAddress() {
        return address;
    }

}
