package com.elreno.project.msign.next.core.service;

import com.elreno.project.msign.next.core.exception.BankCardReaderException;
import com.elreno.project.msign.next.core.model.BankData;

/**
 * Interface for the Bank card service
 *
 */
public interface BankCardReaderService {

    /**
     * Reads bank card data and returns the {@link BankData}
     *
     * @param bankRAWData
     * @return the {@link BankData}
     * @throws BankCardReaderException
     */
    BankData readBankCardData(String bankRAWData) throws BankCardReaderException;

}
