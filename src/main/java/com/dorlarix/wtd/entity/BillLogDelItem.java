package com.dorlarix.wtd.entity;

/** A bill line: the same fields as a repayment line. */
public class BillLogDelItem extends AcctLogDelItem {
}
