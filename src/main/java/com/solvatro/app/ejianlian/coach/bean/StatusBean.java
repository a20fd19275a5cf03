/*
 * Base bean carrying the server's status string, exposed through a getter only.
 */
package com.solvatro.app.ejianlian.coach.bean;

public class StatusBean {
    private String status;

    public String getStatus() {
        return status;
    }
}
