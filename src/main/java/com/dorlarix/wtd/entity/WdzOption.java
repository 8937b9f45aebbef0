/*
 * Declares no fields or methods, so its instances hold no data.
 */
package com.dorlarix.wtd.entity;

public class WdzOption {

}
