/*
 * Base for launch actions: subclasses carry out a click in launch and store the Intent they used
 * in intent, which getIntent returns.
 */
package com.yunos.tv.launchercust.action;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

abstract public class LaunchAction implements Serializable
{
    Intent intent;

    public abstract void launch(Context ctx, RecommendEntry recommendEntry,
                String str);

    public final Intent getIntent()
    {
	return this.intent;
    }

}
