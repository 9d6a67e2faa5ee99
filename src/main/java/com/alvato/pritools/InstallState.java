/*
 * Whether an ad's package was found installed when AdParser parsed it.
 */
package com.alvato.pritools;

public enum InstallState {
    noInstall,
    Install
}
