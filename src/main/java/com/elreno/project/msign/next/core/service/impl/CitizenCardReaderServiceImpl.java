/*
 * Reads a Portuguese citizen card through a smart card reader and turns the results into the
 * application's model objects: public personal data with an optional photo, the PIN-protected
 * address, and the signature certificate. Each public read method creates its own communication
 * handler and initialises it through initializeManager, using the reader-name pattern loaded once
 * from application properties. It then starts the card service and closes the handler in a finally
 * block. Library exceptions are translated into CitizenCardReaderException codes.
 * readCitizenCardPersonData combines the public-data and address reads, which use two separate
 * connections, and a debugMode system property replaces the whole read with fixed sample data.
 */
package com.elreno.project.msign.next.core.service.impl;

import com.google.gson.Gson;
import com.elreno.components.ccim.cc.prt.common.dto.address.AddressData;
import com.elreno.components.ccim.cc.prt.common.dto.address.AddressType;
import com.elreno.components.ccim.cc.prt.common.dto.address.DomesticAddressData;
import com.elreno.components.ccim.cc.prt.common.dto.address.ForeignAddressData;
import com.elreno.components.ccim.cc.prt.common.dto.citizen.CitizenData;
import com.elreno.components.ccim.cc.prt.common.exception.AppletSelectionException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidAddressDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCertificateDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCitizenDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCitizenPhotoDataException;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidPinFormatException;
import com.elreno.components.ccim.cc.prt.common.exception.PinBlockedException;
import com.elreno.components.ccim.cc.prt.common.exception.UnsupportedCitizenCardFile;
import com.elreno.components.ccim.cc.prt.common.exception.UnsupportedCitizenCardType;
import com.elreno.components.ccim.cc.prt.common.exception.WrongPinException;
import com.elreno.components.ccim.cc.prt.common.service.IPortugueseCitizenCardService;
import com.elreno.components.ccim.cc.prt.manager.service.PortugueseCitizenCardInteractionManager;
import com.elreno.components.ccim.common.exception.InvalidApduResponseException;
import com.elreno.project.msign.next.core.exception.CitizenCardReaderException;
import com.elreno.project.msign.next.core.exception.SmartCardCommunicationException;
import com.elreno.project.msign.next.core.model.CardData;
import com.elreno.project.msign.next.core.model.PersonAddressData;
import com.elreno.project.msign.next.core.model.PersonCardData;
import com.elreno.project.msign.next.core.model.PersonData;
import com.elreno.project.msign.next.core.model.PersonIdData;
import com.elreno.project.msign.next.core.model.PersonParentData;
import com.elreno.project.msign.next.core.model.PersonParentsData;
import com.elreno.project.msign.next.core.model.builder.CardDataBuilder;
import com.elreno.project.msign.next.core.model.builder.PersonAddressDataBuilder;
import com.elreno.project.msign.next.core.model.builder.PersonCardDataBuilder;
import com.elreno.project.msign.next.core.model.builder.PersonDataBuilder;
import com.elreno.project.msign.next.core.model.builder.PersonIdDataBuilder;
import com.elreno.project.msign.next.core.model.builder.PersonParentDataBuilder;
import com.elreno.project.msign.next.core.model.builder.PersonParentsDataBuilder;
import com.elreno.project.msign.next.core.service.CitizenCardReaderService;
import com.elreno.project.msign.next.core.util.AppProperties;
import com.elreno.project.msign.next.core.util.CitizinCardReaderUtil;
import com.elreno.project.msign.next.core.util.SmartCardCommunicationManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.smartcardio.CardException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CitizenCard reader service for Java implementation
 *
 */
public class CitizenCardReaderServiceImpl implements CitizenCardReaderService{
    private static final Logger LOGGER = LoggerFactory.getLogger(CitizenCardReaderServiceImpl.class);
    /**
     * Optional reader-name pattern, handed unchanged to commHandler.init on every connection. It
     * is null when the smart.card.reader.name.regex property is missing or blank.
     */
    private static Pattern SMART_CARD_READER_NAME_REGEX;
    static {
        // Read once when the class is loaded, so later changes to the property are not picked up
        // by this field.
        String smartCardReaderNameRegexStr = AppProperties.getAppProperties().getProperty("smart.card.reader.name.regex");
        // A value made only of whitespace counts as unset. Any other value is compiled untrimmed,
        // and an invalid expression makes Pattern.compile throw PatternSyntaxException during
        // class initialisation.
        if (smartCardReaderNameRegexStr != null && !smartCardReaderNameRegexStr.trim().isEmpty()) {
            SMART_CARD_READER_NAME_REGEX = Pattern.compile(smartCardReaderNameRegexStr);
        } else {
            SMART_CARD_READER_NAME_REGEX = null;
        }
    }

    /**
     * CitizenCard Reader Service unique instance
     */
    private static CitizenCardReaderServiceImpl citizenCardReaderServiceImpl;

    /**
     * Default private constructor
     */
    private CitizenCardReaderServiceImpl() {
    }

    /**
     * CitizenCard reader service Singleton implementation.
     *
     * @return a singleton citizenCard reader service instance
     */
    public static synchronized CitizenCardReaderServiceImpl getCitizenCardReaderService() {
        // Lazy creation inside a synchronized method, so concurrent first calls cannot produce two
        // instances. The instance holds no per-call state, because every read builds its own
        // handler.
        if (citizenCardReaderServiceImpl == null) {
            LOGGER.info("Init DeviceExtractorService");
            citizenCardReaderServiceImpl = new CitizenCardReaderServiceImpl();
        }
        return citizenCardReaderServiceImpl;
    }

    /**
     * Returns fixed sample data and is used only by the debugMode path. The two JSON texts differ
     * only by the addressData object, so the result carries address data exactly when readAddress
     * is true.
     */
    private PersonData dummyData(boolean readAddress) {
        String dummyData;
        if(readAddress) {
            dummyData =  "{\"personIdData\":{\"idDocNumber\":\"00000000 0 AA1\",\"taxNumber\":\"000000000\",\"socialSecurityNumber\":\"00000000000\",\"nationalHealthServiceNumber\":\"000000000\"}," +
                    "\"personCardData\":{\"givenName\":\"ANTONIO RICARDO\",\"surname\":\"MOREIRA LOPES\",\"gender\":\"M\",\"nationality\":\"PRT\",\"birthDate\":\"01 01 1989\",\"height\":\"1,85\",\"country\":\"PRT\"," +
                    "\"parents\":{\"father\":{\"givenName\":\"HENRIQUE JOSE\",\"surname\":\"FARIA LOPES\"},\"mother\":{\"givenName\":\"CLARA INES\",\"surname\":\"MOREIRA LOPES\"}}}," +
                    "\"cardData\":{\"docNumber\":\"00000000 0 AA1\",\"docType\":\"Cartão de Cidadão\",\"docVersion\":\"000.000.00\",\"emissionDate\":\"01 01 2014\",\"emissionEntity\":\"República Portuguesa\",\"requestLocation\":\"DIC Campus de Justiça Lisboa\",\"pan\":\"0000000000000000\",\"expiryDate\":\"01 01 2020\"}," +
                    "\"addressData\":{\"addressType\":\"N\",\"country\":\"PT\",\"districtNumber\":\"00\",\"districtDescription\":\"IPSUM\",\"countyNumber\":\"0000\",\"countyDescription\":\"LOREM IPSUM\",\"parishNumber\":\"000000\",\"parishDescription\":\"LOREM IPSUM DOLOR\",\"streetType\":\"R\",\"streetDescription\":\"RUA\",\"streetDesignation\":\"LOREM IPSUM DOLOR SIT AMET CONSECTETUR\",\"buildingAbbreviation\":\"\",\"building\":\"\",\"door\":\"Nº 0\",\"floor\":\"0º\",\"side\":\"A\",\"place\":\"ETIAM VEL EST \",\"locality\":\"VOLUTPAT\",\"postalCode\":\"0000\",\"postalCodeExtension\":\"000\",\"city\":\"TEMPOR\",\"addressGenNumber\":\"000000\"}," +
                    "\"otherData\":\"\"}";
        } else {
            dummyData = "{\"personIdData\":{\"idDocNumber\":\"00000000 0 AA1\",\"taxNumber\":\"000000000\",\"socialSecurityNumber\":\"00000000000\",\"nationalHealthServiceNumber\":\"000000000\"}," +
                    "\"personCardData\":{\"givenName\":\"ANTONIO RICARDO\",\"surname\":\"MOREIRA LOPES\",\"gender\":\"M\",\"nationality\":\"PRT\",\"birthDate\":\"01 01 1989\",\"height\":\"1,85\",\"country\":\"PRT\"," +
                    "\"parents\":{\"father\":{\"givenName\":\"HENRIQUE JOSE\",\"surname\":\"FARIA LOPES\"},\"mother\":{\"givenName\":\"CLARA INES\",\"surname\":\"MOREIRA LOPES\"}}}," +
                    "\"cardData\":{\"docNumber\":\"00000000 0 AA1\",\"docType\":\"Cartão de Cidadão\",\"docVersion\":\"000.000.00\",\"emissionDate\":\"01 01 2014\",\"emissionEntity\":\"República Portuguesa\",\"requestLocation\":\"DIC Campus de Justiça Lisboa\",\"pan\":\"0000000000000000\",\"expiryDate\":\"01 01 2020\"}," +
                    "\"otherData\":\"\"}";
        }

        // Gson maps JSON keys onto PersonData fields by name, so a model field with no matching
        // key stays at its default value in the sample.
        Gson gson = new Gson();
        return gson.fromJson(dummyData, PersonData.class);
    }

    /**
     * Method to request citizen card public and address data extraction (personal data and photo data)
     *
     * @param readPublicPersonData boolean parameter that request the reading of public personal data
     * @param readPhoto            boolean parameter that requests if the photo data shall be read
     * @param readAddress          boolean parameter that requests if the address data shall be read
     * @param addressPin           if the address data shall be read a pin is needed
     * @return {@link PersonData} response object
     * @throws CitizenCardReaderException exception throw in case of any error during the Citizen Card reading operation
     */
    @Override
    public PersonData readCitizenCardPersonData(boolean readPublicPersonData, boolean readPhoto, boolean readAddress, String addressPin) throws CitizenCardReaderException {
        // Any value of the debugMode system property, even an empty one, selects the sample data.
        // Every flag except readAddress is then ignored, the PIN is unused and no reader is
        // touched.
        if (System.getProperty("debugMode") != null) {
            return dummyData(readAddress);
        }

        // Rejected before any card access, because with all three flags false there is nothing to
        // read.
        if (!readPublicPersonData && !readAddress && !readPhoto) {
            LOGGER.error("Nothing to read. All read flags are false");
            throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_CONFIG, "Nothing to read, all method parameters are false");
        }

        LOGGER.info("Starting citizen card read operation...");
        // Starts empty so that an address-only read still has an object to attach the address to.
        // The photo is read only inside the public-data call, so the flags (false, true, false)
        // return this empty object without a photo.
        PersonData personData = new PersonData();

        if (readPublicPersonData) {
            // Replaces the empty object with a fully built one. This call opens and closes its own
            // card connection.
            personData = readCitizenCardPublicData(readPhoto);
        }

        if (readAddress) {
            // Opens a second, separate connection for the address, so the PIN is sent only after
            // the public data has been read and the first connection closed. A failure here
            // throws, and the public data already read is not returned.
            personData.setAddressData(readCitizenCardAddress(addressPin));
        }

        return personData;
    }

    /**
     * @param readPhoto boolean parameter that requests if the photo data shall be read
     * @return {@link PersonData} response object
     * @throws CitizenCardReaderException exception throw in case of any error during the Citizen Card reading operation
     */
    @Override
    public PersonData readCitizenCardPublicData(boolean readPhoto) throws CitizenCardReaderException {
        LOGGER.info("Retrieving citizen card personal data...");
        // A fresh handler is created for each call and is closed in the finally block whether the
        // read succeeds or fails.
        SmartCardCommunicationManagerImpl commHandler = new SmartCardCommunicationManagerImpl();
        CitizenData citizenData;
        // Stays null unless a photo is requested, and builderPersonData passes it through as it
        // is.
        byte[] photoData = null;
        try {
            // Reader or card lookup failures arrive here as CitizenCardReaderException, with the
            // codes chosen in initializeManager.
            PortugueseCitizenCardInteractionManager manager = initializeManager(commHandler);
            IPortugueseCitizenCardService portugueseCitizenCardService = manager.startCitizenCardService();
            citizenData =  portugueseCitizenCardService.getCitizenData();

            // A null record is treated as a failure because builderPersonData dereferences
            // citizenData for every field it copies.
            if (Objects.isNull(citizenData)) {
                LOGGER.error("Invalid personal data response (personalData = null)");
                throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_PUBLIC_DATA, "Invalid public data");
            }

            // The photo is a second read on the same card service, done only when the caller asks
            // for it.
            if (readPhoto) {
                //Retrieving Photo with JPEG2000 format
                byte[] photoDataJpeg2000 = portugueseCitizenCardService.getCitizenPhotoData().getPhoto();
                // A photo object without bytes gets its own error code rather than reaching the
                // converter.
                if (Objects.isNull(photoDataJpeg2000)) {
                    LOGGER.error("Invalid photo data response (photoData = null)");
                    throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_PHOTO_DATA, "Invalid photo data");
                }

                //Convert JPEG2000 to JPEG
                photoData = CitizinCardReaderUtil.convertJpeg2000ToJpeg(photoDataJpeg2000);
                // Logs the size of the converted JPEG, not the size of the JPEG2000 bytes from the
                // card.
                LOGGER.info("Citizen Card photo size {}", photoData.length);
            }
        } catch (InvalidApduResponseException | UnsupportedCitizenCardFile | AppletSelectionException e) {
            LOGGER.error("An exception were thrown when reading card public data", e);
            // APDU, card-file and applet selection errors are reported as INVALID_CONFIG.
            throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_CONFIG, "An exception were thrown when reading card public data", e);
        } catch (UnsupportedCitizenCardType e) {
            LOGGER.error("Unsupported citizen card type", e);
            // A card type the library does not support is reported as INVALID_CARD.
            throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_CARD, "Unsupported citizen card type", e);
        } catch (IOException | InvalidCitizenDataException | InvalidCitizenPhotoDataException e) {
            LOGGER.error("An exception were throw while converting photo data", e);
            // All three exception types map to INVALID_PHOTO_DATA, whichever of the two card reads
            // or the conversion raised them.
            throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_PHOTO_DATA, "An exception were throw while converting photo data", e);
        } finally {
            // Runs on success and on every exception path, so each call releases the reader before
            // it returns or throws.
            closeSmartCardConnection(commHandler);
        }
        LOGGER.info("Returning citizen card personal and photo data [{}]", readPhoto);

        // The model is built after the connection is closed, using only the data already held in
        // memory.
        return builderPersonData(citizenData, photoData);
    }

    /**
     * @param addressPin if the address data shall be read a pin is needed
     * @return {@link PersonAddressData} response object
     * @throws CitizenCardReaderException exception throw in case of any error during the Citizen Card reading operation
     */
    @Override
    public PersonAddressData readCitizenCardAddress(String addressPin) throws CitizenCardReaderException {
        LOGGER.info("Retrieving citizen card personal address data...");
        // A fresh handler is created per call and is closed in the finally block below.
        SmartCardCommunicationManagerImpl commHandler = new SmartCardCommunicationManagerImpl();
        // Filled only for domestic or foreign addresses. Any other address type leaves it
        // untouched, and build returns an address with no fields set.
        PersonAddressDataBuilder personAddressDataBuilder = PersonAddressDataBuilder.aPersonAddressData();
        try {
            PortugueseCitizenCardInteractionManager manager = initializeManager(commHandler);
            IPortugueseCitizenCardService portugueseCitizenCardService = manager.startCitizenCardService();
            // The PIN is checked after the card service has started, so an empty or null PIN still
            // opens a connection, which the finally block closes. StringUtils.isEmpty treats null
            // and "" alike, while a blank PIN such as " " is passed on to the card.
            if (StringUtils.isEmpty(addressPin)) {
                LOGGER.error("Invalid address pin (empty pin)");
                throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_ADDRESS_PIN, "Invalid Address pin (empty)");
            }
            // Sends the PIN to the card. Wrong, blocked and badly formatted PINs come back as the
            // exceptions caught below.
            AddressData addressData = portugueseCitizenCardService.getAddressData(addressPin);
            // A null response is rejected before the type switch, which would otherwise
            // dereference it.
            if (addressData == null) {
                LOGGER.error("Invalid address data response (address = null)");
                throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_ADDRESS_DATA, "Invalid address data");
            }
            // The reported type decides which subclass the data is cast to, so the cast relies on
            // getAddressType agreeing with the concrete class.
            if (addressData.getAddressType().equals(AddressType.DOMESTIC)) {
                DomesticAddressData domesticAddressData = (DomesticAddressData) addressData;
                // Domestic addresses carry the full street-level breakdown. The 4-digit and
                // 3-digit postal code parts go to postalCode and postalCodeExtension, so 1000-100
                // becomes 1000 and 100. The building type goes to buildingAbbreviation, its
                // description goes to building, and the enum name becomes addressType.
                personAddressDataBuilder
                        .withDistrictNumber(domesticAddressData.getDistrict())
                        .withDistrictDescription(domesticAddressData.getDistrictDescription())
                        .withCountry(domesticAddressData.getCountry())
                        .withParishNumber(domesticAddressData.getParish())
                        .withParishDescription(domesticAddressData.getParishDescription())
                        .withStreetType(domesticAddressData.getStreetType())
                        .withStreetDescription(domesticAddressData.getStreetTypeDescription())
                        .withStreetDesignation(domesticAddressData.getStreetName())
                        .withBuildingAbbreviation(domesticAddressData.getBuildingType())
                        .withBuilding(domesticAddressData.getBuildingTypeDescription())
                        .withDoor(domesticAddressData.getDoorNumber())
                        .withFloor(domesticAddressData.getFloorNumber())
                        .withSide(domesticAddressData.getSide())
                        .withPlace(domesticAddressData.getPlace())
                        .withPostalLocality(domesticAddressData.getPostalLocality())
                        .withPostalCode(domesticAddressData.getPostalCode4Digits())
                        .withPostalCodeExtension(domesticAddressData.getPostalCode3Digits())
                        .withLocality(domesticAddressData.getLocality())
                        .withAddressGenNumber(domesticAddressData.getAddressGenerationCode())
                        .withAddressType(domesticAddressData.getAddressType().name());
            } else if (addressData.getAddressType().equals(AddressType.FOREIGN)) {
                // Foreign addresses supply only five fields. The district, parish, street, door,
                // floor and postal extension fields stay unset in the builder.
                ForeignAddressData foreignAddressData = (ForeignAddressData) addressData;
                personAddressDataBuilder
                        .withAddressType(foreignAddressData.getAddressType().name())
                        .withAddressGenNumber(foreignAddressData.getAddressGenerationCode())
                        .withCountry(foreignAddressData.getCountry())
                        .withPostalCode(foreignAddressData.getPostalCode())
                        .withLocality(foreignAddressData.getLocality());
            }
        } catch (UnsupportedCitizenCardType | UnsupportedCitizenCardFile e) {
            LOGGER.error("Unsupported citizen card type", e);
            // Unsupported card types and unsupported card files both map to INVALID_CARD.
            throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_CARD, "Unsupported citizen card type", e);
        } catch (InvalidApduResponseException | AppletSelectionException e) {
            LOGGER.error("An exception were thrown when reading card public data", e);
            // APDU and applet selection errors map to INVALID_CONFIG, as in the public-data read.
            throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_CONFIG, "An exception were thrown when reading card public data", e);
        } catch(InvalidAddressDataException e){
            LOGGER.error("Invalid address data", e);
            // Address data the library cannot decode keeps its cause and maps to
            // INVALID_ADDRESS_DATA.
            throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_ADDRESS_DATA, "Invalid address data", e);
        } catch (PinBlockedException e) {
            // The three PIN outcomes are logged without a stack trace and rethrown without a
            // cause. A blocked PIN maps to LOCKED_ADDRESS_PIN, while format errors and wrong PINs
            // share INVALID_ADDRESS_PIN and differ only in their message.
            LOGGER.error("Address pin blocked");
            throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.LOCKED_ADDRESS_PIN, "Address pin blocked");
        } catch (InvalidPinFormatException e){
            LOGGER.error("Invalid address pin (format)");
            throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_ADDRESS_PIN, "Invalid Address pin (format)");
        } catch (WrongPinException e) {
            LOGGER.error("Wrong address pin.");
            throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_ADDRESS_PIN, "Wrong address pin");
        } finally {
            // Runs on every path, including the empty-PIN rejection, so the reader is released
            // before the result or error leaves.
            closeSmartCardConnection(commHandler);
        }

        // Reached only when no exception escaped the try block.
        return personAddressDataBuilder.build();
    }

    /**
     * @param pinAddress if the address data shall be read a pin is needed
     * @return {@link PersonAddressData} response object
     * @throws CitizenCardReaderException exception throw in case of any error during the Citizen Card reading operation
     */
    @Override
    public PersonAddressData readCitizenCardPersonAddressData(String pinAddress) throws CitizenCardReaderException {
        // Delegates unchanged to readCitizenCardAddress, so both interface methods share one
        // connection flow and one error mapping.
        return readCitizenCardAddress(pinAddress);
    }

    /**
     * @return {@link PersonData} response object
     * @throws CitizenCardReaderException exception throw in case of any error during the Citizen Card reading operation
     */
    @Override
    public PersonData readCitizenCardPerson() throws CitizenCardReaderException {
        // Reads public data without the photo, so the photo in the returned PersonData is null.
        return readCitizenCardPublicData(false);
    }

    /**
     * @return {@link Certificate} response object
     * @throws CitizenCardReaderException exception throw in case of any error during the Citizen Card reading operation
     */
    @Override
    public Certificate readSignatureCertificate() throws CitizenCardReaderException {
        LOGGER.info("Retrieving getting the signature certificate info...");
        // A fresh handler is created per call and is closed in the finally block.
        SmartCardCommunicationManagerImpl commHandler = new SmartCardCommunicationManagerImpl();
        try {
            // The X.509 factory is requested first, so an unavailable factory fails with
            // CertificateException before the card manager is initialised. The finally block still
            // runs.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            PortugueseCitizenCardInteractionManager manager = initializeManager(commHandler);
            IPortugueseCitizenCardService portugueseCitizenCardService = manager.startCitizenCardService();
            // The certificate bytes are parsed in memory. The resulting Certificate is returned
            // before the finally block closes the connection and does not need the connection
            // afterwards.
            return cf.generateCertificate(new ByteArrayInputStream(portugueseCitizenCardService.getSignatureCertificate()));
        } catch (CitizenCardReaderException e) {
            LOGGER.error("An exception were thrown when reading card", e);
            // Lookup errors from initializeManager are logged and rethrown as they are, keeping
            // their reader or card codes.
            throw e;
        } catch(UnsupportedCitizenCardType | UnsupportedCitizenCardFile e){
            LOGGER.error("Unsupported citizen card type", e);
            // Unsupported card types and files map to INVALID_CARD.
            throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_CARD, "Unsupported citizen card type", e);
        } catch (CertificateException | InvalidCertificateDataException e) {
            LOGGER.error("An exception were thrown when getting the sign certificate", e);
            // Parse failures and invalid certificate data from the card map to INVALID_CONFIG.
            throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_CONFIG, "An exception were thrown when getting the sign certificate", e);
        } catch (InvalidApduResponseException | AppletSelectionException e) {
            LOGGER.error("An exception were thrown when reading card", e);
            // Here APDU and applet selection errors map to INVALID_CARD, whereas the two data
            // reads map the same errors to INVALID_CONFIG.
            throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_CARD, "An exception were thrown when reading card", e);
        } finally {
            closeSmartCardConnection(commHandler);
        }
    }

    /**
     * Close failures are only logged, so an error while closing inside a finally block never
     * replaces the result or the exception already on its way out.
     */
    private static void closeSmartCardConnection(SmartCardCommunicationManagerImpl commHandler) {
        try {
            commHandler.close();
        } catch (CardException e) {
            LOGGER.error("An exception was thrown when closing smart card communication handler", e);
        }
    }

    /**
     * Spreads the flat card record over the nested model: identity numbers, holder and parent
     * names, and document details. The document number feeds both idDocNumber and the card's
     * docNumber. citizenData must be non-null, while photo may be null.
     */
    private PersonData builderPersonData(CitizenData citizenData, byte[] photo) {

        // The tax, social security and health numbers are copied as the card returns them, without
        // reformatting.
        PersonIdData personIdData = PersonIdDataBuilder.aPersonIdData()
                .withIdDocNumber(citizenData.getDocNumber())
                .withTaxNumber(citizenData.getTaxNumber())
                .withSocialSecurityNumber(citizenData.getSocialSecurityNumber())
                .withNationalHealthServiceNumber(citizenData.getNationalHealthNumber())
                .build();
        // Both parent objects are built unconditionally from whatever names the card holds.
        PersonParentData mother = PersonParentDataBuilder.aPersonParentData()
                .withGivenName(citizenData.getMotherGivenName())
                .withSurname(citizenData.getMotherSurname())
                .build();

        PersonParentData father = PersonParentDataBuilder.aPersonParentData()
                .withGivenName(citizenData.getFatherGivenName())
                .withSurname(citizenData.getFatherSurname())
                .build();

        PersonParentsData personParentsData = PersonParentsDataBuilder.aPersonParentsData()
                .withMother(mother)
                .withFather(father)
                .build();

        // Holder details and the parents object make up the person card section. The card's sex
        // field is stored as gender and the document country as country.
        PersonCardData personCardData = PersonCardDataBuilder.aPersonCardData()
                .withGivenName(citizenData.getGivenName())
                .withSurname(citizenData.getSurname())
                .withBirthDate(citizenData.getDateOfBirth())
                .withHeight(citizenData.getHeight())
                .withCountry(citizenData.getDocCountry())
                .withNationality(citizenData.getNationality())
                .withGender(citizenData.getSex())
                .withParents(personParentsData)
                .build();
        // Document metadata from the card, including issuance, expiry, issuing entity, request
        // office and PAN.
        CardData cardData = CardDataBuilder.aCardData()
                .withDocNumber(citizenData.getDocNumber())
                .withDocType(citizenData.getDocType())
                .withDocVersion(citizenData.getDocVersion())
                .withEmissionDate(citizenData.getDocIssuanceDate())
                .withEmissionEntity(citizenData.getDocIssuingEntity())
                .withRequestLocation(citizenData.getDocRequestOffice())
                .withPan(citizenData.getDocPAN())
                .withExpiryDate(citizenData.getDocExpiryDate())
                .build();


        // The card's additional info becomes otherData, and the photo bytes are passed through
        // unchanged.
        return PersonDataBuilder.aPersonData()
                .withPersonIdData(personIdData)
                .withCardData(cardData)
                .withPersonCardData(personCardData)
                .withPhoto(photo)
                .withOtherData(citizenData.getAdditionalInfo())
                .build();
    }

    /**
     * Initialises the caller's handler with the configured reader pattern and wraps it in the card
     * interaction manager. The caller keeps ownership of the handler and must close it, even when
     * this method throws.
     */
    private PortugueseCitizenCardInteractionManager initializeManager(SmartCardCommunicationManagerImpl commHandler) throws CitizenCardReaderException {
        try {
            commHandler.init(SMART_CARD_READER_NAME_REGEX);
            return new PortugueseCitizenCardInteractionManager(commHandler);
        } catch (SmartCardCommunicationException e) {
            // Maps communication codes: a missing reader becomes SMART_CARD_READER_NOT_FOUND, a
            // missing card becomes CARD_NOT_FOUND, and any other code becomes INVALID_CARD. Each
            // keeps the original message and cause.
            if (SmartCardCommunicationException.ExceptionCode.SMART_CARD_READER_NOT_FOUND.equals(e.getCode())) {
                throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.SMART_CARD_READER_NOT_FOUND, e.getMessage(), e);
            } else if (SmartCardCommunicationException.ExceptionCode.SMART_CARD_NOT_FOUND.equals(e.getCode())) {
                throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.CARD_NOT_FOUND, e.getMessage(), e);
            } else {
                throw new CitizenCardReaderException(CitizenCardReaderException.ExceptionCode.INVALID_CARD, e.getMessage(), e);
            }
        }
    }
}
