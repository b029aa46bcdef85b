package com.qualara.ae.geospatial;

import com.qualara.utilities.i18n.LocMsgId;

import java.util.HashMap;

/**
 * Defines the messages used specific to GeoSpatial Plugin
 */
public enum GeoSpatialMessages implements LocMsgId
{
	INVALID_GEO_COORDINATE("AEQAE2901E", "400"), COULD_NOT_EVALUATE_CENTROID("AEQAE2902E", "400");

	public final static String COPYRIGHT = "Example Corp Confidential " +
    "OCO Source Materials " +
    "Example Corp SPSS Products: Analytic Server " +
    "(C) Copyright Example Corp. 2012 " +
    "The source code for this program is not published or otherwise divested " +
    "of its trade secrets, irrespective of what has been deposited with the " +
    "U.S. Copyright Office.";

	// cache of codes to enums
	private static final class CodesCache
    {
        /**
         * Kept in a nested holder because an enum constructor may not read the enum's own static
         * fields. The holder is set up on first use, which happens while the constants are being
         * built.
         */
        static HashMap<String, GeoSpatialMessages> code2Enum = new HashMap<String, GeoSpatialMessages>();
    }

	private String code;
	private String subCode;

	private GeoSpatialMessages(String code)
	{
		this(code, null);
	}

	/**
	 * Each constant registers itself under its code. If two constants shared a code, the later one
	 * would replace the earlier in the map.
	 */
	private GeoSpatialMessages(String code, String subCode)
	{
		this.code = code;
		this.subCode = subCode;

		// store the code to enum mapping
		CodesCache.code2Enum.put(code, this);
	}

	public String getCode()
	{
		return this.code;
	}

	public String getSubCode()
	{
		return this.subCode;
	}

	public String getBundleName()
	{
		return this.getClass().getName();
	}

	/**
	 * Returns the locMsgId enum for the code provided.
	 * 
	 * @param code Message code.
	 * @return Message Id enum, or <code>null</code> if there is no such id registered with the provided code.
	 */
	public static GeoSpatialMessages fromCode(String code)
    {
        return CodesCache.code2Enum.get(code);
    }
}
