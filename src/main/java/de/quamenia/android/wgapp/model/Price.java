package de.quamenia.android.wgapp.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Has no database annotations, so it is kept only through Java serialization.
 */
public class Price implements Serializable {

    /**
     * Changing this breaks reading Price instances serialized earlier.
     */
    private static final long serialVersionUID = 8806659134827144448L;
    /**
     * All amounts are kept as raw strings; nothing here parses or checks them.
     */
    private String additionalCosts;
    private String commonCharge;
    private String currency;
    private String deposit;
    private String heatingCosts;
    private String parkingPrice;
    private String price;
    private String priceNettoKaltMiete;
    private String priceWarmMiete;
    private String squareMeterPrice;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The additionalCosts
     */
    public String getAdditionalCosts() {
        return additionalCosts;
    }

    /**
     * @param additionalCosts The additionalCosts
     */
    public void setAdditionalCosts(String additionalCosts) {
        this.additionalCosts = additionalCosts;
    }

    /**
     * @return The commonCharge
     */
    public String getCommonCharge() {
        return commonCharge;
    }

    /**
     * @param commonCharge The commonCharge
     */
    public void setCommonCharge(String commonCharge) {
        this.commonCharge = commonCharge;
    }

    /**
     * @return The currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @param currency The currency
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * @return The deposit
     */
    public String getDeposit() {
        return deposit;
    }

    /**
     * @param deposit The deposit
     */
    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    /**
     * @return The heatingCosts
     */
    public String getHeatingCosts() {
        return heatingCosts;
    }

    /**
     * @param heatingCosts The heatingCosts
     */
    public void setHeatingCosts(String heatingCosts) {
        this.heatingCosts = heatingCosts;
    }

    /**
     * @return The parkingPrice
     */
    public String getParkingPrice() {
        return parkingPrice;
    }

    /**
     * @param parkingPrice The parkingPrice
     */
    public void setParkingPrice(String parkingPrice) {
        this.parkingPrice = parkingPrice;
    }

    /**
     * @return The price
     */
    public String getPrice() {
        return price;
    }

    /**
     * @param price The price
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * @return The priceNettoKaltMiete
     */
    public String getPriceNettoKaltMiete() {
        return priceNettoKaltMiete;
    }

    /**
     * @param priceNettoKaltMiete The priceNettoKaltMiete
     */
    public void setPriceNettoKaltMiete(String priceNettoKaltMiete) {
        this.priceNettoKaltMiete = priceNettoKaltMiete;
    }

    /**
     * @return The priceWarmMiete
     */
    public String getPriceWarmMiete() {
        return priceWarmMiete;
    }

    /**
     * @param priceWarmMiete The priceWarmMiete
     */
    public void setPriceWarmMiete(String priceWarmMiete) {
        this.priceWarmMiete = priceWarmMiete;
    }

    /**
     * @return The squareMeterPrice
     */
    public String getSquareMeterPrice() {
        return squareMeterPrice;
    }

    /**
     * @param squareMeterPrice The squareMeterPrice
     */
    public void setSquareMeterPrice(String squareMeterPrice) {
        this.squareMeterPrice = squareMeterPrice;
    }

    /**
     * Hash uses every non-static, non-transient field, so changing a field changes the hash while
     * the object is inside a HashSet or HashMap key.
     */
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    /**
     * Compares every non-static, non-transient field by reflection, so differing
     * additionalProperties make two prices unequal.
     */
    @Override
    public boolean equals(Object other) {
        return EqualsBuilder.reflectionEquals(this, other);
    }

    /**
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * @param name  The name
     * @param value The value
     */
    public void setAdditionalProperty(String name, Object value) {
        // Singular name, unlike setAdditionalProperties on the other model classes.
        this.additionalProperties.put(name, value);
    }

}
