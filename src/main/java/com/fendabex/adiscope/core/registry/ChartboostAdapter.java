package com.fendabex.adiscope.core.registry;

/** Chartboost's placement id: the server parameter "location". */
public class ChartboostAdapter extends GenericAdapter
{
	public ChartboostAdapter()
	{
		super("location");
	}
}
