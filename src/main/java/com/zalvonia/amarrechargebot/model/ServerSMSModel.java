/*
 * Holds one SMS record with snake_case fields: an int id, an int status, and text fields including
 * the amount, sender number and transaction id. Like SMSModel, it has getters named after the
 * fields and setters that return this, but it has no parceling, no diff support and no conversion
 * to or from SMSModel. Amounts and timestamps are kept as strings, so any arithmetic or date
 * comparison must parse them first.
 */
package com.zalvonia.amarrechargebot.model;

public class ServerSMSModel {
    private int id;
    private String admin_id;
    private String sms_sender;
    /**
     * Kept as text with no numeric check, so a value such as "" or null reaches callers as is.
     */
    private String amount;
    private String from_number;
    private String trx_id;
    private String date_time;
    private String sms_body;
    /**
     * A raw int stored as given; the class gives it no meaning and checks no range.
     */
    private int status;
    private String created_at;
    private String updated_at;

    /**
     * status sits between sms_body and created_at, and most other parameters are Strings, so
     * swapping two of them still compiles; callers must keep this order.
     */
    public ServerSMSModel(int id, String admin_id, String sms_sender, String amount, String from_number, String trx_id, String date_time, String sms_body, int status, String created_at, String updated_at) {
        this.id = id;
        this.admin_id = admin_id;
        this.sms_sender = sms_sender;
        this.amount = amount;
        this.from_number = from_number;
        this.trx_id = trx_id;
        this.date_time = date_time;
        this.sms_body = sms_body;
        this.status = status;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public int id() {
        return id;
    }

    public ServerSMSModel setId(int id) {
        this.id = id;
        return this;
    }

    public String admin_id() {
        return admin_id;
    }

    public ServerSMSModel setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
        return this;
    }

    public String sms_sender() {
        return sms_sender;
    }

    public ServerSMSModel setSms_sender(String sms_sender) {
        this.sms_sender = sms_sender;
        return this;
    }

    public String amount() {
        return amount;
    }

    public ServerSMSModel setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public String from_number() {
        return from_number;
    }

    public ServerSMSModel setFrom_number(String from_number) {
        this.from_number = from_number;
        return this;
    }

    public String trx_id() {
        return trx_id;
    }

    public ServerSMSModel setTrx_id(String trx_id) {
        this.trx_id = trx_id;
        return this;
    }

    public String date_time() {
        return date_time;
    }

    public ServerSMSModel setDate_time(String date_time) {
        this.date_time = date_time;
        return this;
    }

    public String sms_body() {
        return sms_body;
    }

    public ServerSMSModel setSms_body(String sms_body) {
        this.sms_body = sms_body;
        return this;
    }

    public int status() {
        return status;
    }

    public ServerSMSModel setStatus(int status) {
        this.status = status;
        return this;
    }

    public String created_at() {
        return created_at;
    }

    public ServerSMSModel setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public String updated_at() {
        return updated_at;
    }

    public ServerSMSModel setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }
}
