/*
 * Holds process-wide observable state in static LiveData holders: the current automation device,
 * the automation server owner and a list of payment methods. Every setter uses postValue, so it
 * can be called from any thread. The new value reaches observers and getValue only after the main
 * thread runs the posted update. The payment list is copied when it is set and again when it is
 * snapshotted, so those callers each hold their own ArrayList.
 */
package com.zalvonia.amarrechargebot.helper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zalvonia.amarrechargebot.model.AutomationDeviceModel;
import com.zalvonia.amarrechargebot.model.AutomationServerOwnerModel;
import com.zalvonia.amarrechargebot.model.PaymentMethodModel;

import java.util.ArrayList;

public class AppState {

    private static final MutableLiveData<AutomationDeviceModel> automationDeviceLiveData = new MutableLiveData<>();

    public static void setAutomationDevice(AutomationDeviceModel automationData) {
        automationDeviceLiveData.postValue(automationData);
    }

    public static LiveData<AutomationDeviceModel> getAutomationDeviceData() {
        return automationDeviceLiveData;
    }

    private static final MutableLiveData<AutomationServerOwnerModel> automationServerOwnerLiveData = new MutableLiveData<>();

    public static void setAutomationServerOwner(AutomationServerOwnerModel automationServerOwnerData) {
        automationServerOwnerLiveData.postValue(automationServerOwnerData);
    }

    public static LiveData<AutomationServerOwnerModel> getAutomationServerOwnerData() {
        return automationServerOwnerLiveData;
    }

    private static final MutableLiveData<ArrayList<PaymentMethodModel>> paymentMethodList =
            new MutableLiveData<>(new ArrayList<>());

    /**
     * A null list is stored as an empty list, so this path never gives observers or snapshot
     * readers a null.
     */
    public static void setPaymentMethodList(ArrayList<PaymentMethodModel> list) {
        if (list == null) {
            paymentMethodList.postValue(new ArrayList<>());
        } else {
            paymentMethodList.postValue(new ArrayList<>(list));
        }
    }

    public static LiveData<ArrayList<PaymentMethodModel>> getPaymentMethodList() {
        return paymentMethodList;
    }

    /**
     * Right after setPaymentMethodList this may still return the old contents, because the posted
     * value has not been applied yet; an unset value gives an empty list.
     */
    public static ArrayList<PaymentMethodModel> getPaymentMethodListSnapshot() {
        ArrayList<PaymentMethodModel> list = paymentMethodList.getValue();
        if (list == null) return new ArrayList<>();
        return new ArrayList<>(list);
    }
}
