/*
 * Declares Payalipay, an empty class with no fields or methods.
 */
package com.velberen.pays;

public class Payalipay {
}
