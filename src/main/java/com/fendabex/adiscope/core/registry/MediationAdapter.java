package com.fendabex.adiscope.core.registry;

import java.util.Map;

/** Reads a network's placement id from an instance's server parameters. */
public interface MediationAdapter
{
	String getPlacementId(Map<String, String> serverParameters);

	/** The server parameter that holds the placement id. */
	String getName();
}
