package com.branovex.drmtoday.rest.objects.merchant;

/**
 * Contract type for the merchant.
 */
public enum MerchantContractType {
    /**
     * Renaming a constant changes its name(), which valueOf lookups and default enum binding go
     * by.
     */
    TEST,
    FREE,
    TRIAL,
    PAID;
}
