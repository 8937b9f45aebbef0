/*
 * Declares an empty class with no members in the adapter package.
 */
package com.dorlarix.wtd.adapter;

public class CartGoodsListAdapter {}
