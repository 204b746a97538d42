package com.fendabex.adiscope.core.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * Mediation 어댑터 등록 유틸리티입니다.
 *
 * 네트워크명별로 어댑터 인스턴스를 등록하고 조회합니다.
 */
public abstract class AdapterRegistry
{

	/** 네트워크명 → 어댑터 매핑 Map */
	private final static Map m_adapterMap;

	/**
	 * The map is filled once when the class loads and is only read afterwards, so lookups need no
	 * locking.
	 */
	static
	{
		// 네트워크별 어댑터 인스턴스를 생성하여 Map에 등록
		m_adapterMap = new HashMap();
		m_adapterMap.put("admob", new AdmobAdapter());           // AdMob: 전용 어댑터
		m_adapterMap.put("chartboost", new ChartboostAdapter());  // Chartboost: 전용 어댑터
		// Each network gets its own GenericAdapter instance, so networks sharing this type do not
		// share adapter state.
		m_adapterMap.put("max", new GenericAdapter());            // MAX(AppLovin): Generic 사용
		m_adapterMap.put("pangle", new GenericAdapter());         // Pangle: Generic 사용
		m_adapterMap.put("vungle", new GenericAdapter());         // Vungle: Generic 사용
		m_adapterMap.put("tnkpub", new GenericAdapter());         // TnKPub: Generic 사용
	}

	/**
	 * 네트워크명으로 어댑터를 조회합니다.
	 *
	 * @param networkName 네트워크명 (예: "admob", "chartboost", "max")
	 * @return 해당 네트워크의 MediationAdapter (없으면 null)
	 */
	public static MediationAdapter getAdapter(String networkName)
	{
		return (MediationAdapter) m_adapterMap.get(networkName);
	}
}
