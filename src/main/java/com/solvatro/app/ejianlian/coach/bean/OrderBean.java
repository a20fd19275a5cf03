/*
 * Booked order as shown in order lists: number, client phone, the day as a yyyyMMdd string, start
 * and end times kept as strings, a numeric status and a type label. Status is the only field with
 * a setter, so it alone can change locally.
 */
package com.solvatro.app.ejianlian.coach.bean;

public class OrderBean {
    private long id;
    private String orderNo;
    private String telephone;
    /**
     * yyyyMMdd
     */
    private String day;
    private String startTime;
    private String endTime;
    private int status;
    private String type;

    public long getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getDay() {
        return day;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }
}
