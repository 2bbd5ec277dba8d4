/*
 * Names the four stages a verification action can be in.
 */
package com.zalvonia.amarrechargebot.enum_files;

public enum VerificationState {
    ACTION_SENT,
    ACTION_PENDING,
    ACTION_SUCCESS,
    ACTION_DECLINED;
}
