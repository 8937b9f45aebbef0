/*
 * Holds one bill entry as a trio of id, period and pay status that is read-only after
 * construction: the fields are set once in the constructor and only getters are exposed.
 */
package com.dorlarix.wtd.entity;

/**
 * 还款记录中的一条账单流水！
 * 
 */
public class RepaymentLogItem {
    public static final int STATUS_PAYED = 1; //已支付
    public static final int STATUS_NOT_PAYED = 0; //未支付

    private String credit_bill_id; //账单ID
    private String credit_bill_period; //账单周期
    /**
     * The constructor accepts any int here, not only STATUS_PAYED or STATUS_NOT_PAYED.
     */
    private int pay_status; //流水状态


    public RepaymentLogItem(String creditBillId, String creditBillPeriod, int payStatus) {
        this.credit_bill_id = creditBillId;
        this.credit_bill_period = creditBillPeriod;
        this.pay_status = payStatus;
    }

    public String getCreditBillId() {
        return credit_bill_id;
    }

    public String getCreditBillPeriod() {
        return credit_bill_period;
    }

    public int getPayStatus() {
        return pay_status;
    }
}
