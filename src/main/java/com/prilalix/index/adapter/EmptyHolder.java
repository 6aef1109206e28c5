/*
 * Declares a package-private class with no fields or methods.
 */
package com.prilalix.index.adapter;

class EmptyHolder{
}
