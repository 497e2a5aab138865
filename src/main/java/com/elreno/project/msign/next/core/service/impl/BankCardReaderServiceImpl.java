/*
 * Turns a raw bank card string into a BankData: it rejects input without exactly three
 * underscores, parses the rest with BankCardDataParserImpl, then copies the parsed fields across.
 * Callers reach it through a single lazily created instance, since the constructor is private. The
 * account number and expiry are copied only when present; the other fields are copied as the
 * parser returns them.
 */
package com.elreno.project.msign.next.core.service.impl;

import com.elreno.components.bankcarddataparser.IBankCardDataParser;
import com.elreno.components.bankcarddataparser.impl.BankCardDataParserImpl;
import com.elreno.components.bankcarddataparser.type.BankCardData;
import com.elreno.project.msign.next.core.exception.BankCardReaderException;
import com.elreno.project.msign.next.core.model.BankData;
import com.elreno.project.msign.next.core.service.BankCardReaderService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.YearMonth;

import us.fatehi.creditcardnumber.AccountNumber;
import us.fatehi.creditcardnumber.ExpirationDate;

/**
 * Implementation of the Bank card service
 *
 */
public class BankCardReaderServiceImpl implements BankCardReaderService {

    private final static Logger LOGGER = LoggerFactory.getLogger(BankCardReaderServiceImpl.class);

    /**
     * Shared instance, null until the first call to getBankCardReaderService.
     */
    private static BankCardReaderServiceImpl bankCardReaderServiceImpl;

    private BankCardReaderServiceImpl() {
    }

    /**
     * Returns the {@link BankCardReaderServiceImpl}
     *
     * @return the {@link BankCardReaderServiceImpl}
     */
    public static synchronized BankCardReaderServiceImpl getBankCardReaderService() {
        // The getter is synchronized, so two threads cannot both see null here and build two
        // instances.
        if (bankCardReaderServiceImpl == null) {
            LOGGER.info("Init DeviceExtractorService");
            bankCardReaderServiceImpl = new BankCardReaderServiceImpl();
        }

        return bankCardReaderServiceImpl;
    }

    @Override
    public BankData readBankCardData(String bankRAWData) throws BankCardReaderException {

        // StringUtils.countMatches returns 0 for null, so null input also fails here with
        // INVALID_DATA_FORMAT; for example "a_b_c_d" has three matches and passes, while "a_b" has
        // one and is rejected.
        if (StringUtils.countMatches(bankRAWData, "_") != 3) {
            LOGGER.error("Invalid bank card data format");
            throw new BankCardReaderException(BankCardReaderException.ExceptionCode.INVALID_DATA_FORMAT,"Invalid bank card data format");
        }

        // A new parser is built for each call, so nothing is kept between reads.
        IBankCardDataParser bankCardDataParser = new BankCardDataParserImpl();
        BankCardData bankCard = bankCardDataParser.parseRawTrackDataToBankData(bankRAWData);

        // A string that passes the underscore check but cannot be parsed is reported with the
        // separate INVALID_DATA code.
        if (bankCard == null) {
            LOGGER.error("Invalid bank card data response (bankCard = null)");
            throw new BankCardReaderException(BankCardReaderException.ExceptionCode.INVALID_DATA,"Invalid bank card data");
        }

        BankData bankData = new BankData();
        AccountNumber primaryAccountNumber = bankCard.getPrimaryAccountNumber();
        if (primaryAccountNumber != null) {
            bankData.setPrimaryAccountNumber(primaryAccountNumber.getAccountNumber());
        }

        bankData.setCardHolderName(bankCard.getCardHolderName());

        ExpirationDate expirationDate = bankCard.getExpirationDate();
        // Either the wrapper or its YearMonth may be null; in both cases year and month stay
        // unset.
        if (expirationDate != null) {
            YearMonth expirationDateYearMonth = expirationDate.getExpirationDate();
            if (expirationDateYearMonth != null) {
                bankData.setExpiryDateYear(expirationDateYearMonth.getYear());
                // getMonthValue gives 1 to 12, not a zero-based month.
                bankData.setExpiryDateMonth(expirationDateYearMonth.getMonthValue());
            }
        }

        bankData.setIssuerIdentificationNumber(bankCard.getIssuerIdentifier());

        bankData.setIssuerName(bankCard.getIssuerName());

        bankData.setBban(bankCard.getBban());

        bankData.setIban(bankCard.getIban());

        bankData.setBicSwift(bankCard.getBicSwift());

        bankData.setCountryCode(bankCard.getCountryCode());

        return bankData;
    }
}
