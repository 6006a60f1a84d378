/*
 * Holds one set of search criteria, stored by ORMLite in its own table, with the region kept as a
 * serialized value. A zero in any of the four size and price bounds means that bound is open.
 * clearParams resets them to zero, paramsEmpty tests for that, and getQmText and getPriceText turn
 * each pair into display text. equals and hashCode compare only the criteria, never id, lastSeen,
 * totalCount, sortby, variationTitle or the freshness flag, so two rows with the same filter count
 * as equal.
 */
package de.quamenia.android.wgapp.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = Search.TABLE_NAME)
public class Search implements Serializable, Cloneable
{
	public static final String TABLE_NAME = "Search";

	private static final long serialVersionUID = -2095672242471171198L;

	// Das sind unsere Suchkriterien, auch aus der Datenbank

	// some random id
	@DatabaseField(generatedId = true)
	private int id;
	
	// last_seen 
	@DatabaseField
	private Date lastSeen;
	
	@DatabaseField
	private int totalCount;

	// region
	@DatabaseField(dataType=DataType.SERIALIZABLE)
	private Region region;

	// roomsize
	@DatabaseField
	private int minRoomsize= 0;

	// roomsize
	@DatabaseField
	private int maxRoomsize= 0;

	// rent
	@DatabaseField
	private int minPrice= 0;

	// rent
	@DatabaseField
	private int maxPrice = 0;

	// date
	@DatabaseField
	private Date moveInDate;

	// persons
	@DatabaseField
	private int maxPersons;

	/**
	 * The space in this default is already percent-encoded as %20; clearParams restores the same
	 * text.
	 */
	@DatabaseField
	private String sortby = "createdate%20desc";

	// Nicht von der Db...
	private String variationTitle;
	
	/**
	 * No column backs this flag, so every object read from the database starts with it false until
	 * it is set.
	 */
	private boolean totalCountIsFresh = false;
	

	/**
	 * Resets only the four bounds and the sort order; region, move-in date, maxPersons and the
	 * counters keep their values.
	 */
	public void clearParams()
	{
		minPrice = 0;
		maxPrice = 0;
		minRoomsize = 0;
		maxRoomsize = 0;
		sortby= "createdate%20desc";
	}

	public boolean paramsEmpty()
	{
		// Ignores sortby, region, moveInDate and maxPersons, so a search with only a region set
		// still counts as empty.
		return minPrice == 0 && maxPrice == 0 && minRoomsize == 0 && maxRoomsize == 0;
	}

	public String getQmText()
	{
		String s;
		// Each zero end prints as "egal": min 15, max 0 gives "15 m² - egal"; min 0, max 30 gives
		// "egal - 30 m²"; 15 and 30 give "15 - 30 m²".
		if (minRoomsize == 0 && maxRoomsize == 0)
		{
			s = "egal";
		}
		else if (minRoomsize == 0)
		{
			s = "egal - " + maxRoomsize +" m²";
		}
		else if (maxRoomsize == 0)
		{
			s = minRoomsize + " m² - egal";
		}
		else
		{
			s = minRoomsize + " - " + maxRoomsize +" m²";
		}
		return s;
	}

	public String getPriceText()
	{
		String s;
		// Same four cases as getQmText, in euros: min 300, max 0 gives "300 € - egal".
		if (minPrice == 0 && maxPrice == 0)
		{
			s = "egal";
		}
		else if (minPrice == 0)
		{
			s = "egal - " + maxPrice +" €";
		}
		else if (maxPrice == 0)
		{
			s = minPrice + " € - egal";
		}
		else
		{
			s = minPrice + " - " + maxPrice +" €";
		}
		return s;
	}

	public Date getLastSeen()
	{
		return lastSeen;
	}

	public void setLastSeen(Date lastSearched)
	{
		this.lastSeen = lastSearched;
	}

	public String getSortby()
	{
		return sortby;
	}

	public void setSortby(String sortby)
	{
		this.sortby = sortby;
	}

	public int getTotalCount() 
	{
		return totalCount;
	}

	public void setTotalCount(int totalCount) 
	{
		this.totalCount = totalCount;
	}

	public boolean isTotalCountIsFresh()
	{
		return totalCountIsFresh;
	}

	public void setTotalCountIsFresh(boolean totalCountIsFresh)
	{
		this.totalCountIsFresh = totalCountIsFresh;
	}

	@Override
	public int hashCode()
	{
		// Uses a subset of the fields that equals compares (maxPersons and moveInDate are left
		// out), so equal objects still get equal hash codes; an unset region adds 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + maxRoomsize;
		result = prime * result + minPrice;
		result = prime * result + minRoomsize;
		result = prime * result + maxPrice;
		result = prime * result + ((region == null) ? 0 : region.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		Search other = (Search) obj;
		if (maxPersons != other.maxPersons)
		{
			return false;
		}
		if (maxPrice != other.maxPrice)
		{
			return false;
		}
		if (maxRoomsize != other.maxRoomsize)
		{
			return false;
		}
		if (minPrice != other.minPrice)
		{
			return false;
		}
		if (minRoomsize != other.minRoomsize)
		{
			return false;
		}
		if (moveInDate == null)
		{
			if (other.moveInDate != null)
			{
				return false;
			}
		}
		else if (!moveInDate.equals(other.moveInDate))
		{
			return false;
		}
		if (region == null)
		{
			if (other.region != null)
			{
				return false;
			}
		}
		else if (!region.equals(other.region))
		{
			return false;
		}
		return true;
	}

	public int getMinRoomsize()
	{
		return minRoomsize;
	}

	public void setMinRoomsize(int minRoomsize)
	{
		this.minRoomsize = minRoomsize;
	}

	public int getMaxRoomsize()
	{
		return maxRoomsize;
	}

	public void setMaxRoomsize(int maxRoomsize)
	{
		this.maxRoomsize = maxRoomsize;
	}

	public int getMinPrice()
	{
		return minPrice;
	}

	public void setMinPrice(int minPrice)
	{
		this.minPrice = minPrice;
	}

	public int getMaxPrice()
	{
		return maxPrice;
	}

	public void setMaxPrice(int maxPrice)
	{
		this.maxPrice = maxPrice;
	}

	public Date getMoveInDate()
	{
		return moveInDate;
	}

	public void setMoveInDate(Date moveInDate)
	{
		this.moveInDate = moveInDate;
	}

	public int getMaxPersons()
	{
		return maxPersons;
	}

	public void setMaxPersons(int maxPersons)
	{
		this.maxPersons = maxPersons;
	}

	public Region getRegion()
	{
		return region;
	}

	public void setRegion(Region region)
	{
		// Once a region is set through here it cannot be cleared, but a newly built Search still
		// starts without one.
		if (region == null)
		{
			throw new IllegalStateException("Setting region to null in Search");
		}
		this.region = region;
	}
	
	@Override
	public Search clone()
	{
		Search clone = null;
		try
		{
			// Object.clone makes a shallow copy, so the region and the Date objects are shared
			// with the original. Because the class implements Cloneable, this call does not throw.
			clone = (Search) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return clone;
	}

	@Override
	public String toString()
	{
		return ToStringBuilder.reflectionToString(this);
	}

	public String desc()
	{
		
		// Requires a region, because region.getName() is called on it directly; an unset lastSeen
		// prints as null.
		return region.getName() + " " + getPriceText() + " " + getQmText() + " last seen " + lastSeen;
	}

	public String getVariationTitle() {
		return variationTitle;
	}

	public void setVariationTitle(String variationTitle) {
		this.variationTitle = variationTitle;
	}

}
