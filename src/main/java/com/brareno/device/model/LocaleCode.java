/*
 * Maps four language codes to enum constants, with a lookup that falls back to English.
 */
package com.brareno.device.model;

public enum LocaleCode {
	KOR("ko"),
	ENG("en"),
	JPN("ja"),
	ZHO("zh");
	
	private final String languageCode;
	
	LocaleCode(String languageCode) {
		this.languageCode = languageCode;
	}
	
	public static LocaleCode getLocaleCodeByLanguageCode(String languageCode) {
		LocaleCode[] localeCodes = LocaleCode.values();
		for(LocaleCode localeCode : localeCodes) {
			// Exact, case-sensitive match, so null or unknown codes such as "fr" or "KO" give ENG.
			if(localeCode.languageCode.equals(languageCode)) {
				return localeCode;
			}
		}
		return ENG;
	}
	
	public String getLanguageCode() {
		return languageCode;
	}
}
