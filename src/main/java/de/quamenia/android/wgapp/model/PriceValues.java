/*
 * A price record persisted by ORMLite: each annotated field maps to a column of the table named by
 * TABLE_NAME, and the class is Serializable so an instance can also be passed as one object. Every
 * stored value except the id is a boxed type, so null can mean never set. The price and the
 * per-square-metre price each have their own Specified flag. Extra properties live only in memory,
 * in a map that is not a column.
 */
package de.quamenia.android.wgapp.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = PriceValues.TABLE_NAME)

public class PriceValues  implements Serializable
{
	final static String TABLE_NAME = "PriceValues";

	private static final long serialVersionUID = 2064659077059275287L;

	// some random id for the database
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String currency;

	@DatabaseField
	private Double price;

	@DatabaseField
	private Boolean priceSpecified;

	@DatabaseField
	private String priceText;

	@DatabaseField
	private Double sqareMeterPrice;

	@DatabaseField
	private Boolean sqareMeterPriceSpecified;

	// Not stored in the database
	private Map<String, Object>	additionalProperties	= new HashMap<String, Object>();

	@Override
	public String toString()
	{
		// Builds the text by reflection from every field, the extra-properties map included.
		return ToStringBuilder.reflectionToString(this);
	}

	// ===============================================
	// Getter / Setter stuff
	// ===============================================

	public String getCurrency()
	{
		return this.currency;
	}

	
	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	
	public Double getPrice()
	{
		return this.price;
	}

	
	public void setPrice(Double price)
	{
		this.price = price;
	}

	
	public Boolean getPriceSpecified()
	{
		return this.priceSpecified;
	}

	
	public void setPriceSpecified(Boolean priceSpecified)
	{
		this.priceSpecified = priceSpecified;
	}

	
	public String getPriceText()
	{
		return this.priceText;
	}

	
	public void setPriceText(String priceText)
	{
		this.priceText = priceText;
	}

	
	public Double getSqareMeterPrice()
	{
		return this.sqareMeterPrice;
	}

	
	public void setSqareMeterPrice(Double sqareMeterPrice)
	{
		this.sqareMeterPrice = sqareMeterPrice;
	}

	
	public Boolean getSqareMeterPriceSpecified()
	{
		return this.sqareMeterPriceSpecified;
	}

	
	public void setSqareMeterPriceSpecified(Boolean sqareMeterPriceSpecified)
	{
		this.sqareMeterPriceSpecified = sqareMeterPriceSpecified;
	}

	
	public Map<String, Object> getAdditionalProperties()
	{
		// Returns the live map, so changes made by the caller show up in this object.
		return this.additionalProperties;
	}

	
	public void setAdditionalProperties(String name, Object value)
	{
		// Adds or replaces one entry instead of replacing the map; putting the same name twice
		// keeps only the last value.
		this.additionalProperties.put(name, value);
	}

}
