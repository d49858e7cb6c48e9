/*
 * Keeps one shared SplashLoadManager in the companion, created lazily under a lock and cleared on
 * destroy so that the next orCreateInstance or obtainInstance call builds a fresh one. The init
 * block only sets the inherited logTag and logs the new instance.
 */
package app.splash

import android.util.Log

class SplashLoadManager : SplashLoadManager2() {

    init {
        logTag = "SplashLoadManagerT"
        Log.d(logTag, "init: $this")
    }

    override fun destroy() {
        super.destroy()
        instance = null
    }

    companion object {

        const val STAGE_ONE = 1;
        const val STAGE_TWO = 2;
        const val STAGE_THREE = 3;

        val stageThree: Int
            get() = STAGE_THREE

        var instance: SplashLoadManager? = null
            private set

        @JvmStatic
        val orCreateInstance: SplashLoadManager?
            get() {
                // The outer check skips locking once an instance exists. The inner check, under
                // the lock, stops two racing callers from each creating one.
                if (instance == null) {
                    synchronized(SplashLoadManager::class.java) {
                        if (instance == null) instance = SplashLoadManager()
                    }
                }
                return instance
            }

        /** The shared preloading manager of the main splash, created when there is none. */
        @JvmStatic
        fun obtainInstance(): SplashLoadManager? = orCreateInstance

    }
}
