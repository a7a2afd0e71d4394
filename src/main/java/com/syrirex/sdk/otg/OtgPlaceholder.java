/*
 * Declares an empty package-private class with no members.
 */
package com.syrirex.sdk.otg;

class OtgPlaceholder {
}
