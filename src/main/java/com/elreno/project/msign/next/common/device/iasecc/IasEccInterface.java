/*
 * Declares the operations a smart-card client offers, with no implementation here. They cover the
 * connection (connect, disconnect), PIN checks and retry reset, hashing and signing that return
 * byte arrays, selecting files by path (returning an int), and reading either raw bytes or typed
 * file objects. Most file types come as a select/read pair; several take an origin_dir argument
 * and readEF_OD takes an application path. Every operation may throw CardException, and those that
 * select or read files also declare FileNotFoundException.
 */
package com.elreno.project.msign.next.common.device.iasecc;

import com.elreno.components.smartcard.CardException;

import java.io.FileNotFoundException;

import javax.security.auth.login.FailedLoginException;

public interface IasEccInterface {

	//IASECC Specific
	public abstract void connect() throws CardException;

	public abstract void disconnect() throws CardException;

	/**
	 * The PIN is passed as a char[], so the caller can overwrite it after the call, which a String
	 * would not allow. FailedLoginException is declared apart from CardException, so callers can
	 * catch the two in separate blocks.
	 */
	public abstract void verify(String pinId, char[] pin) throws CardException, FailedLoginException;

	public abstract void resetRetryCounter(String pinId) throws CardException;

	public abstract byte[] psoHash(byte[] data, String algorithm) throws CardException;

	public abstract byte[] psoComputeDigitalSignature(byte[] data) throws CardException;
	
	//General
	public abstract int select(byte pathType, byte selectControl, String path) throws FileNotFoundException, CardException;
	
	public abstract int selectRoot() throws FileNotFoundException, CardException;

	public abstract int selectEF(String path) throws FileNotFoundException, CardException;

	public abstract byte[] readEF(String path) throws FileNotFoundException, CardException;
	
	//EF_ATR
	public abstract int selectEF_ATR() throws FileNotFoundException, CardException;

	public abstract EF_ATR readEF_ATR() throws FileNotFoundException, CardException;
	
	//EF_DIR
	public abstract int selectEF_DIR() throws FileNotFoundException, CardException;

	public abstract EF_DIR readEF_DIR() throws FileNotFoundException, CardException;

	//EF_CIAInfo
	public abstract int selectDF_CIA(String aid) throws FileNotFoundException, CardException;

	public abstract int selectEF_CIAInfo() throws FileNotFoundException, CardException;

	public abstract EF_CIAInfo readEF_CIAInfo() throws FileNotFoundException, CardException;

	//EF_OD
	public abstract int selectEF_OD() throws FileNotFoundException, CardException;

	public abstract EF_OD readEF_OD(String pkcs15AppPath) throws FileNotFoundException, CardException;

	//EF_AOD
	public abstract int selectEF_AOD(String origin_dir) throws FileNotFoundException, CardException;

	public abstract EF_AOD readEF_AOD(String origin_dir) throws FileNotFoundException, CardException;

	//EF_PrKD
	public abstract int selectEF_PrKD(String origin_dir) throws FileNotFoundException, CardException;

	public abstract EF_PrKD readEF_PrKD(String origin_dir) throws FileNotFoundException, CardException;

	//EF_PuKD
	public abstract int selectEF_PuKD(String origin_dir) throws FileNotFoundException, CardException;

	public abstract EF_PuKD readEF_PuKD(String origin_dir) throws FileNotFoundException, CardException;

	//EF_CD
	public abstract int selectEF_CD(String origin_dir) throws FileNotFoundException, CardException;

	public abstract EF_CD readEF_CD(String origin_dir) throws FileNotFoundException, CardException;

	//EF_DCOD
	public abstract int selectEF_DCOD(String origin_dir) throws FileNotFoundException, CardException;

	public abstract EF_DCOD readEF_DCOD(String origin_dir) throws FileNotFoundException, CardException;

	//EF_SKD
	public abstract int selectEF_SKD(String origin_dir) throws FileNotFoundException, CardException;

	public abstract EF_SKD readEF_SKD(String origin_dir) throws FileNotFoundException, CardException;
	
	//SIGN
	public abstract int selectADF() throws FileNotFoundException, CardException;

	/**
	 * The only read that takes an offset instead of a path.
	 */
	public abstract byte[] readBinary(int offset) throws CardException;

	public abstract byte[] getData(String dataObject) throws CardException;

	public abstract void mseRestore() throws CardException;

	public abstract void mseSet() throws CardException;
	
}
