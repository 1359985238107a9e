/*
 * Read-only description of a device plan: name, type, months, expiry flag, pricing, currency,
 * payment cycle, trial settings and payment platform. It has getters but no setters, so its fields
 * are filled by Gson from JSON, with keys matched to field names.
 */
package Model;

import com.google.gson.annotations.SerializedName;

public class DevicePlan {
    private int id;
    private String name;
    private String type;
    private int months;
    private boolean isExpired;
    private String stripeId;
    private String caption;
    private String comments;
    private int maxSmsPerMonth;
    private long created;
    /**
     * amount is kept as text, while the other amount fields are ints.
     */
    private String amount;
    private String paymentCycle;
    private String currency;
    private int paypalTrialCycles;
    private int paypalTrialAmount;
    private int skrillAmount;
    private int brainTreeTrialCycles;
    /**
     * The class has an implicit no-argument constructor, so this default stays in place after Gson
     * parsing when the JSON has no such key.
     */
    private PaymentPlatform paymentPlatform = PaymentPlatform.UNKNOWN;

    /**
     * Each SerializedName equals its constant's name, so the JSON text maps one to one, e.g.
     * "PAYPAL" to PAYPAL.
     */
    public enum PaymentPlatform{
        @SerializedName("PREPAID")
        PREPAID,
        @SerializedName("BRAINTREE")
        BRAINTREE,
        @SerializedName("PAYPAL")
        PAYPAL,
        @SerializedName("BANK_TRANSFER_COUPON")
        BANK_TRANSFER_COUPON,
        @SerializedName("COUPON")
        COUPON,
        @SerializedName("UNKNOWN")
        UNKNOWN;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getMonths() {
        return months;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public String getStripeId() {
        return stripeId;
    }

    public String getCaption() {
        return caption;
    }

    public String getComments() {
        return comments;
    }

    public long getCreated() {
        return created;
    }

    public int getMaxSmsPerMonth() {
        return maxSmsPerMonth;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaymentCycle() {
        return paymentCycle;
    }

    public String getCurrency() {
        return currency;
    }

    public int getPaypalTrialCycles() {
        return paypalTrialCycles;
    }

    public int getPaypalTrialAmount() {
        return paypalTrialAmount;
    }

    public int getSkrillAmount() {
        return skrillAmount;
    }

    public int getBrainTreeTrialCycles() {
        return brainTreeTrialCycles;
    }

    public PaymentPlatform getPaymentPlatform() {
        return paymentPlatform;
    }
}
