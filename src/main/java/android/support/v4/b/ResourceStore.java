/*
 * Builds ConnectionHelper objects on first request and keeps them in four fields, one per name
 * prefix, all sharing the context and store directory given to the constructor. Each getter checks
 * its field and builds a helper only when the context is set and the directory is non-empty. It
 * then stores the helper and returns it. reset clears every field, so the next getter call builds
 * again. A null or empty suffix makes the bare prefix the name.
 */
package android.support.v4.b;

import android.content.Context;
import android.support.v4.view.a_2;

import anetwork.channel.connection.ConnectionHelper;

/**
 * Lazily builds and caches four ConnectionHelper instances, each under its own name prefix, with
 * the suffix appended when one is set.
 */
public class ResourceStore{

    /**
     * Set only by the three-argument constructor; with the no-argument constructor it stays null,
     * so every getter returns null.
     */
    private Context a = null;
    private String suffix = null;
    /**
     * Passed unchanged as the second argument of every ConnectionHelper built here; a null or
     * empty value blocks every getter.
     */
    private String c = null;
    private ConnectionHelper commonStore = null;
    private ConnectionHelper packageStore = null;
    private ConnectionHelper appLockStore = null;
    private ConnectionHelper serviceLockStore = null;

    public ResourceStore() {
    }

    public ResourceStore(Context context,String suffix,String storeDir) {
        this.a = context;
        this.suffix = suffix;
        this.c = storeDir;

    }

    /**
     * Drops all four cached helpers, so the next call to each getter builds a fresh one.
     */
    public void reset(){
        commonStore = null;
        packageStore = null;
        appLockStore = null;
        serviceLockStore = null;
    }

    /**
     * Returns null, and caches nothing, when there is no context or a_2.a(c) holds, so a later
     * call tries again.
     */
    public ConnectionHelper getCommonStore() {
        // Working on a local copy means the value returned is the one that was tested, not a
        // second read of the field.
        ConnectionHelper lock = commonStore;
        if(lock == null){
            if(a != null && !a_2.a(c)){
                if(!a_2.a(suffix)){
                    // With suffix "x" the name is "UTCommon_x"; the other getters follow the same
                    // pattern with their own prefixes.
                    lock =  new ConnectionHelper(a,c,"UTCommon_"+suffix,false,false);
                }else{
                    lock =  new ConnectionHelper(a,c,"UTCommon",false,false);
                }
                // Cached only after a successful build; if the constructor throws, the field stays
                // null and the next call tries again.
                commonStore = lock;
            }

        }
        return lock;
    }

    public ConnectionHelper getPackageStore(){
        ConnectionHelper lock = packageStore;
        if(lock == null){
            if(a != null && !a_2.a(c)){
                if(!a_2.a(suffix)){
                    lock = new ConnectionHelper(a, c, "UTPackage_" + suffix, false, false);
                }else{
                    lock =  new ConnectionHelper(a, c,"UTPackage", false, false);
                }
                packageStore = lock;
            }
        }
        return lock;
    }

    /**
     * Same naming rule as the other getters, with the empty-suffix test written first: a null
     * suffix gives UTPackageServiceLock, suffix "x" gives UTPackageServiceLock_x.
     */
    public ConnectionHelper getServiceLockStore(){
        ConnectionHelper lock = serviceLockStore;
        if(lock == null){
            if(a != null && !a_2.a(c)){
                if(a_2.a(suffix)){
                    lock = new ConnectionHelper(a, c, "UTPackageServiceLock", false, false);
                }else{
                    lock = new ConnectionHelper(a, c, "UTPackageServiceLock_" + suffix, false, false);
                }
                serviceLockStore = lock;
            }
        }
        return lock;
    }

    /**
     * Builds under UTPackageAPPLock, with _suffix appended only for a non-empty suffix.
     */
    public ConnectionHelper getAppLockStore(){
        ConnectionHelper lock = appLockStore;
        if(lock == null){
            if(a != null && !a_2.a(c)){
                if(a_2.a(suffix)){
                    lock = new ConnectionHelper(a, c, "UTPackageAPPLock", false, false);
                }else{
                    lock = new ConnectionHelper(a, c, "UTPackageAPPLock_" + suffix, false, false);
                }
                appLockStore = lock;
            }
        }
        return lock;
    }
}
