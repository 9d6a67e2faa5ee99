/*
 * Empty final class with no members or behavior.
 */
package com.alvato.pritools;

public final class EmptyHolder {
}
