/*
 * Declares an empty final class with no members.
 */
package com.quasania.locker;

public final class NetworkUtils {

}
