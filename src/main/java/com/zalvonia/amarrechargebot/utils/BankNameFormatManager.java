package com.zalvonia.amarrechargebot.utils;

import com.zalvonia.amarrechargebot.model.ExtendedActivePaymentBank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps a bank SMS sender ID to a display name, using the server's active bank list and a table of
 * normalized slugs.
 */
public class BankNameFormatManager {

    /**
     * Keys are slugs as normalized by getProfessionalName: upper case, "&" as AND, "-" and spaces
     * as "_", dots removed. Several aliases map to the same display name. The table is filled once
     * here and only read afterwards.
     */
    private static final Map<String, String> BANK_NAMES = new HashMap<>();

    static {

        BANK_NAMES.put("AB_BANK_LIMITED", "AB Bank PLC");
        BANK_NAMES.put("AGRANI_BANK_LIMITED", "Agrani Bank PLC");
        // The literal is mixed case, so it is upper-cased here to match the upper-case normalized
        // slug.
        BANK_NAMES.put("AL_ARAFah_ISLAMI_BANK_LIMITED".toUpperCase(Locale.ROOT), "Al-Arafah Islami Bank PLC");
        BANK_NAMES.put("BANGLADESH_COMMERCE_BANK_LIMITED", "Bangladesh Commerce Bank PLC");
        BANK_NAMES.put("BANGLADESH_DEVELOPMENT_BANK_LIMITED", "Bangladesh Development Bank PLC");
        BANK_NAMES.put("BANGLADESH_KRISHI_BANK", "Bangladesh Krishi Bank");
        BANK_NAMES.put("BANGLADESH_SAMABAYA_BANK_LTD", "Bangladesh Samabaya Bank Ltd.");
        BANK_NAMES.put("BANGLADESH_SMALL_INDUSTRIES_AND_COMMERCE_BANK_LIMITED", "BASIC Bank Limited");
        BANK_NAMES.put("BANK_ALFALAH_LIMITED", "Bank Alfalah Limited");
        BANK_NAMES.put("BANK_ASIA_LIMITED", "Bank Asia PLC");
        BANK_NAMES.put("BASIC_BANK_LTD", "BASIC Bank Limited");
        BANK_NAMES.put("BRAC_BANK_LIMITED", "BRAC Bank PLC");
        BANK_NAMES.put("COMMERCIAL_BANK_OF_CEYLON_LIMITED", "Commercial Bank of Ceylon PLC");
        BANK_NAMES.put("DHAKA_BANK_LIMITED", "Dhaka Bank PLC");
        BANK_NAMES.put("DUTCH_BANGLA_BANK_LIMITED", "Dutch-Bangla Bank PLC");
        BANK_NAMES.put("EASTERN_BANK_LIMITED", "Eastern Bank PLC");
        BANK_NAMES.put("EASTERN_BANK_PLC", "Eastern Bank PLC");
        BANK_NAMES.put("EXPORT_IMPORT_BANK_OF_BANGLADESH_LIMITED", "EXIM Bank PLC");
        BANK_NAMES.put("EXIM_BANK_LIMITED", "EXIM Bank PLC");
        BANK_NAMES.put("FIRST_SECURITY_ISLAMI_BANK_LIMITED", "First Security Islami Bank PLC");
        BANK_NAMES.put("HABIB_BANK_LIMITED", "Habib Bank Limited");
        BANK_NAMES.put("ICB_ISLAMIC_BANK_LIMITED", "ICB Islamic Bank Limited");
        BANK_NAMES.put("INTERNATIONAL_FINANCE_INVESTMENT_AND_COMMERCE_BANK_LIMITED", "IFIC Bank PLC");
        BANK_NAMES.put("INTERNATIONAL_FINANCE_INVEST_AND_COMMERCE_BANK_LIMITED", "IFIC Bank PLC");
        BANK_NAMES.put("ISLAMI_BANK", "Islami Bank Bangladesh PLC");
        BANK_NAMES.put("ISLAMI_BANK_BANGLADESH_LIMITED", "Islami Bank Bangladesh PLC");
        BANK_NAMES.put("JAMUNA_BANK_LIMITED", "Jamuna Bank PLC");
        BANK_NAMES.put("JANATA_BANK_LIMITED", "Janata Bank PLC");
        BANK_NAMES.put("MEGHNA_BANK_LIMITED", "Meghna Bank PLC");
        BANK_NAMES.put("MERCANTILE_BANK_LIMITED", "Mercantile Bank PLC");
        BANK_NAMES.put("MODHUMOTI_BANK_LIMITED", "Modhumoti Bank PLC");
        BANK_NAMES.put("MUTUAL_TRUST_BANK_LIMITED", "Mutual Trust Bank PLC");
        BANK_NAMES.put("MTB", "Mutual Trust Bank PLC");
        BANK_NAMES.put("NATIONAL_BANK_LIMITED", "National Bank PLC");
        BANK_NAMES.put("NATIONAL_BANK_OF_PAKISTAN", "National Bank of Pakistan");
        BANK_NAMES.put("NATIONAL_CREDIT_AND_COMMERCE_BANK_LIMITED", "NCC Bank PLC");
        BANK_NAMES.put("NRB_BANK_LIMITED", "NRB Bank PLC");
        BANK_NAMES.put("NRB_COMMERCIAL_BANK_LIMITED", "NRBC Bank PLC");
        BANK_NAMES.put("NRB_GLOBAL_BANK_LIMITED", "NRB Global Bank PLC");
        BANK_NAMES.put("ONE_BANK_LIMITED", "ONE Bank PLC");
        BANK_NAMES.put("PRIME_BANK_LIMITED", "Prime Bank PLC");
        BANK_NAMES.put("PUBALI_BANK_LIMITED", "Pubali Bank PLC");
        BANK_NAMES.put("PUBALI_BANK_PLC", "Pubali Bank PLC");
        BANK_NAMES.put("PUBALI_BANK", "Pubali Bank PLC");
        BANK_NAMES.put("RAJSHAHI_KRISHI_UNNAYAN_BANK", "Rajshahi Krishi Unnayan Bank");
        BANK_NAMES.put("RUPALI_BANK_LIMITED", "Rupali Bank PLC");
        BANK_NAMES.put("SHAHJALAL_ISLAMI_BANK_LIMITED", "Shahjalal Islami Bank PLC");
        BANK_NAMES.put("SOCIAL_ISLAMI_BANK_LIMITED", "Social Islami Bank PLC");
        BANK_NAMES.put("SONALI_BANK_LIMITED", "Sonali Bank PLC");
        BANK_NAMES.put("SOUTH_BANGLA_AGRICULTURE_AND_COMMERCE_BANK_LIMITED", "SBAC Bank PLC");
        BANK_NAMES.put("SOUTHEAST_BANK_LIMITED", "Southeast Bank PLC");
        BANK_NAMES.put("STANDARD_BANK_LIMITED", "Standard Bank PLC");
        BANK_NAMES.put("STANDARD_CHARTERED_BANK", "Standard Chartered Bangladesh");
        BANK_NAMES.put("THE_CITY_BANK_LIMITED", "City Bank PLC");
        BANK_NAMES.put("THE_FARMERS_BANK_LIMITED", "Padma Bank PLC");
        BANK_NAMES.put("THE_PREMIER_BANK_LIMITED", "Premier Bank PLC");
        BANK_NAMES.put("TRUST_BANK_LIMITED", "Trust Bank PLC");
        BANK_NAMES.put("UNION_BANK_LIMITED", "Union Bank PLC");
        BANK_NAMES.put("UNITED_COMMERCIAL_BANK_LIMITED", "United Commercial Bank PLC");
        BANK_NAMES.put("UTTARA_BANK_LIMITED", "Uttara Bank PLC");
        BANK_NAMES.put("WOORI_BANK_BANGLADESH", "Woori Bank Bangladesh");
    }

    /**
     * Returns null for a blank sender ID or an empty bank list, and "Unknown Bank" when nothing
     * matches. Otherwise it returns the mapped name of the first matching bank in list order; that
     * can itself be null if the bank's slug is blank.
     */
    public static String getFormatBankName(
            String bankSenderId,
            ArrayList<ExtendedActivePaymentBank> activeBankList
    ) {

        if (bankSenderId == null ||
                bankSenderId.trim().isEmpty() ||
                activeBankList == null ||
                activeBankList.isEmpty()) {

            return null;
        }

        for (ExtendedActivePaymentBank bank : activeBankList) {

            // Null or blank entries are skipped rather than ending the search.
            if (bank == null ||
                    bank.bankName() == null ||
                    bank.bankName().trim().isEmpty()) {

                continue;
            }

            String dbBankName = bank.bankName().trim();

            // The abbreviations MTB and IBBL never appear inside the full bank names, so the
            // general substring check below could not match them. They are tested first for each
            // bank.
            if (!dbBankName.isEmpty()) {

                //  Special rules
                if (bankSenderId.contains("MTB") &&
                        dbBankName.equalsIgnoreCase("Mutual Trust Bank PLC")) {

                    return getProfessionalName(bank.slug());
                }

                if (bankSenderId.contains("IBBL") &&
                        dbBankName.equalsIgnoreCase("Islami Bank Bangladesh PLC")) {

                    return getProfessionalName(bank.slug());
                }

                //  Default contains check
                if (dbBankName.contains(bankSenderId)) {

                    // This check is case-sensitive: the sender ID must appear exactly inside the
                    // stored name. For example, "BRAC" matches "BRAC Bank PLC" but "brac" does
                    // not.
                    return getProfessionalName(bank.slug());
                }
            }
        }

        return "Unknown Bank";
    }

    private static String getProfessionalName(String slug) {

        if (slug == null || slug.trim().isEmpty()) {

            return null;
        }

        // Example: "Dutch-Bangla Bank Limited" becomes "DUTCH_BANGLA_BANK_LIMITED", which maps to
        // "Dutch-Bangla Bank PLC".
        String normalizedSlug =
                slug.trim()
                        .toUpperCase(Locale.ROOT)
                        .replace("&", "AND")
                        .replace("-", "_")
                        .replace(".", "")
                        .replace(" ", "_");

        String mappedName = BANK_NAMES.get(normalizedSlug);

        // A slug not in the table is returned trimmed but otherwise unchanged, so "Foo Bank Ltd."
        // stays "Foo Bank Ltd.".
        return mappedName != null
                ? mappedName
                : slug.trim();
    }
}
