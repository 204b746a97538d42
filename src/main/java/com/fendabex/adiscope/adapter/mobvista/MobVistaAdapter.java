/*
 * Connects the MBridge rewarded-video SDK to the mediation adapter base class. sdkInitialize reads
 * the app id and key, reports a server-setting failure if either is empty, and otherwise starts
 * two cache cleanups before calling MBridge init with the forwarder's init listener. loadPlacement
 * builds one MBRewardVideoHandler per unit id, attaches the forwarder's load listener, and stores
 * the handler in mRewardVideoMap, where isLoaded looks it up by the same key. Each cache cleanup
 * renames the cache folder on the caller thread and then deletes the renamed folder on a new
 * thread.
 */
package com.fendabex.adiscope.adapter.mobvista;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.util.OpenLogger;

import java.io.File;
import java.util.Map;

public class MobVistaAdapter extends AbsMediationRewardedVideoAdAdapter<MobVistaMediationEventForwarder, MBRewardVideoHandler>
{
    /**
     * Used as the server-parameter key for the unit id, as the key of mRewardVideoMap, and as the
     * value returned by getPlacementIdKey.
     */
    private final static String UNIT_ID = "unit_id";
    private final static String PLACEMENT_ID = "placement_id";
    private final static String APP_ID = "app_id";
    private final static String APP_KEY = "app_key";

    /**
     * This array is empty, so getRequiredPermissions asks for no runtime permissions.
     */
    private final String[] dangerousPermissions = new String[]{};
	/**
	 * The forwarder treats a load-failure message as no-fill only when this text appears after
	 * position 0 of the message.
	 */
	public static final String MOBVISTA_NO_FILL_ERROR_MSG_SUFFIX = "EXCEPTION_RETURN_EMPTY";

	@Override
	protected MobVistaMediationEventForwarder getMediationEventForwarder()
	{
		return new MobVistaMediationEventForwarder(mActivity);
	}

	@Override
    public void sdkInitialize(UnitInfo.NetworkMeta networkMeta)
    {
    	// Both values are required, and an empty or missing one stops initialization below.
    	String id = mInitServerParameters.getString(APP_ID);
		String key = mInitServerParameters.getString(APP_KEY);

		if(TextUtils.isEmpty(id) || TextUtils.isEmpty(key))
		{
			// The load waiter is torn down before the failure is reported, and the return means
			// init is never called with missing credentials.
			destroyLoadEventWaiter();
			mMediationRewardedVideoAdListener.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR, networkMeta);
			return;
		}

		// The existence checks, the size walk and the rename in these two calls run synchronously
		// on this thread, and only the deletion runs in the background. Both calls catch and log
		// every Throwable, so a cleanup error never blocks init.
		removeMobvistaOldVersionCacheAsync(mActivity);
		checkCacheSizeAndClearAsync(mActivity);

		MBridgeSDK mbSdk = MBridgeSDKFactory.getMBridgeSDK();
		Map<String, String> sdkMap = mbSdk.getMBConfigurationMap(id, key);
		// The init result arrives through the forwarder's init listener, which passes true or
		// false to initAdapterListener.
		mbSdk.init(sdkMap, mActivity, mForwarder.getNetworkInitListener());
    }

    @Override
    public boolean isSDKInitialized()
    {
	    // Only the COMPLETED status counts as initialized, and every other status reads as false.
	    return MBridgeSDKFactory.getMBridgeSDK().getStatus() == MBridgeSDK.PLUGIN_LOAD_STATUS.COMPLETED;
    }

	@Override
	protected void loadPlacement(UnitInfo.NetworkMeta networkMeta)
	{
		final String unit = (String)networkMeta.getServerParameters().get(UNIT_ID);
		final String placement = (String)networkMeta.getServerParameters().get(PLACEMENT_ID);

		// Gives the current thread a Looper before the SDK handler is created, but only if it has
		// none, because calling Looper.prepare a second time on a thread throws.
		if(Looper.myLooper() == null)
		{
			Looper.prepare();
		}

		MBRewardVideoHandler handler = new MBRewardVideoHandler(mActivity, placement, unit);
		handler.setRewardVideoListener(mForwarder.getNetworkLoadListener());
		handler.load();
		// put replaces any earlier handler for the same unit, so a second load for a unit drops
		// the first handler.
		mRewardVideoMap.put(unit, handler);
	}

	@Override
	protected void showPlacement(MBRewardVideoHandler videoHandler, String s, UnitInfo.NetworkMeta networkMeta)
	{
		// The adapter's trace id is passed to the SDK's show call.
		videoHandler.show(mAdiscopeTraceId);
	}

	@Override
	public void onResume()
	{

	}

	@Override
	public void onPause()
	{

	}

	@Override
	public void onDestroy()
	{

	}

	@Override
    public String[] getRequiredPermissions()
    {
        return dangerousPermissions;
    }

	/******************************************************************************************
	 * 	for mobvista cache
	 ******************************************************************************************/

	long CACHE_MAX_SIZE = 1024 * 1024 * 30;

    private void removeMobvistaOldVersionCacheAsync(Activity activity)
    {
        try
        {
            String cachePath = getMobvistaOldCachePath(activity);
            if(!TextUtils.isEmpty(cachePath))
            {
                File cacheFolder = new File(cachePath);
                if(cacheFolder.exists() && cacheFolder.isDirectory())
                {
                    OpenLogger.logw("MobvistaOldVersion.clearCache");
                    // After the rename, the original cache path is already gone when this method
                    // returns, even though the deletion finishes later.
                    clearVideoCacheAsync(renamePath(cachePath));
                }
            }
        }
        catch (Throwable t)
        {
            OpenLogger.loge("MobvistaOldVersion.removeMobvistaOldVersionCacheAsync error : " + t);
        }
    }

    private void checkCacheSizeAndClearAsync(Activity activity)
    {
        try
        {
            String cachePath = getMobvistaCachePath(activity);
            if(!TextUtils.isEmpty(cachePath))
            {
                File cacheFolder = new File(cachePath);
                if(cacheFolder.exists() && cacheFolder.isDirectory())
                {
                    long size = folderSize(cacheFolder);
                    // The comparison is strict, so a folder of exactly 31,457,280 bytes is kept
                    // and one of 31,457,281 bytes is cleared.
                    if(CACHE_MAX_SIZE < size)
                    {
                        OpenLogger.logw("Mobvista.clearCache : " + size);
                        clearVideoCacheAsync(renamePath(cachePath));
                    }
                }
            }
        }
        catch (Throwable t)
        {
            OpenLogger.loge("Mobvista.checkCacheSizeAndClear error : " + t);
        }
    }

    private String getMobvistaCachePath(Activity activity)
    {
        // If building the path throws, the empty string is returned, and both callers then skip
        // cleanup.
        String dataPath = "";
        try
        {
            dataPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/" + activity.getPackageName() + "/files/res/Movies/res/.Mintegral_VC";
        }
        catch (Throwable e)
        {}
        return dataPath;
    }

    private String getMobvistaOldCachePath(Activity activity)
    {
        String dataPath = "";
        try
        {
            dataPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/" + activity.getPackageName() + "/files/Movies/.Mintegral_VC";
        }
        catch (Throwable e)
        {}
        return dataPath;
    }

    /**
     * Adds up the lengths of regular files, recursing into each subfolder, so a directory adds
     * only the size of its contents.
     */
    private long folderSize(File directory)
    {
        File[] files = directory.listFiles();
        long length = 0;
        for(File file : files)
        {
            if(file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    private String renamePath(String path)
    {
        // The result of renameTo is ignored. If the rename fails, the returned temp path may not
        // exist, and clearData's existence check then deletes nothing.
        String tempPath = path + "_temp380";
        File oldFolder = new File(path);
        File newFolder = new File(tempPath);
        oldFolder.renameTo(newFolder);
        return tempPath;
    }

    /**
     * Starts a new thread on each call, and any exception from the deletion is swallowed.
     */
    private static void clearVideoCacheAsync(String dataPath)
    {
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    clearData(dataPath);
                }
                catch(Exception e)
                {
                }
            }
        });
        t.start();
    }

    /**
     * Deletes the files and subfolders first, then the folder itself.
     */
    private static void clearData(String dataPath)
    {
        try
        {
            File file = new File(dataPath);
            if(file.exists() && file.isDirectory())
            {
                File[] fileArray = getFileListOfTheFolder(dataPath);
                for(File temp : fileArray)
                {
                    if(temp.exists() && temp.isFile())
                    {
                        temp.delete();
                    }
                    else if(temp.exists() && temp.isDirectory())
                    {
                        // The recursion empties each subfolder first, because File.delete removes
                        // only empty directories.
                        clearData(temp.getAbsolutePath());
                    }
                }
                // The folder is deleted last, after its children have been removed.
                file.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the folder does not exist or when listing it throws.
     */
    private static File[] getFileListOfTheFolder(String fileDir)
    {
        File[] fileArray = null;

        try
        {
            File dirFile = new File(fileDir);
            if(dirFile.exists())
            {
                fileArray = dirFile.listFiles();
            }
        }
        catch(Exception e)
        {
        }

        return fileArray;
    }

	@Override
	public boolean isLoaded(UnitInfo.NetworkMeta networkMeta)
	{
		// Reads the same key that loadPlacement used to store the handler.
		final String unit = (String)networkMeta.getServerParameters().get(UNIT_ID);

		if(mRewardVideoMap.containsKey(unit))
		{
			MBRewardVideoHandler handler = mRewardVideoMap.get(unit);
			// The SDK's isReady decides the result. A missing or null handler gives false.
			if(handler != null)
				return handler.isReady();
		}

		return false;
	}

	@Override
	public String getName()
	{
		return "mobvista";
	}

	@Override
	public String getVersionName()
	{
		// Fixed version string that this adapter reports.
		return "16.4.32";
	}

	@Override
	public String getPlacementIdKey()
	{
		return UNIT_ID;
	}
}
