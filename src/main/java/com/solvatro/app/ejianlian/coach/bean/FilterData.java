/*
 * Holds the three item lists that OrderFilterView shows under its date, type and pay tabs. Each
 * setter stores the given list itself, and each getter returns null until its setter has run.
 */
package com.solvatro.app.ejianlian.coach.bean;

import java.util.List;

/**
 * The items of a filter view's tabs.
 */
public class FilterData {
    private List<String> dateData;
    private List<String> typeData;
    private List<String> payData;

    public List<String> getDateData() {
        return dateData;
    }

    public void setDateData(List<String> dateData) {
        this.dateData = dateData;
    }

    public List<String> getTypeData() {
        return typeData;
    }

    public void setTypeData(List<String> typeData) {
        this.typeData = typeData;
    }

    public List<String> getPayData() {
        return payData;
    }

    public void setPayData(List<String> payData) {
        this.payData = payData;
    }
}
