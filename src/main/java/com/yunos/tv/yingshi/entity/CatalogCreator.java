/*
 * Rebuilds a Catalog from a Parcel by reading its fields in one fixed order, which the writing
 * side must match exactly.
 */
package com.yunos.tv.yingshi.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CatalogCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        Catalog catalog = new Catalog();
        catalog.id = parcel.readString();
        catalog.name = parcel.readString();
        catalog.type = parcel.readInt();
        catalog.extra = parcel.readString();
        catalog.count = parcel.readInt();
        // Children are read with Catalog's own class loader so that nested Catalog items can be
        // rebuilt too.
        catalog.children = parcel.readArrayList(Catalog.class.getClassLoader());
        return catalog;
    }

    @Override
    public final Object[] newArray(int i) {
        return new Catalog[i];
    }
}
