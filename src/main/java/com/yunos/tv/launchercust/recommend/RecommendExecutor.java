/*
 * Click handler contract for recommendations; implementations must also be Serializable.
 */
package com.yunos.tv.launchercust.recommend;

import android.content.Context;

import java.io.Serializable;

public interface RecommendExecutor extends Serializable {
    void execute(Context context, RecommendItem recommendItem, String message);
}
