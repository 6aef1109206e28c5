// Stand-in for Facebook Conceal's SystemNativeCryptoLibrary: no native library, javax.crypto does the work.
package com.facebook.crypto.util;

/**
 * Empty, unlike Conceal's class, which loads its native libraries.
 */
public class SystemNativeCryptoLibrary {
}
