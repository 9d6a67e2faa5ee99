/*
 * Selects whether StringCrypt.crypt encrypts or decrypts its input.
 */
package com.alvato.andtool;

public enum CryptMode {
    Encode,
    Decode
}
