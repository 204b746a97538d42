/* Stand-in for Unity's player lifecycle interface (the real one comes with the Unity export). */
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
