/*
 * Read-only holder for a newer version's update note and download URL; no code here sets either
 * field, so both start null.
 */
package com.solvatro.app.ejianlian.coach.bean;

import java.io.Serializable;

/**
 * A newer app version, as the update check returns it.
 */
public class AppBean implements Serializable {
    private String updateNote;
    private String downloadUrl;

    public String getUpdateNote() {
        return updateNote;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
