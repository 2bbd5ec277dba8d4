/*
 * Holds one payment method: its account details, fee percent, message formats and a nested list of
 * ExtendedActivePaymentBank entries. Like the other models, it supports parceling and diffing.
 * Parceling writes the scalar fields in a fixed order, then the bank list as a typed list, which
 * ExtendedActivePaymentBank.CREATOR rebuilds item by item. getDiffHash builds in each bank's own
 * hash, so a change inside any bank, or a change in bank order, makes the whole method look
 * changed. Most accessors use get/set names, except exBankList and setExBankList.
 */
package com.zalvonia.amarrechargebot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffItem;

import java.util.ArrayList;
import java.util.Objects;

public class PaymentMethodModel implements DiffItem, Parcelable {
    private String id;
    private String paymentName;
    private String paymentType;
    private String accountType;
    private String accountName;
    private String accountNumber;
    private String bankName;
    private String branchName;
    private String instructions;
    private int isActive;
    private double feePercent;
    private String bnQrImageUrl;
    private String messageFormat;
    private String iBankingMessageFormat;
    private String createdAt;
    private String updatedAt;
    /**
     * May be null. The constructor keeps the caller's list itself and exBankList() returns that
     * same list, so edits through any of these references change this model and its next hash.
     */
    private ArrayList<ExtendedActivePaymentBank> exBankList;

    /**
     * Most parameters are Strings, so swapping two of them still compiles; callers must keep this
     * order.
     */
    public PaymentMethodModel(
            String id,
            String paymentName,
            String paymentType,
            String accountType,
            String accountName,
            String accountNumber,
            String bankName,
            String branchName,
            String instructions,
            int isActive,
            double feePercent,
            String bnQrImageUrl,
            String messageFormat,
            String iBankingMessageFormat,
            String createdAt,
            String updatedAt,
            ArrayList<ExtendedActivePaymentBank> bankList
            ){
        this.id = id;
        this.paymentName = paymentName;
        this.paymentType = paymentType;
        this.accountType = accountType;
        this.accountName = accountName;
        this.accountNumber = accountNumber;
        this.bankName = bankName;
        this.branchName = branchName;
        this.instructions = instructions;
        this.isActive = isActive;
        this.feePercent = feePercent;
        this.bnQrImageUrl = bnQrImageUrl;
        this.messageFormat = messageFormat;
        this.iBankingMessageFormat = iBankingMessageFormat;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.exBankList = bankList;
    }

    /**
     * Reads nine strings, an int, a double, five strings and then the bank list, matching
     * writeToParcel. A mismatch between readInt or readDouble and its writer shifts every later
     * value. Each rebuilt bank has checked set to false, since that flag is not parceled.
     */
    protected PaymentMethodModel(Parcel p) {
        id = p.readString();
        paymentName = p.readString();
        paymentType = p.readString();
        accountType = p.readString();
        accountName = p.readString();
        accountNumber = p.readString();
        bankName = p.readString();
        branchName = p.readString();
        instructions = p.readString();
        isActive = p.readInt();
        feePercent = p.readDouble();
        bnQrImageUrl = p.readString();
        messageFormat = p.readString();
        iBankingMessageFormat = p.readString();
        createdAt = p.readString();
        updatedAt = p.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so a null list
        // stays null after the round trip rather than becoming empty.
        exBankList = p.createTypedArrayList(ExtendedActivePaymentBank.CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getInstructions() {
        return instructions;
    }

    public int getIsActive() {
        return isActive;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public double getFeePercent() {
        return feePercent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setFeePercent(double feePercent) {
        this.feePercent = feePercent;
    }

    public String getBnQrImageUrl() {
        return bnQrImageUrl;
    }

    public void setBnQrImageUrl(String bnQrImageUrl) {
        this.bnQrImageUrl = bnQrImageUrl;
    }

    public String getMessageFormat() {
        return messageFormat;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public String getIBankingMessageFormat() {
        return iBankingMessageFormat;
    }

    public void setIBankingMessageFormat(String iBankingMessageFormat) {
        this.iBankingMessageFormat = iBankingMessageFormat;
    }

    public ArrayList<ExtendedActivePaymentBank> exBankList() {
        return exBankList;
    }

    public PaymentMethodModel setExBankList(ArrayList<ExtendedActivePaymentBank> exBankList) {
        this.exBankList = exBankList;
        // Returns this so the call can be chained. The list is stored by reference, not copied.
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(paymentName);
        dest.writeString(paymentType);
        dest.writeString(accountType);
        dest.writeString(accountName);
        dest.writeString(accountNumber);
        dest.writeString(bankName);
        dest.writeString(branchName);
        dest.writeString(instructions);
        dest.writeInt(isActive);
        // feePercent uses a writeDouble/readDouble pair; changing its type means changing both
        // calls.
        dest.writeDouble(feePercent);
        dest.writeString(bnQrImageUrl);
        dest.writeString(messageFormat);
        dest.writeString(iBankingMessageFormat);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        // Calls each bank's own writeToParcel, so the nested layout follows
        // ExtendedActivePaymentBank and leaves out its checked flag.
        dest.writeTypedList(exBankList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentMethodModel> CREATOR = new Creator<PaymentMethodModel>() {
        @Override
        public PaymentMethodModel createFromParcel(Parcel in) {
            return new PaymentMethodModel(in);
        }

        @Override
        public PaymentMethodModel[] newArray(int size) {
            return new PaymentMethodModel[size];
        }
    };

    @Override
    public String getDiffId() {
        return this.id;
    }

    @Override
    public String getDiffHash() {
        // Joins the bank hashes in list order. For example, hashes "12" and "-7" give "12-7", and
        // in reverse order "-712", so reordering changes the result. A null list and an empty list
        // both give "", so they hash the same.
        StringBuilder sb = new StringBuilder();
        if (exBankList != null) {
            for (ExtendedActivePaymentBank bank : exBankList) {
                sb.append(bank.getDiffHash());
            }
        }

        // Covers every scalar field except updatedAt, plus the joined bank string. feePercent is
        // boxed to Double, whose hash depends on the exact bits, so values that print alike but
        // differ slightly give different hashes.
        return String.valueOf(Objects.hash(
                id,
                paymentName,
                paymentType,
                accountType,
                accountName,
                accountNumber,
                bankName,
                branchName,
                instructions,
                feePercent,
                bnQrImageUrl,
                messageFormat,
                iBankingMessageFormat,
                isActive,
                createdAt,
                sb.toString()
        ));
    }
}
