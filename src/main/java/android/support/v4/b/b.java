package android.support.v4.b;

import android.content.Context;
import android.support.v4.view.a_2;

import anetwork.channel.connection.ConnectionHelper;

/**
 * Lazily builds and caches four ConnectionHelper instances, each under its own name prefix, with
 * the suffix appended when one is set.
 */
public class b{

    private Context a = null;
    private String b = null;
    private String c = null;
    private ConnectionHelper d = null;
    private ConnectionHelper e = null;
    private ConnectionHelper f = null;
    private ConnectionHelper g = null;

    public b() {
    }

    public b(Context context,String suffix,String appKey) {
        this.a = context;
        this.b = suffix;
        this.c = appKey;

    }

    /**
     * Drops all four cached helpers, so the next call to each getter builds a fresh one.
     */
    public void a(){
        d = null;
        e = null;
        f = null;
        g = null;
    }

    /**
     * Returns null, and caches nothing, when there is no context or a_2.a(c) holds, so a later
     * call tries again.
     */
    public ConnectionHelper b() {
        ConnectionHelper lock = d;
        if(lock == null){
            if(a != null && !a_2.a(c)){
                if(!a_2.a(b)){
                    // With suffix "x" the name is "UTCommon_x"; the other getters follow the same
                    // pattern with their own prefixes.
                    lock =  new ConnectionHelper(a,c,"UTCommon_"+b,false,false);
                }else{
                    lock =  new ConnectionHelper(a,c,"UTCommon",false,false);
                }
                d = lock;
            }

        }
        return lock;
    }

    public ConnectionHelper c(){
        ConnectionHelper lock = e;
        if(lock == null){
            if(a != null && !a_2.a(c)){
                if(!a_2.a(b)){
                    lock = new ConnectionHelper(a, c, "UTPackage_" + b, false, false);
                }else{
                    lock =  new ConnectionHelper(a, c,"UTPackage", false, false);
                }
                e = lock;
            }
        }
        return lock;
    }

    public ConnectionHelper d(){
        ConnectionHelper lock = g;
        if(lock == null){
            if(a != null && !a_2.a(c)){
                if(a_2.a(b)){
                    lock = new ConnectionHelper(a, c, "UTPackageServiceLock", false, false);
                }else{
                    lock = new ConnectionHelper(a, c, "UTPackageServiceLock_" + b, false, false);
                }
                g = lock;
            }
        }
        return lock;
    }

    public ConnectionHelper e(){
        ConnectionHelper lock = f;
        if(lock == null){
            if(a != null && !a_2.a(c)){
                if(a_2.a(b)){
                    lock = new ConnectionHelper(a, c, "UTPackageAPPLock", false, false);
                }else{
                    lock = new ConnectionHelper(a, c, "UTPackageAPPLock_" + b, false, false);
                }
                f = lock;
            }
        }
        return lock;
    }
}
