package com.dorlarix.wtd.entity;

/** A reply whose data nobody reads: code and msg only. */
public class ShippingResp extends Resp {
}
