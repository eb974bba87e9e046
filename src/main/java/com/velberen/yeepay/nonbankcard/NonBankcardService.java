/*
 * Declares NonBankcardService, an empty class with no fields or methods.
 */
package com.velberen.yeepay.nonbankcard;

public class NonBankcardService {
}
