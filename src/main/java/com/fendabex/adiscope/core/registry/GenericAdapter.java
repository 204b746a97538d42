package com.fendabex.adiscope.core.registry;

import java.util.Map;

/** Placement ids of the networks (MAX, Pangle, Vungle) that name it: the server parameter "placement_id". */
public class GenericAdapter implements MediationAdapter
{
	private final String m_key;

	public GenericAdapter()
	{
		this("placement_id");
	}

	/** A network whose placement id stands under another server parameter. */
	protected GenericAdapter(String key)
	{
		m_key = key;
	}

	@Override
	public String getPlacementId(Map<String, String> serverParameters)
	{
		if (serverParameters == null)
		{
			return "";
		}
		String placementId = serverParameters.get(m_key);
		return placementId == null ? "" : placementId;
	}

	@Override
	public String getName()
	{
		return m_key;
	}
}
