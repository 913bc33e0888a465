package com.peldatra.libreria.vcard.util;

/**
 * Tag della vCards
 */
public class Tags 
{
	/**
	 * Nome completo del contatto
	 */
	public static final String FULLNAME = "FN";
	/**
	 * Generalita sul progressivo
	 */
	public static final String NAME = "N";
	/**
	 * Cognome
	 */
	public static final String SURNAME = "S";
	/**
	 * Nick name
	 */
	public static final String NICKNAME = "NICKNAME";
	/**
	 * Sito web
	 */
	public static final String WEB = "WEB";
	/**
	 * Compleanno
	 */
	public static final String BIRTHDAY = "BDAY";
}
