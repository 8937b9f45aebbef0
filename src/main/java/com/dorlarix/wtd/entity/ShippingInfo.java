package com.dorlarix.wtd.entity;

public class ShippingInfo {

}
