/*
 * Holds one bank option under a payment method, parceled and fingerprinted like the other models,
 * and converts it into a JSONObject with a generated status message. Accessors share the field
 * names, and every setter except setChecked returns this so calls can be chained. checked is also
 * left out of getDiffHash, so selecting a row never makes the item look changed. Both constructors
 * leave checked false. ExtendedBankToJson takes the status to send as an argument, not from the
 * stored field.
 */
package com.zalvonia.amarrechargebot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffItem;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendedActivePaymentBank implements Parcelable, DiffItem {
    private String id;
    private String superAdminId;
    private String paymentMethodId;
    private String slug;
    private String bankCode;
    private String bankName;
    private String bankLogo;
    private String status;
    private String message;
    private String created_at;
    private String updated_at;
    private boolean checked;  // UI selection state, not written to the parcel

    /**
     * Has no checked parameter, so a newly built item always starts unselected.
     */
    public ExtendedActivePaymentBank(String id, String superAdminId, String paymentMethodId, String slug, String bankCode, String bankName, String bankLogo, String status, String message, String created_at, String updated_at) {
        this.id = id;
        this.superAdminId = superAdminId;
        this.paymentMethodId = paymentMethodId;
        this.slug = slug;
        this.bankCode = bankCode;
        this.bankName = bankName;
        this.bankLogo = bankLogo;
        this.status = status;
        this.message = message;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String id() {
        return id;
    }

    public ExtendedActivePaymentBank setId(String id) {
        this.id = id;
        return this;
    }

    public String superAdminId() {
        return superAdminId;
    }

    public ExtendedActivePaymentBank setSuperAdminId(String superAdminId) {
        this.superAdminId = superAdminId;
        return this;
    }

    public String paymentMethodId() {
        return paymentMethodId;
    }

    public ExtendedActivePaymentBank setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
        return this;
    }

    public String slug() {
        return slug;
    }

    public ExtendedActivePaymentBank setSlug(String slug) {
        this.slug = slug;
        return this;
    }

    public String bankCode() {
        return bankCode;
    }

    public ExtendedActivePaymentBank setBankCode(String bankCode) {
        this.bankCode = bankCode;
        return this;
    }

    public String bankName() {
        return bankName;
    }

    public ExtendedActivePaymentBank setBankName(String bankName) {
        this.bankName = bankName;
        return this;
    }

    public String bankLogo() {
        return bankLogo;
    }

    public ExtendedActivePaymentBank setBankLogo(String bankLogo) {
        this.bankLogo = bankLogo;
        return this;
    }

    public String status() {
        return status;
    }

    public ExtendedActivePaymentBank setStatus(String status) {
        this.status = status;
        return this;
    }

    public String message() {
        return message;
    }

    public ExtendedActivePaymentBank setMessage(String message) {
        this.message = message;
        return this;
    }

    public String created_at() {
        return created_at;
    }

    public ExtendedActivePaymentBank setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public String updated_at() {
        return updated_at;
    }

    public ExtendedActivePaymentBank setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the eleven strings from id through updated_at. The Parcel constructor reads them
        // back in the same order, so the two lists must change together.
        dest.writeString(id);
        dest.writeString(superAdminId);
        dest.writeString(paymentMethodId);
        dest.writeString(slug);
        dest.writeString(bankCode);
        dest.writeString(bankName);
        dest.writeString(bankLogo);
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(created_at);
        dest.writeString(updated_at);
    }

    /**
     * Reads the same eleven strings in write order. checked is not in the parcel, so it stays
     * false here whatever it was on the sending side.
     */
    protected ExtendedActivePaymentBank(Parcel in) {
        id = in.readString();
        superAdminId = in.readString();
        paymentMethodId = in.readString();
        slug = in.readString();
        bankCode = in.readString();
        bankName = in.readString();
        bankLogo = in.readString();
        status = in.readString();
        message = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * PaymentMethodModel also uses this creator through createTypedArrayList to rebuild its nested
     * bank list, so a change here affects that class too.
     */
    public static final Creator<ExtendedActivePaymentBank> CREATOR = new Creator<ExtendedActivePaymentBank>() {
        @Override
        public ExtendedActivePaymentBank createFromParcel(Parcel in) {
            return new ExtendedActivePaymentBank(in);
        }

        @Override
        public ExtendedActivePaymentBank[] newArray(int size) {
            return new ExtendedActivePaymentBank[size];
        }
    };

    @Override
    public String getDiffId() {
        // id is the identity key: items with equal ids are matched even when their other fields
        // differ.
        return this.id;
    }

    @Override
    public String getDiffHash() {
        // Covers ten of the eleven text fields, leaving out updated_at, so a record whose only
        // change is updated_at gives the same string. Null fields count as 0, and argument order
        // changes the result.
        return String.valueOf(Objects.hash(
                id,
                superAdminId,
                paymentMethodId,
                slug,
                bankCode,
                bankName,
                bankLogo,
                status,
                message,
                created_at
        ));
    }

    /**
     * The status parameter hides the status field, so both the message choice and the "status" key
     * use the argument. A null status throws NullPointerException at equalsIgnoreCase before any
     * key is put.
     */
    public JSONObject ExtendedBankToJson(String status, String paymentType) {

        JSONObject obj = new JSONObject();

        // Any case of "active" picks the first text. For example, "ACTIVE" with paymentType
        // "deposit" and bankName "Alpha" gives "This payment option is Active and ready to accept
        // deposit transfers via Alpha.". Any other value, such as "Inactive", picks the second
        // text.
        String bankMessage = status.equalsIgnoreCase("Active") ?
                "This payment option is Active and ready to accept " + paymentType + " transfers via " + bankName() + "." :
                "Enable this option to accept  " + paymentType + " transfers via " + bankName() + ".";

        // Sends only id, super admin, payment method, slug, code, name, message and status.
        // bankLogo, the message field and both timestamps are not included. Android's
        // JSONObject.put removes the key when the value is null, so a null field is left out
        // rather than sent as JSON null.
        try {
            obj.put("id", id());
            obj.put("super_admin_id", superAdminId());
            obj.put("payment_method_id", paymentMethodId());
            obj.put("bank_slug", slug());
            obj.put("bank_code", bankCode());
            obj.put("bank_name", bankName());
            obj.put("bank_message", bankMessage);
            obj.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
