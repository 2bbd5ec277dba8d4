/*
 * Holds one SMS entry in memory: an int id and six text fields for sender, body, date, type,
 * status and SIM. Each getter shares its field's name, and each setter returns this so several can
 * be chained in one expression. Nothing here parses or checks values; dates, types and statuses
 * stay as the strings given.
 */
package com.zalvonia.amarrechargebot.model;

public class SMSModel {
    private int id;
    private String smsSenderName;
    private String smsBody;
    private String smsDate;
    private String smsType;
    private String smsStatus;
    private String smsSim;

    /**
     * Stores each argument unchanged, nulls included. Six String parameters in a row mean a
     * swapped pair still compiles.
     */
    public SMSModel(int id, String smsSenderName, String smsBody, String smsDate, String smsType, String smsStatus, String smsSim) {
        this.id = id;
        this.smsSenderName = smsSenderName;
        this.smsBody = smsBody;
        this.smsDate = smsDate;
        this.smsType = smsType;
        this.smsStatus = smsStatus;
        this.smsSim = smsSim;
    }

    public int id() {
        return id;
    }

    public SMSModel setId(int id) {
        this.id = id;
        return this;
    }

    public String smsSenderName() {
        return smsSenderName;
    }

    public SMSModel setSmsSenderName(String smsSenderName) {
        this.smsSenderName = smsSenderName;
        return this;
    }

    public String smsBody() {
        return smsBody;
    }

    public SMSModel setSmsBody(String smsBody) {
        this.smsBody = smsBody;
        return this;
    }

    public String smsDate() {
        return smsDate;
    }

    public SMSModel setSmsDate(String smsDate) {
        this.smsDate = smsDate;
        return this;
    }

    public String smsType() {
        return smsType;
    }

    public SMSModel setSmsType(String smsType) {
        this.smsType = smsType;
        return this;
    }

    public String smsStatus() {
        return smsStatus;
    }

    public SMSModel setSmsStatus(String smsStatus) {
        this.smsStatus = smsStatus;
        return this;
    }

    public String smsSim() {
        return smsSim;
    }

    public SMSModel setSmsSim(String smsSim) {
        this.smsSim = smsSim;
        return this;
    }
}
