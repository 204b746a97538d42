package com.fendabex.adiscope.core.registry;

/** AdMob's placement id: the server parameter "unit_id". */
public class AdmobAdapter extends GenericAdapter
{
	public AdmobAdapter()
	{
		super("unit_id");
	}
}
