/*
 * Plain string holder for registration form data, with a fixed default medienId and an empty URL
 * prefix; getAll joins all six values into one string.
 */
package de.quamenia.android.wgapp.model.auth;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class RegisterCredentials
{
	private String userName;

	private String userPass;

	private String userPassWdh;

	private String userEmail;

	private String medienId = "65";

	private String urlPrefix = "";

	// ===============================================
	// Getter / Setter stuff
	// ===============================================

	public String getAll()
	{
		// Fields are joined in a fixed order, and concatenation turns each null into the text
		// null, which replaceAll then strips. Example: with only userName "a" set, the joined text
		// is "anullnullnull65" and the result is "a65".
		return (userName + userPass + userPassWdh + userEmail + medienId + urlPrefix).replaceAll("null", "");
	}

	@Override
	public String toString()
	{
		return ToStringBuilder.reflectionToString(this);
	}

	public String getMedienId()
	{
		return medienId;
	}

	public void setMedienId(String medienId)
	{
		this.medienId = medienId;
	}

	public String getUrlPrefix()
	{
		return urlPrefix;
	}

	public void setUrlPrefix(String urlPrefix)
	{
		this.urlPrefix = urlPrefix;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getUserPass()
	{
		return userPass;
	}

	public void setUserPass(String userPass)
	{
		this.userPass = userPass;
	}

	public String getUserPassWdh()
	{
		return userPassWdh;
	}

	public void setUserPassWdh(String userPassWdh)
	{
		this.userPassWdh = userPassWdh;
	}

	public String getUserEmail()
	{
		return userEmail;
	}

	public void setUserEmail(String userEmail)
	{
		this.userEmail = userEmail;
	}

}
