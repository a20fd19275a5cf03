/*
 * Read-only evaluation order: ids of the order and its client, the order number and phone, and a
 * numeric status paired with its display name. Nothing here derives statusName from status.
 */
package com.solvatro.app.ejianlian.coach.bean;

public class EvaluationOrderBean {
    private long id;
    private long uid;
    private String orderNo;
    private String telephone;
    private int status;
    private String statusName;
    /**
     * "yes" when the client already has history archives, else "no".
     */
    private String old;

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getOld() {
        return old;
    }
}
